/*
 * Shows recently used books in a grid whose column count depends on the device. Tablets get three
 * columns, and phones get a count that RwHelper derives from the screen width in pixels.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.account.RwHelper;
import app.adapter.RecentsAdapter;
import com.ralvotor.app.R;
import com.ralvotor.app.core.BookInfo;

import java.util.ArrayList;

public class RecentsShelfView extends LinearLayout {
    private final Context context;
    GridView gridView;
    public RecentsShelfView(Context context, ArrayList<BookInfo> list) {
        super(context);
        this.context = context;
        // Inflated with no parent, then added as this view's child at the end of the constructor.
        View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shelf_recents_gridview,null);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        updateColumnCount();
        // prepare the Adapter
        RecentsAdapter adapter = new RecentsAdapter(this.context,list);
        // Set the Adapter to GridView
        gridView.setAdapter(adapter);
        addView(rootView);
    }
    private void updateColumnCount() {
        DisplayMetrics metrics = RwHelper.getDisplayMetrics2(context);
        int width = metrics.widthPixels;
        int col = 0;
        // The isTablet resource flag takes precedence, so on tablets the measured width does not
        // affect the count.
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            col = 3;
        } else {
            col = RwHelper.getGridScale(width);
        }
        gridView.setNumColumns(col);
        gridView.invalidate();
    }
}
