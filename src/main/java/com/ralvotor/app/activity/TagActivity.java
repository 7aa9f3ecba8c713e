/*
 * Shows a tag's home page as a vertical list of sections that are fetched page by page. onCreate
 * reads the tag extras and either hands off to TitleListActivity (home_active is 0), finishes (key
 * or type missing), or builds the screen and asks a SectionsController for the first page. Each
 * non-empty batch arrives in onList and is appended to contentLayout by renderSections. Each later
 * batch is requested from onScrollChanged, using the last section's getUserName as the cursor.
 * isLoading keeps requests from overlapping, and hasSections decides whether an empty reply shows
 * the no-data text and where a retry resumes.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.views.HomeSectionsBuilder;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.ObservableScrollView;

import app.account.RwHelper;
import app.account.SectionsController;
import app.listener.ScrollListener;
import app.listener.WebListListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

public class TagActivity extends MyActivity implements ScrollListener, WebListListener {
    private Context context;
    private TagActivity activity;
    private RelativeLayout bannerContainer;
    private LinearLayout contentLayout;
    private CoordinatorLayout rootLayout;
    private MyTextView titleText;
    private CircularProgressView progressView;
    private MyTextView noDataText;
    private ProgressBar loadMoreProgress;

    private String title;
    private String tagKey;
    private String tagType;
    private String displayName;
    private int homeActive;
    private String contentType;
    private String orderBy;
    private String backgroundImage;

    /**
     * Holds only the most recent batch, because onList replaces it rather than appending.
     * renderSections therefore adds just the new views, and the next cursor is read from this
     * batch's last element.
     */
    private ArrayList<CatalogData> sections;
    private SectionsController loader;
    /**
     * Null asks for the first page. It is set only when a scroll triggers a later page, so a retry
     * can repeat that page.
     */
    private String nextCursor = null;
    /**
     * True from a scroll-triggered request until onList or onEmpty clears it, so repeated scroll
     * events do not fire duplicate requests.
     */
    private boolean isLoading;
    /**
     * Becomes true on the first non-empty batch and never goes back. Once it is true, empty
     * replies leave the shown sections alone instead of showing the no-data text.
     */
    private boolean hasSections = false;

    private void loadBackground() {
        // The extras can carry the literal text "null", which is treated the same as a missing
        // image.
        if (this.backgroundImage != null && !this.backgroundImage.equalsIgnoreCase("null")) {
            AQuery imageLoader = new AQuery(context);
            imageLoader.id(new ImageView(activity));
            // The image is loaded into a throwaway ImageView, and the callback puts the bitmap on
            // the banner container as its background instead.
            imageLoader.image(backgroundImage, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView imageView, Bitmap bitmap,
                                           AjaxStatus status) {
                    BitmapDrawable bmpDrawable = new BitmapDrawable(TagActivity.this.getResources(), bitmap);
                    bannerContainer.setBackgroundDrawable(bmpDrawable);
                }
            });
        }
        // A single space keeps the title view filled when no display name was passed.
        String sTitle = displayName == null ? " " : displayName;
        titleText.setText(sTitle);
    }

    /**
     * Each section's type is tested against every known value in turn, and sections of an
     * unrecognised type add nothing. Any builder method that returns null is skipped, so a bad
     * section does not stop the rest of the batch.
     */
    private void renderSections() {
        for (int i = 0; i < sections.size(); i++) {
            CatalogData curSection = sections.get(i);
            // The value returned by getUserId is used here as the section type string.
            String type = curSection.getUserId();
            // A new builder is made per section, each carrying the content type that the builders
            // receive.
            HomeSectionsBuilder builder = new HomeSectionsBuilder(context, contentType);

            if (type.equalsIgnoreCase("promotional-banner")) {
                RelativeLayout view = builder.buildPromoBannerSection(curSection);
                if (view != null) {
                    contentLayout.addView(view);
                }
            }

            if (type.equalsIgnoreCase("publisher-gallery")) {
                LinearLayout view = builder.buildPublisherSection(curSection);
                if (view != null) {
                    contentLayout.addView(view);
                }
            }

            if (type.equals("tags-gallery")) {
                LinearLayout view = builder.buildTagList(curSection);
                if (view != null) {
                    contentLayout.addView(view);
                }
            }

            if (type.equalsIgnoreCase("subtags-gallery")) {
                LinearLayout view = builder.buildTagList(curSection);
                if (view != null) {
                    contentLayout.addView(view);
                }
            }


            if (type.equalsIgnoreCase("language")) {
                LinearLayout view = builder.buildLanguageSection(curSection);
                if (view != null) {
                    contentLayout.addView(view);
                }
            }

            if (type.equalsIgnoreCase("character-gallery")) {
                LinearLayout view = builder.buildCharacterSection(curSection);
                if (view != null) {
                    contentLayout.addView(view);
                }
            }

            // All four title galleries share one branch: title-deals builds a deal section, and
            // the other three build a previous-issues section.
            if (type.equalsIgnoreCase("title-tag-gallery")
                    || type.equalsIgnoreCase("title-deals") || type.equalsIgnoreCase("title-publisher-gallery") || type.equalsIgnoreCase("title-just-published-gallery")) {
                LinearLayout view;
                if (type.equalsIgnoreCase("title-deals")) {
                    view = builder.buildDealSection(curSection);
                } else {
                    view = builder.buildPreviousIssuesSection(curSection);
                }
                if (view != null) {
                    contentLayout.addView(view);
                }
            }

            if (type.equalsIgnoreCase("clips")) {
                LinearLayout view = builder.buildClipsSection(curSection, null, null);
                if (view != null) {
                    contentLayout.addView(view);
                }
            }
        }
    }

    /**
     * Shown only by onEmpty when the network is unavailable. The retry action puts the spinner
     * back before issuing the request again.
     */
    private void showRetrySnackbar() {
        View.OnClickListener retryClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noDataText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                // A retry starts from the first page (null cursor) when nothing is shown yet, and
                // otherwise repeats the page that failed.
                loadSections(hasSections ? nextCursor : null);
            }
        };
        // LENGTH_INDEFINITE keeps the bar on screen until the user presses Retry or it is
        // dismissed.
        Snackbar snackbar = Snackbar
                .make(rootLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", retryClick);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Passes the tag extras under the same keys TitleListActivity reads. The background image,
     * home flag and price are not forwarded.
     */
    private void openTitleList() {
        Intent intent = new Intent(context, TitleListActivity.class);
        intent.putExtra("tag_key", tagKey);
        intent.putExtra("type", contentType);
        intent.putExtra("tag_type", tagType);
        intent.putExtra("tag_display_name", displayName);
        intent.putExtra("order_by", orderBy);
        context.startActivity(intent);
        // Finishing removes this empty activity from the back stack, so Back from the list does
        // not return here.
        this.finish();
    }

    /**
     * Appends the capitalised, pluralised content type to the display name; for example "Marvel"
     * and "comic" give "Marvel Comics". A null display name yields an empty title even when a
     * content type is set. A non-null content type must be non-empty, because its first character
     * is read.
     */
    private String buildTitle() {
        String title = "";
        if (displayName != null) {
            title = displayName;
            if (contentType != null) {
                title += " " + Character.toUpperCase(contentType.charAt(0))
                        + contentType.substring(1) + "s";
            }
        }
        return title;
    }

    /**
     * Hides the no-data text and the load-more bar until a response decides otherwise. It also
     * registers this activity as the scroll view's listener, which is what drives onScrollChanged
     * paging.
     */
    private void bindViews() {
        rootLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        bannerContainer = (RelativeLayout) findViewById(R.id.rlTitleContainer);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        titleText = (MyTextView) findViewById(R.id.tvTitle);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        loadMoreProgress = (ProgressBar) findViewById(R.id.loadmore_scroll);
        loadMoreProgress.setVisibility(View.GONE);
        ((ObservableScrollView) findViewById(R.id.svMain)).setScrollViewListener(this);
    }

    /**
     * Called with null from onCreate, with the last section's cursor when scrolling, and from the
     * retry action with null or, once sections are shown, the cursor of the page that failed.
     */
    private void loadSections(String offsetPosition) {
        // tagKey and tagType go into the path unencoded; onCreate has already rejected null values
        // and the literal "null". The cursor is passed to the controller separately.
        String url = "https://api.magstore.example/v2/tag/gettagsections/tag_key/"
                + tagKey + "/tag_type/" + tagType;
        loader.requestSections(url, offsetPosition);
    }

    /**
     * Runs on every scroll change, not only near the bottom, so the isLoading flag and the
     * controller's getCanLoadMore check are what limit requests.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t,
                                int oldl, int oldt) {
        if (!isLoading && loader.getCanLoadMore()) {
            loadMoreProgress.setVisibility(View.VISIBLE);
            // Without any section there is no cursor to continue from, so no request is made and
            // the load-more bar stays visible.
            if (sections != null && sections.size() > 0) {
                isLoading = true;
                // For example, with a batch of three sections A, B and C, C's getUserName becomes
                // the cursor for the next page.
                nextCursor = sections.get(sections.size() - 1)
                        .getUserName();
                loadSections(nextCursor);
            }
        }
    }

    /**
     * Every reply clears the loading state and both spinners. Only a non-null, non-empty list
     * changes the content, by replacing sections and appending their views.
     */
    @Override
    public void onList(ArrayList<CatalogData> resultList) {
        isLoading = false;
        loadMoreProgress.setVisibility(View.GONE);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // A null or empty list leaves the existing sections untouched. The no-data case is handled
        // by onEmpty.
        if (resultList != null && resultList.size() > 0) {
            hasSections = true;
            sections = resultList;
            renderSections();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The redirect and validity checks run before setContentView, so neither path inflates the
     * layout. bindViews must come before buildTitle and loadBackground, because loadBackground
     * writes to views it binds.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        activity = this;
        Bundle params = getIntent().getExtras();
        if (params != null) {
            tagKey = params.getString("tag_key");
            tagType = params.getString("tag_type");
            contentType = params.getString("type");
            displayName = params.getString("tag_display_name");
            orderBy = params.getString("order_by");
            backgroundImage = params.getString("background_image");
            // A missing home_active extra defaults to 0, which takes the redirect below.
            homeActive = params.getInt("home_active", 0);
        }

        // Tags without a home page open the plain title list instead.
        if (homeActive == 0) {
            openTitleList();
            return;
        }

        // The literal "null" counts as missing here too, because both values become path segments
        // of the request URL.
        if (tagKey == null || tagKey.equalsIgnoreCase("null")
                || tagType == null || tagType.equalsIgnoreCase("null")) {
            finish();
            return;
        }

        setContentView(R.layout.tag_home);
        bindViews();
        title = buildTitle();
        super.initActivity(title);
        RwHelper.logScreenView(context, "Tag Home : " + title);
        loadBackground();
        // The controller must exist before loadSections, which calls it directly. nextCursor is
        // still null at this point, so the first page is requested.
        loader = new SectionsController(this);
        loadSections(nextCursor);

        // The ad banner is set up last, after the first request has been sent.
        RelativeLayout adBannerLayout = (RelativeLayout) findViewById(R.id.rlBannerAd);
        ((MyActivity) context).showCoordinatorBannerAd(rootLayout, adBannerLayout,
                AppConfig.getInstance().getBannerAdId(),
                AppConfig.getInstance().getInterstitialAdId());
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

    /**
     * The no-data text appears only if no batch has been shown yet. An empty later page just
     * clears the loading state.
     */
    @Override
    public void onEmpty() {
        isLoading = false;
        loadMoreProgress.setVisibility(View.GONE);
        if (!hasSections) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.no_data_txt);
        }
        // The retry bar is offered only when the device reports no network; otherwise the empty
        // reply is taken as final.
        if (!RwHelper.isNetworkAvailable(context)) {
            showRetrySnackbar();
        }
    }
}
