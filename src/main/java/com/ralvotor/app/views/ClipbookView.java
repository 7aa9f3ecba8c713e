/*
 * Shows a grid of clipbooks behind a progress spinner until data is pushed in through the static
 * setClipList. The views and adapter live in static fields, so setClipList updates whichever
 * ClipbookView was constructed last. A ClipbookView must be constructed before setClipList is
 * called.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;

import app.account.RwHelper;
import app.adapter.ClipbookListAdapter;

import java.util.ArrayList;

public class ClipbookView extends LinearLayout {

    private Context context;
    /**
     * Static so setClipList can reach it without an instance; each new ClipbookView replaces it.
     */
    private static GridView clipGridView;
    private static ClipbookListAdapter clipbookAdapter;
    private static CircularProgressView progressView;
    private static MyTextView noDataText;

    public ClipbookView(Context ctx)
    {
        super(ctx);

        context = ctx;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View linearLayout = inflater.inflate(R.layout.clipbooklist, null);

        progressView = (CircularProgressView) linearLayout.findViewById(R.id.progress_view);
        noDataText = (MyTextView) linearLayout.findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        clipGridView = linearLayout.findViewById(R.id.gvTitleList);

        // Must run after clipGridView is assigned, since it sets that grid's column count.
        updateColumns();

        clipbookAdapter = new ClipbookListAdapter(context, new ArrayList<>());

        clipGridView.setAdapter(clipbookAdapter);

        progressView.setVisibility(View.VISIBLE);
        clipGridView.setVisibility(View.GONE);

        addView(linearLayout);


    }

    private void updateColumns() {
        DisplayMetrics dm = RwHelper.getDisplayMetrics2(context);

        int screenwidth = dm.widthPixels;

        // The column count comes from RwHelper.calcPageCount for the screen width in pixels.
        clipGridView.setNumColumns(RwHelper.calcPageCount(screenwidth));
    }

    public static void setClipList(ArrayList clipbooks)
    {
        if(progressView != null)
        {
            progressView.setVisibility(View.GONE);
        }

        // A null list shows the "No clipbook found" message. Any non-null list, even an empty one,
        // shows the grid with that list.
        if(clipbooks == null)
        {
            clipbooks = new ArrayList<>();
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("No clipbook found");
        }
        else
        {
            clipGridView.setVisibility(View.VISIBLE);
            clipbookAdapter.setClipbooks(clipbooks);
            clipbookAdapter.notifyDataSetChanged();
        }
    }


}
