/*
 * Shrinks ViewPager pages by their distance from the pager's center and shifts them toward it. The
 * distance is worked out from each page's layout position and the pager's scroll, not from the
 * position argument.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    private int offsetPx;
    private ViewPager pager;

    public ZoomPageTransformer(Context context) {
        offsetPx = dpToPx(context, 150);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 150dp at density 1.5 gives 225.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void transformPage(View view, float position) {
        if (pager == null) {
            // The pager is taken from the first page's parent and reused for every later page.
            pager = (ViewPager) view.getParent();
        }

        int center = (view.getLeft() - pager.getScrollX()) + (view.getMeasuredWidth() / 2) - (pager.getMeasuredWidth() / 2);
        // With a 1000px pager and a page centered 500px right of center, scale is 0.19 and
        // realScale is 0.81. The page then moves 0.19 times offsetPx to the left.
        float scale = 0.38f * center / pager.getMeasuredWidth();
        float realScale = 1 - Math.abs(scale);

        // Pages about 2.6 pager widths or more from the center would get a scale of zero or less,
        // so they are left untouched.
        if (realScale > 0) {
            view.setScaleX(realScale);
            view.setScaleY(realScale);
            view.setTranslationX(-offsetPx * scale);
        }
    }
}
