/*
 * Shows a paged grid of one type of title for a publisher, optionally narrowed to a category.
 * onCreate reads the publisher id, type, name, category and category flag from the extras, and
 * closes at once when the id or type is missing. Otherwise it binds the views and asks
 * TitleListLoader for the first page. Results come back through the ResultsListener methods:
 * onNewResults appends them to issues and refreshes IssueListAdapter. onScroll requests further
 * pages near the end of the grid, guarded by isLoadingMore. onNoResults and the retry snackbar
 * handle empty or failed loads.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.core.ConfigSections.AdSlots;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.views.MyTextView;

import app.account.RwHelper;
import app.account.TitleListLoader;
import app.adapter.IssueListAdapter;
import app.listener.ResultsListener;

import java.util.ArrayList;

public class PublisherTitleActivity extends MyActivity implements
        AbsListView.OnScrollListener, ResultsListener {

    private AdSlots adConfig;
    private CoordinatorLayout coordinatorLayout;
    private Context context;
    private GridView gridView;
    /**
     * Holds this so the anonymous retry listener and bindViews can pass the activity as loader
     * listener and scroll listener.
     */
    private PublisherTitleActivity activity;
    private TitleListLoader issueLoader;
    private LinearLayout loadingMoreLayout;
    private CircularProgressView progressView;
    private MyTextView noDataView;
    /**
     * Set when onScroll requests a page and cleared by either result callback, so only one page
     * request is pending at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * Becomes true after the first results arrive; after that, onNoResults keeps the grid instead
     * of showing the error text.
     */
    private boolean isLoaded = false;
    /**
     * Accumulates every page received; once the adapter exists, it is given this whole list.
     */
    private ArrayList<OfferDetails> issues = new ArrayList<OfferDetails>();
    private String publisherId, type, publisherName, category;
    private IssueListAdapter adapter;
    /**
     * Boxed, but always set before loadIssues unboxes it, because a missing extras bundle leaves
     * publisherId null and onCreate finishes first.
     */
    private Boolean loadCategoryData;

    /**
     * Capitalises the type and adds an "s". For example, name "Acme" and type "magazine" give
     * "Acme Magazines"; with no name the result is " Magazines" with a leading space. The type
     * must be non-empty.
     */
    public String buildTitle() {
        String title = "";
        if (publisherName != null && !publisherName.isEmpty()) {
            title = publisherName;
        }
        title += " " + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "s";
        return title;
    }

    private void loadIssues() {
        // Lower-cases only the first letter before each request, so "Magazine" is sent as
        // "magazine".
        type = Character.toLowerCase(type.charAt(0)) + type.substring(1);
        // The tagged request is used only when the flag is set and a category was passed;
        // otherwise the plain publisher-title request is made.
        if (loadCategoryData && category != null) {

            issueLoader.requestPublisherTagTitles(publisherId, type, category);
        } else
            issueLoader.requestPublisherTitles(publisherId, type);
    }

    private void setupGridColumns() {
        int screenWidth = RwHelper.getDisplayMetrics2(context).widthPixels;
        // Tablets always get 3 columns; phones get a count from RwHelper.getGridScale based on the
        // screen width in pixels.
        int columns = getResources().getBoolean(com.ralvotor.app.R.bool.isTablet) ? 3 : RwHelper.getGridScale(screenWidth);
        gridView.setNumColumns(columns);
        gridView.invalidate();

    }

    private void showRetrySnackbar() {
        View.OnClickListener myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                // Retry builds a fresh TitleListLoader before reloading.
                issueLoader = new TitleListLoader(activity);
                loadIssues();
            }
        };
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", myOnClickListener);
        snackbar.setActionTextColor(this.getResources().getColor(com.ralvotor.app.R.color.colorPrimary));
        snackbar.show();
    }

    private void trackScreenView() {
        String screenName = "PublicationByPublisher : " + publisherId + " : " + publisherName;
        RwHelper.logScreenView(context, screenName);
    }

    private void bindViews() {

        coordinatorLayout = (CoordinatorLayout) findViewById(com.ralvotor.app.R.id.coordinatorLayout);
        progressView = (CircularProgressView) findViewById(com.ralvotor.app.R.id.progress_view);
        gridView = (GridView) findViewById(com.ralvotor.app.R.id.gvIssues);
        // activity is assigned in onCreate before bindViews runs, so the scroll listener is not
        // null here.
        gridView.setOnScrollListener(activity);
        loadingMoreLayout = (LinearLayout) findViewById(com.ralvotor.app.R.id.ll_scrollLoading);
        loadingMoreLayout.setVisibility(View.GONE);
        noDataView = (MyTextView) findViewById(com.ralvotor.app.R.id.no_data_text);
        noDataView.setVisibility(View.GONE);
        setupGridColumns();
    }

    @Override
    public void onMoreResults(ArrayList<OfferDetails> results) {

    }

    @Override
    public void onNewResults(ArrayList<OfferDetails> results) {


        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        isLoadingMore = false;
        loadingMoreLayout.setVisibility(View.GONE);

        if (!isLoaded)
            isLoaded = true;
        // The toast reports a missing network even when results did arrive.
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
        }
        trackScreenView();

        issues.addAll(results);

        // The first page creates the adapter from that page's list; later pages hand over the
        // accumulated issues list and refresh the grid.
        if (adapter == null) {
            adapter = new IssueListAdapter(context, results,
                    true);
            gridView.setAdapter(adapter);
        } else {
            adapter.setIssues(issues);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoResults() {
        isLoadingMore = false;
        loadingMoreLayout.setVisibility(View.GONE);

        // The error text shows only before any page has loaded; a failed later page just hides the
        // loading footer.
        if (!isLoaded) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText(com.ralvotor.app.R.string.unable_to_load_text);
        }
        if (!RwHelper.isNetworkAvailable(context)) {
            showRetrySnackbar();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        activity = this;
        setContentView(com.ralvotor.app.R.layout.grid_view);

        if (AppConfig.getInstance().getSections() != null) {
            if (AppConfig.getInstance().getSections().getPublisher() != null)
                adConfig = AppConfig.getInstance().getSections().getPublisher();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            publisherId = extras.getString("publisher_id", null);
            type = extras.getString("type", null);
            publisherName = extras.getString("publisher_name", null);
            category = extras.getString("category", null);
            loadCategoryData = extras.getBoolean("load_category_data", false);

        }

        // Without an id or a type nothing can be requested, so the screen shows a toast and closes
        // before any view is bound.
        if (publisherId == null || type == null) {
            Toast.makeText(context, "Unable to load", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The title is set from the extras before the views are bound.
        super.initActivity(buildTitle());

        bindViews();

        issueLoader = new TitleListLoader(this);

       RelativeLayout bannerAdLayout =
                (RelativeLayout) findViewById(com.ralvotor.app.R.id.rlBannerAd);
        loadIssues();
        // The bottom banner follows the same rule as on the publisher page: the slot must exist,
        // its count must be exactly 1 and its type must be "ad_manager".
        if (adConfig != null) {
            if (adConfig.getBottom() != null
                    && adConfig.getBottom().getCount() == 1) {

                if (adConfig.getBottom().getAdType().equals("ad_manager")) {
                    ((MyActivity) context).showCoordinatorBannerAd(coordinatorLayout, bannerAdLayout,
                            adConfig.getBottom().getAdUnitId(), adConfig.getBottom().getSize());
                }
            }

        }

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
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // More are loaded only when more than 8 issues are held, no request is pending, fewer than
        // 10 items remain from the first visible item to the end, and the loader reports more
        // pages. For example, 30 items with the first visible at 21 leave 9, so a page is
        // requested.
        if (issues == null || issues.size() <= 8 || isLoadingMore
                || totalItemCount - firstVisibleItem >= 10
                || !issueLoader.canLoadMore())
            return;
        isLoadingMore = true;
        loadingMoreLayout.setVisibility(View.VISIBLE);
        loadIssues();

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
