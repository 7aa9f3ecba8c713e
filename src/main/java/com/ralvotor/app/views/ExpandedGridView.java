/*
 * A GridView that, once setExpanded(true) has been called, measures itself at the full height of
 * all its rows instead of the height its parent offers.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandedGridView extends GridView {
    boolean expanded = false;

    public ExpandedGridView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public boolean isExpanded() {

        return expanded;
    }

    @Override

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, expandSpec);
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the measured height in the layout params makes later layout passes keep the
            // full height.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect at the next measure pass; nothing here requests a new layout.
     */
    public void setExpanded(boolean expanded) {

        this.expanded = expanded;
    }
}
