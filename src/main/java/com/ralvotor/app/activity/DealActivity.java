/*
 * Shows a scrollable page of deal sections fetched through SectionsController, and loads further
 * pages as the user scrolls. loadDeals marks a request as in flight and asks the controller for
 * sections after a cursor; the onList and onEmpty callbacks both clear that flag again. onList
 * passes each non-empty page to renderDealSections, which turns every group into a view by its
 * type string and appends it below what is already shown. onScrollChanged starts the next request
 * with the last group of the current page as cursor. onEmpty shows a no-data message and, when
 * offline, a retry snackbar.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.utility.FirebaseEventLogger;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.ObservableScrollView;
import com.ralvotor.app.views.HomeSectionsBuilder;

import app.account.RwHelper;
import app.account.SectionsController;
import app.listener.ScrollListener;
import app.listener.WebListListener;

import java.util.ArrayList;

public class DealActivity extends MyActivity implements ScrollListener, WebListListener
{
    /**
     * Becomes true once any page has rendered, so a later empty reply does not cover shown
     * sections with the no-data message.
     */
    private boolean hasDeals = false;
    /**
     * Cursor of the last page requested by scrolling; it stays null until then, so a retry before
     * any scroll reloads the first page.
     */
    private String lastDealId = null;
    private Context context;
    /**
     * Boxed and null until loadDeals first runs in onCreate; onScrollChanged unboxes it, so that
     * first request must come before any scroll callback.
     */
    private Boolean loading;
    private ProgressBar loadMoreProgress;
    private CoordinatorLayout coordinatorLayout;
    private ObservableScrollView scrollView;
    private LinearLayout contentLayout;
    private CircularProgressView progressView;
    private SectionsController dealsPresenter;
    /**
     * Holds only the most recent non-empty page, while contentLayout keeps the views of every page
     * rendered so far.
     */
    private ArrayList<CatalogData> deals;
    public String pageSource;
    private MyTextView noDataText;

    /**
     * LENGTH_INDEFINITE keeps the bar up until Retry is tapped. Retry hides the message, shows the
     * spinner and repeats the request from the saved cursor.
     */
    private void showNoNetworkSnackbar() {
        View.OnClickListener refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                loadDeals(lastDealId);
            }
        };
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Network",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", refreshListener);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void bindViews()
    {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        scrollView = (ObservableScrollView) findViewById(R.id.svMain);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        loadMoreProgress = (ProgressBar) findViewById(R.id.loadmore_scroll);
        loadMoreProgress.setVisibility(View.GONE);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        scrollView.setScrollViewListener(this);
    }

    // dealId is the paging cursor; null loads the first page
    private void loadDeals(String dealId)
    {
        loading = true;
        dealsPresenter.requestSections("https://api.pagestand.example/v2/dealsections", dealId);
    }

    private void renderDealSections()
    {
        // Each group's type comes from getUserId and is checked against every branch in turn. A
        // type that matches none adds nothing, and a builder that returns null is skipped.
        for (int i = 0 ; i < deals.size() ; i++)
        {
            CatalogData group = deals.get(i);
            String type = group.getUserId();
            // A new builder is made for each group and is given the page source.
            HomeSectionsBuilder sectionView = new HomeSectionsBuilder(context, pageSource);
            if (type.equalsIgnoreCase("promotional-banner")) {
                RelativeLayout headerView = sectionView.buildPromoBannerSection(group);
                if (headerView != null) {
                    contentLayout.addView(headerView);
                }
            }
            if (type.equalsIgnoreCase("publisher-gallery")) {
                LinearLayout carousal = sectionView.buildPublisherSection(group);
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
            // Unlike the other checks, this one is case-sensitive, so "Tags-Gallery" would match
            // no branch.
            if (type.equals("tags-gallery")) {
                LinearLayout carousal = sectionView.buildTagList(group);
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
            if (type.equalsIgnoreCase("language")) {
                LinearLayout carousal = sectionView.buildLanguageSection(group);
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
            if (type.equalsIgnoreCase("category")) {
                LinearLayout carousal = sectionView.buildTagSection(group);
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
            if (type.equalsIgnoreCase("rich-banner")) {
                LinearLayout carousal = sectionView.buildRichBannerSection(group);
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
            if (type.equalsIgnoreCase("character-gallery")) {
                LinearLayout carousal = sectionView.buildCharacterSection(group);
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
            // Four title types share one branch: "title-deals" builds a deal section, and the
            // other three, for example "title-publisher-gallery", build the previous-issues
            // section.
            if (type.equalsIgnoreCase("title-tag-gallery") || type.equalsIgnoreCase("title-deals") || type.equalsIgnoreCase("title-publisher-gallery") || type.equalsIgnoreCase("title-just-published-gallery")) {
                LinearLayout carousal = null;
                if (type.equalsIgnoreCase("title-deals")) {
                    carousal = sectionView.buildDealSection(group);
                } else {
                    carousal = sectionView.buildPreviousIssuesSection(group);
                }
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
            if (type.equalsIgnoreCase("clips")) {
                LinearLayout carousal = sectionView.buildClipsSection(group, null, null);
                if (carousal != null) {
                    contentLayout.addView(carousal);
                }
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        // A scroll event starts a load only when no request is in flight, the controller reports
        // more data and a page is already held.
        if (!loading && dealsPresenter.getCanLoadMore()) {
            if (deals != null && deals.size() > 0) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                // The next cursor is the user name of the last group; with groups A, B and C on
                // the current page, C's value is sent.
                lastDealId = deals.get(deals.size() - 1).getUserName();
                loadDeals(lastDealId);
            }
        }
    }

    @Override
    public void onList(ArrayList<CatalogData> result)
    {
        loading = false;
        loadMoreProgress.setVisibility(View.GONE);
        if (null != progressView) {
            progressView.setVisibility(View.GONE);
        }
        // A null or empty list leaves deals and the screen as they are. A full page replaces
        // deals, and its sections are appended to those already shown, not swapped in.
        if (result != null && result.size() > 0) {
            hasDeals = true;
            deals = result;
            renderDealSections();
        }
        // Logged on every onList call, empty replies included.
        FirebaseEventLogger.logEvent(context, "Pagestand deal", "Check dealson magazines, comics","http://www.pagestand.example/goto/deals");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal);
        this.context = this;
        getIntent().getExtras();
        super.initActivity("Deals");
        bindViews();
        dealsPresenter = new SectionsController(this);
        loadDeals(lastDealId);
        RwHelper.logScreenView(context, "Deals");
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onEmpty()
    {
        loading = false;
        loadMoreProgress.setVisibility(View.GONE);
        // The message appears only if nothing has been shown yet; a later failed page keeps the
        // existing sections.
        if (!hasDeals) {
            if (null != progressView) {
                progressView.setVisibility(View.GONE);
            }
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("Unable to load deals");
        }
        // The retry snackbar is offered only when no network is available.
        if (!RwHelper.isNetworkAvailable(context)) {showNoNetworkSnackbar();};
    }
}
