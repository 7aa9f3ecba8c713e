/*
 * Shows a paged grid of issues for one title, whose id and name arrive as intent extras; the
 * screen closes at once when no id is given. onCreate binds the views and the ad-slot config, then
 * asks an AllIssuesPresenter for the first page. The presenter answers through showIssues on
 * success or showLoadError on failure. Scrolling near the end of the grid requests more pages
 * while the presenter reports that more exist, and the loadingMore flag keeps to one such request
 * at a time.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ConfigSections;
import com.ralvotor.app.views.MyTextView;

import app.account.AllIssuesPresenter;
import app.account.RwHelper;
import app.adapter.IssueListAdapter;

import java.util.ArrayList;

public class AllIssuesActivity extends MyActivity implements AbsListView.OnScrollListener {
    private Context context;
    private AllIssuesActivity activity;
    private CircularProgressView progressView;
    private RelativeLayout bannerAdLayout;
    private CoordinatorLayout coordinatorLayout;
    private MyTextView noDataText;
    private LinearLayout loadMoreLayout;
    private GridView gridView;
    private ConfigSections.AdSlots adItem;
    private String titleId;
    private String titleName;
    /**
     * Holds every page received so far. onScroll pages only once this list is non-empty, so a
     * first load that fails or returns nothing never starts scroll paging.
     */
    private ArrayList<OfferDetails> issues = new ArrayList<OfferDetails>();
    private IssueListAdapter issuesAdapter;
    private AllIssuesPresenter issuesLoader;
    /**
     * Set when a next-page request goes out and cleared by either presenter callback, so onScroll
     * sends at most one request until the presenter answers.
     */
    private boolean loadingMore = false;
    /**
     * Turns true with the first successful page. showLoadError uses it to show the empty-state
     * text and the retry offer only when nothing is on screen yet.
     */
    private boolean issuesLoaded = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        setContentView(R.layout.grid_view);
        Bundle bundle = getIntent().getExtras();
        titleId = bundle.getString("title_id");
        if (titleId == null) {
            finish();
            return;
        }
        titleName = bundle.getString("title_name");
        if (titleName == null) {
            titleName = "Paperstand";
        }
        // The base activity setup gets the resolved name, which falls back to a fixed default when
        // the extra is missing.
        super.initActivity(titleName);

        // initViews has to run before the ad check below, because it is what fills adItem from
        // AppConfig.
        initViews();
        String message = "IssuesByPublication : " + titleId + " : " + titleName;
        RwHelper.logScreenView(context, message);
        issuesLoader = new AllIssuesPresenter(this);
        loadIssues();
        // The bottom banner appears only when the configured slot asks for exactly one ad of the
        // ad_manager type.
        if (adItem != null && adItem.getBottom() != null && adItem.getBottom().getCount() == 1 && adItem.getBottom().getAdType().equals("ad_manager")) {
            showCoordinatorBannerAd(coordinatorLayout, bannerAdLayout, adItem.getBottom().getAdUnitId(), adItem.getBottom().getSize());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateColumnCount() {
        DisplayMetrics m = RwHelper.getDisplayMetrics2(context);

        Boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets always get three columns. On phones the count comes from RwHelper.getGridScale
        // applied to the screen width in pixels.
        int noOfColumns = 3;

        if (!isTablet) {
            noOfColumns = RwHelper.getGridScale(m.widthPixels);
        }
        gridView.setNumColumns(noOfColumns);
        gridView.invalidate();
    }

    private void loadIssues() {
        issuesLoader.requestIssues(titleId);
    }

    /**
     * Called with each fetched page. The first page creates the adapter, and later pages give the
     * existing adapter the whole accumulated list and notify it, so the grid grows in place.
     */
    public void showIssues(ArrayList<OfferDetails> newIssues) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        loadingMore = false;
        loadMoreLayout.setVisibility(View.GONE);
        if (!this.issuesLoaded) {
            this.issuesLoaded = true;

        }

        // The page is appended before the adapter branch, so issues already includes it when the
        // adapter is refreshed.
        this.issues.addAll(newIssues);


        if (issuesAdapter == null) {
            issuesAdapter = new IssueListAdapter(context, newIssues, false);
            gridView.setAdapter(issuesAdapter);
        } else {

            issuesAdapter.setIssues(this.issues);
            issuesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Request the next page once the user scrolls close to the end of the grid
        if (issues != null && issues.size() > 0) {
            // Example: with 40 items and the first visible at position 31, 40 - 31 = 9 is under
            // 10, so the next page is requested. At position 30 the gap is exactly 10 and nothing
            // happens.
            if (!loadingMore && (totalItemCount - firstVisibleItem) < 10
                    && issuesLoader.canLoadMore()) {
                loadingMore = true;
                loadMoreLayout.setVisibility(View.VISIBLE);
                issuesLoader.requestIssues(titleId);
                String label = "allissues:" + titleId + ":"
                        + titleName + ":";
                RwHelper.logGaEvent(context, label, "load",
                        "AllIssuesActivity", 0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Failure callback. It always resets the paging flag and footer. Once a page has loaded, a
     * failed next page only hides the footer and leaves the grid as it is.
     */
    public void showLoadError() {
        loadingMore = false;
        loadMoreLayout.setVisibility(View.GONE);
        if (!issuesLoaded) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);

            }
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.unable_to_load_text);
            // The retry snackbar is offered only when the device reports no network. Other
            // failures show just the error text.
            if(!RwHelper.isNetworkAvailable(context)){
                showRetrySnackbar();
            }

        }
    }

    private void initViews() {
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        gridView = (GridView) findViewById(R.id.gvIssues);
        gridView.setOnScrollListener(activity);
        loadMoreLayout = (LinearLayout) findViewById(R.id.ll_scrollLoading);
        loadMoreLayout.setVisibility(View.GONE);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        bannerAdLayout=(RelativeLayout)findViewById(R.id.rlBannerAd);
        noDataText.setVisibility(View.GONE);
        if (AppConfig.getInstance().getSections() != null && AppConfig.getInstance().getSections().getAllIssues() != null) {
            adItem = AppConfig.getInstance().getSections().getAllIssues();
        }
        // The column count is set last, after gridView has been found above.
        updateColumnCount();
    }
    /**
     * The indefinite snackbar's Retry action hides the error text, shows the spinner again and
     * builds a new AllIssuesPresenter before requesting the same title id.
     */
    private void showRetrySnackbar(){
        View.OnClickListener retryListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                issuesLoader =new AllIssuesPresenter(activity);
                loadIssues();
            }
        };
        Snackbar snackbar = Snackbar.make(coordinatorLayout,"No Network",Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry",retryListener);
        snackbar.setActionTextColor(getResources().getColor(com.ralvotor.app.R.color.colorPrimary));
        snackbar.show();


    }

}
