/*
 * Shows the issues of one title from the user's shelf or archive in a grid, and pages in more as
 * the user scrolls. onCreate reads the title from the intent extras, logs the screen and asks
 * ShelfIssuesController for the first batch using the title id and archive flag. Results are
 * applied through the public appendIssues and showLoadError. appendIssues grows one shared list
 * and feeds the adapter. Both methods clear the loadingMore flag that onScroll sets so only one
 * page request is pending at a time.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.model.Attribute;
import com.ralvotor.app.views.MyTextView;

import app.adapter.ShelfIssueAdapter;
import app.account.RwHelper;
import app.account.ShelfIssuesController;

import java.util.ArrayList;

public class ShelfTitleIssuesActivity extends MyActivity implements AbsListView.OnScrollListener {
    private Context context;

    private CircularProgressView progressView;
    private LinearLayout loadingLayout;
    private GridView gridView;
    private MyTextView noDataText;

    private CoordinatorLayout coordinatorLayout;

    /**
     * loaded turns true with the first appended batch and then decides whether an error replaces
     * the grid with a message; loadingMore is true while a scroll-triggered request is pending.
     */
    private boolean loaded = false, loadingMore = false;

    private ArrayList<Attribute> issues = new ArrayList<>();
    private ShelfIssueAdapter issuesAdapter;

    private ShelfTitleIssuesActivity activity;
    private ShelfIssuesController issuesLoader;

    public String titleId;
    private String titleName, titleType;
    private Boolean isArchived;

    private void bindViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_scrollLoading);
        loadingLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.gvIssues);
        gridView.setOnScrollListener(this);
    }

    private void updateColumns() {
        DisplayMetrics metrix = RwHelper.getDisplayMetrics2(context);
        int width = metrix.widthPixels;
        // Tablets always get 3 columns; other devices take the count RwHelper derives from the
        // screen width in pixels.
        int cols = getResources().getBoolean(R.bool.isTablet) ? 3 : RwHelper.getGridScale(width);
        gridView.setNumColumns(cols);
        gridView.invalidate();
    }

    private void showRetrySnackbar() {
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressView.setVisibility(View.VISIBLE);
                // Retry repeats the same request with the same title id and archive flag and shows
                // the spinner again; the indefinite snackbar stays up until acted on or dismissed.
                issuesLoader.requestIssuesByStatus(titleId, isArchived);
            }
        };

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "No Network", BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", onClickListener);

        int snackbarActionTextColor = getResources().getColor(R.color.colorPrimary);
        snackbar.setActionTextColor(snackbarActionTextColor);

        snackbar.show();
    }

    /*****************************************************************************************************************
     * MyActivity Override Methods
     ****************************************************************************************************************/

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_view);

        context = this;
        activity = this;

        Bundle extras = getIntent().getExtras();
        // Extras are read without a null check. A missing title_id closes the screen, and a
        // missing title_name falls back to "Ralvotor".
        titleId = extras.getString("title_id");
        titleName = extras.getString("title_name");

        // getBoolean returns false when the key is absent, so such a launch is treated as a shelf
        // view rather than an archive view.
        isArchived = extras.getBoolean("is_archived");
        titleType = extras.getString("title_type");

        if (titleId == null) {
            finish();
            return;
        }

        if (titleName == null) {
            titleName = "Ralvotor";
        }

        super.initActivity(titleName);

        String screenName;

        // Example: title id 42 named News gives "Shelf : 42 : News" when not archived and
        // "ArchiveSubscription : 42 : News" when archived.
        if (isArchived) {
            screenName = "ArchiveSubscription : " + titleId + " : " + titleName;
        } else {
            screenName = "Shelf : " + titleId + " : " + titleName;
        }

        RwHelper.logScreenView(context, screenName);

        // Must run before the first request, since appendIssues and showLoadError use the views
        // looked up here.
        bindViews();

        issuesLoader = new ShelfIssuesController(activity);
        issuesLoader.requestIssuesByStatus(titleId, isArchived);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*****************************************************************************************************************
     * AbsListView.OnScrollListener Interface Implementation
     ****************************************************************************************************************/

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // More is requested only when items are already shown, no request is pending, fewer than
        // 10 items remain from the first visible one to the end, and the controller reports more.
        // Example: with 30 items and item 22 first visible, 8 remain, which triggers a load; with
        // item 15 first, 15 remain, which does not.
        if (issues != null && issues.size() > 0 && !loadingMore && (totalItemCount - firstVisibleItem) < 10 && issuesLoader.getHasMore()) {
            // Set before the request so the following scroll events cannot start a duplicate;
            // appendIssues or showLoadError clears it.
            loadingMore = true;

            loadingLayout.setVisibility(View.VISIBLE);

            issuesLoader.requestIssuesByStatus(titleId, isArchived);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void showLoadError() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        loadingMore = false;
        loadingLayout.setVisibility(View.GONE);

        // Once any batch has loaded, a failed follow-up page only hides the footer spinner and
        // keeps the grid. Before that, the error text replaces it, and the retry snackbar appears
        // when offline.
        if (!loaded) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.unable_to_load_text);

            if (!RwHelper.isNetworkAvailable(context)) {
                showRetrySnackbar();
            }
        }
    }

    public void appendIssues(ArrayList<Attribute> newIssues) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        if (!loaded) {
            loaded = true;
            noDataText.setVisibility(View.GONE);
        }

        // Each batch is appended to the same list, so issues grows across pages in order of
        // arrival.
        issues.addAll(newIssues);

        loadingMore = false;
        // Column count is recomputed on every append.
        updateColumns();

        // The adapter is created once with the issues list; later batches pass the list again and
        // notify it so the grid redraws.
        if (issuesAdapter == null) {
            issuesAdapter = new ShelfIssueAdapter(context, issues, titleType, titleId, titleName);
            gridView.setAdapter(issuesAdapter);
        } else {
            issuesAdapter.setIssues(issues);
            issuesAdapter.notifyDataSetChanged();
        }
    }
}
