/*
 * A horizontally scrolling tab bar bound to a ViewPager. setViewPager builds one tab per adapter
 * page inside tabStrip and installs InternalViewPagerListener on the pager. Tab clicks reach the
 * pager through TabClickListener. Pager scroll and selection events come back to move the strip's
 * indicator, scroll the bar so the current tab stays in view, and mark the selected tab. Options
 * such as setDistributeEvenly must be set before setViewPager, since tabs are only built there.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.app.R;

public class SlidingTabLayout extends HorizontalScrollView {
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * Read only while tabs are built, so changing it afterwards has no effect until setViewPager
     * is called again.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * Receives the pager events forwarded by InternalViewPagerListener, because that listener
     * replaces any listener set directly on the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final TabStripView tabStrip;
    /**
     * In pixels; set to 24dp in the constructor.
     */
    private int titleOffset;
    /**
     * Per-position accessibility descriptions applied when tabs are built; positions without one
     * get none.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<String>();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabStrip.setCustomColorizer(tabColorizer);
    }

    private void populateTabStrip() {
        PagerAdapter pagerAdapter = this.viewPager.getAdapter();
        SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener();

        for(int i = 0; i < pagerAdapter.getCount(); ++i) {
            View tabView = null;
            TextView tabTitleView = null;
            // A custom tab layout is used only when a layout id is set; its title view is looked
            // up by tabViewTextViewId.
            if(this.tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(this.getContext()).inflate(this.tabViewLayoutId, this.tabStrip, false);
                tabTitleView = (TextView)tabView.findViewById(this.tabViewTextViewId);
            }

            if(tabView == null) {
                tabView = this.createDefaultTabView(this.getContext());
            }

            // A default tab is itself a TextView, so it doubles as the title view.
            if(tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView)tabView;
            }

            if(this.distributeEvenly) {
                // Zero width with weight 1 makes each tab take an equal share of the strip's
                // width.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1.0F;
            }

            tabTitleView.setText(pagerAdapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            String desc = (String)this.tabContentDescriptions.get(i, (String)null);
            if(desc != null) {
                tabView.setContentDescription(desc);
            }

            this.tabStrip.addView(tabView);
            // Only the pager's current page starts selected; later changes are handled in
            // onPageSelected.
            if(i == this.viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
            // The selector color list follows the selected state set above. The size of 14
            // replaces the default tab's 12sp.
            tabTitleView.setTextColor(getResources().getColorStateList(R.color.selector));
            tabTitleView.setTextSize(14);

        }


    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = this.tabStrip.getChildCount();
        if(tabStripChildCount != 0 && tabIndex >= 0 && tabIndex < tabStripChildCount) {
            View selectedChild = this.tabStrip.getChildAt(tabIndex);
            if(selectedChild != null) {
                int extraOffset = selectedChild.getLeft() + positionOffset;
                // The first tab with no offset scrolls to its own left edge, 0. Other positions
                // stop titleOffset short, so 24dp before the tab stays visible. With titleOffset
                // 48 and a tab whose left edge is 600, the bar scrolls to 552.
                if(tabIndex > 0 || positionOffset > 0) {
                    extraOffset -= this.titleOffset;
                }

                this.scrollTo(extraOffset, 0);
            }

        }
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        // 17 is Gravity.CENTER, unit 2 is scaled pixels, and -2 is WRAP_CONTENT.
        textView.setGravity(17);
        textView.setTextSize(2, 12.0F);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        TypedValue outValue = new TypedValue();
        // Uses the theme's selectable background so taps show the platform's pressed feedback.
        this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        // 16dp converted to pixels, for example 32 at density 2.
        int padding = (int)(16.0F * this.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.viewPager != null) {
            // Brings the bar's scroll to the current tab when the view is attached after the pager
            // was set.
            this.scrollToTab(this.viewPager.getCurrentItem(), 0);
        }

    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        this.tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the strip rather than
        // appending to it.
        this.tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if(viewPager != null) {
            // This replaces any listener already on the pager; callers use this class's
            // setOnPageChangeListener to receive events.
            viewPager.setOnPageChangeListener(new SlidingTabLayout.InternalViewPagerListener());
            this.populateTabStrip();
        }

    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setHorizontalScrollBarEnabled(false);
        this.setFillViewport(true);
        this.titleOffset = (int)(24.0F * this.getResources().getDisplayMetrics().density);
        this.tabStrip = new TabStripView(context);
        // The strip is the scroll view's only child, full width (-1) and wrapping its height (-2).
        // With setFillViewport it stretches to the viewport when the tabs are narrower.
        this.addView(this.tabStrip, -1, -2);
    }

    private class TabClickListener implements View.OnClickListener {
        private TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            for(int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                // The tab index is found by identity in the strip, and it matches the page index
                // because tabs are added in page order.
                if(v == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(i);
                    return;
                }
            }

        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        private InternalViewPagerListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Events for a position outside the strip are ignored and not forwarded.
            int tabStripChildCount = SlidingTabLayout.this.tabStrip.getChildCount();
            if(tabStripChildCount != 0 && position >= 0 && position < tabStripChildCount) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, positionOffset);
                View selectedTitle = SlidingTabLayout.this.tabStrip.getChildAt(position);
                // Scrolls by the swiped fraction of the current tab's width: at offset 0.5 on a
                // 200px tab, the bar moves 100px past that tab's left edge.
                int extraOffset = selectedTitle != null?(int)(positionOffset * (float)selectedTitle.getWidth()):0;
                SlidingTabLayout.this.scrollToTab(position, extraOffset);
                if(SlidingTabLayout.this.pageChangeListener != null) {
                    SlidingTabLayout.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            if(SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
            }

        }

        @Override
        public void onPageSelected(int position) {
            // State 0 is idle. While dragging or settling, onPageScrolled already moves the bar
            // and the indicator.
            if(this.scrollState == 0) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, 0.0F);
                SlidingTabLayout.this.scrollToTab(position, 0);
            }

            for(int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                // Exactly one tab is marked selected, which drives the title color selector.
                SlidingTabLayout.this.tabStrip.getChildAt(i).setSelected(position == i);
            }

            if(SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
            }

        }
    }

    /**
     * Supplies the indicator color for each tab position; an implementation is handed to the strip
     * through setCustomTabColorizer.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }
}
