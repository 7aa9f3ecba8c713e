/*
 * A ScrollView that notifies its listener only when a scroll leaves the content exactly at the
 * bottom.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.listener.ScrollListener;

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener = null;
     public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

     @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // This is the gap between the bottom of the last child and the bottom of the visible area.
        // With a child ending at 2000, a height of 800 and a scroll of 1200, the gap is 0.
        int diff = (getChildAt(getChildCount() - 1).getBottom()-( getHeight() + getScrollY()));

        // Any other position, even 1 pixel short, sends no callback.
        if (diff == 0) {
            if (scrollListener != null) {
                scrollListener.onScrollChanged(this, l, t, oldl, oldt);
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
