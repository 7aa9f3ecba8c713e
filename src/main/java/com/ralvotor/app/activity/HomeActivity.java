/*
 * Builds the app's home screen. Catalog sections are loaded page by page through HomePresenter,
 * and a background AsyncTask turns each CatalogData item into a view that is appended to the
 * content column. The continue-reading strip goes in second place, and ads are inserted according
 * to config. Local-recommendation slots recorded during that build are filled later by a chained
 * fetch that requests one interest source at a time and places each result in the next recorded
 * slot. Side flows add nearby-city newspapers from location, a subscribed shelf pager, a deal
 * banner, One Tap Google sign-in, a consent-gated ads SDK start, and rating and mobile-link
 * prompts timed through SharedPreferences. Flags such as loading, firstLoad, loadStage,
 * emptyStateShown and shownKeys are shared by the tasks and callbacks, and onStart must run before
 * saveLaunchTimes or recordFirstHit because it sets prefs.
 */
package com.ralvotor.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.snackbar.Snackbar;
import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.utility.Volume;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.BookInfo;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.core.ConfigSections;
import com.ralvotor.app.core.GeoLocation;
import com.ralvotor.app.core.HomePresenter;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ReferralService;
import com.ralvotor.app.core.SessionListener;
import com.ralvotor.app.core.SortableEntry;
import com.ralvotor.app.core.model.Section;
import com.ralvotor.app.fcm.FcmHelper;
import com.ralvotor.app.lastreads.LastReadWidgetUpdateService;
import com.ralvotor.app.utility.LastReadWidgetCheckTask;
import com.ralvotor.app.utility.NetCoreEvents;
import com.ralvotor.app.utility.UserInterestStore;
import com.ralvotor.app.views.HomeSectionsBuilder;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.ObservableScrollView;
import com.ralvotor.app.views.ZoomPageTransformer;

import app.account.ItemCache;
import app.account.LoginRequests;
import app.account.NearbyLocationHelper;
import app.account.ProfilePresenter;
import app.account.RecommendationLoader;
import app.account.RwHelper;
import app.account.SearchSuggestHelper;
import app.account.ShelfController;
import app.account.TitleListLoader;
import app.adapter.ShelfPagerAdapter;
import app.listener.AggregateListener;
import app.listener.ListItemsListener;
import app.listener.ObjectListener;
import app.listener.ResultsListener;
import app.listener.ScrollListener;
import app.ui.view.layout.OverlayLayout;

import com.google.android.ump.UserMessagingPlatform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener handed to HomePresenter, the loaders, the location helper
 * and the scroll view, so all their results arrive as callbacks on this one class and read and
 * write the same fields.
 */
public class HomeActivity extends MyActivity implements SessionListener,View.OnClickListener,ScrollListener, ObjectListener, ListItemsListener, ResultsListener, ActivityCompat.OnRequestPermissionsResultCallback, AggregateListener {
    private HomeActivity activity;
    private Context context;
    /**
     * Set once the continue-reading strip has been placed, either by showEmptyState or by
     * ShelfBuildTask at position 1. While it is false, the next shelf build inserts the strip;
     * once it is true, no later build adds another copy.
     */
    Boolean emptyStateShown = false;
    private LinearLayout contentLayout, mainContent;

    private SignInClient signInClient;
    private BeginSignInRequest signInRequest;
    private String loginId;
    private com.google.android.ump.ConsentInformation adLoader;
    /**
     * Guards initMobileAds so the SDK starts only once, even though both the consent callback and
     * the immediate check at the end of initAds can call it.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    int columns = 1;
    TitleListLoader feedLoader;
    private LinearLayout recommendationLayout;
    private LinearLayout topAdLayout;
    private RelativeLayout userNavigation,newspaperCard,magazineCard,comicCard,bookCard;
    private ImageView dealClose;
    private MyTextView dealText;
    private RelativeLayout dealBanner;
    private String dealLink;
    private String dealLinkType;
    private CircularProgressView progressView;
    private LinearLayout scrollLoading;
    private MyTextView noDataText;
    /**
     * Whole days that must pass after the first recorded start before the mobile-link dialog may
     * show. shouldShowMobileLink needs strictly more than this, so a value of 1 means at least 2
     * whole days.
     */
    int firstHitDays = 1;
    private ObservableScrollView scrollView;
    private boolean firstLoad = true;
    /**
     * True while a page request or shelf build is in flight. onScrollChanged checks it so that
     * scrolling does not start a second page request, and ShelfBuildTask.onPostExecute clears it.
     */
    private boolean loading;
    private String lastShelfDate = null;
    private HomePresenter homeLoader;
    private Boolean reloadData = false;
    /**
     * Counts finished shelf builds, starting at 1. Stage 2 is the second build: that is where the
     * rating card is placed after item 1 and where the mobile-link prompt check runs.
     */
    private int loadStage = 1;
    private ArrayList<Volume>cards=new ArrayList<>();
    private RelativeLayout topBannerAd;
    private CoordinatorLayout coordinator;
    private LinearLayout contentHolder;
    /**
     * How many recommendation sections have been placed so far. It indexes insertPositions, so the
     * n-th placed section goes to the n-th recorded slot, and any extra sections are appended at
     * the end.
     */
    private int insertedCount = 0;
    /**
     * Index into recommendationSources for the section being added now. addRecommendationSection
     * advances it together with sectionIndex on every call, including calls whose results are
     * empty.
     */
    private int recIndex = 0;
    private ArrayList<String> shownKeys = new ArrayList<>();
    /**
     * Indexes in shelfItems of the local-recommendation items, recorded during the build. They are
     * later used as child positions in contentLayout and clamped to its current child count.
     */
    private ArrayList<Integer> insertPositions = new ArrayList<>();
    private ArrayList<SortableEntry> recommendationSources = new ArrayList<>();
    /**
     * Count passed to UserInterestStore to limit how many sources and languages are read. It is
     * set from the profile tag or from onItem's request tag, and stays 0 until either happens.
     */
    private int pageLimit = 0;
    private boolean recommendationFetching = false;
    private ArrayList<String>sectionKeys=new ArrayList<>();
    private int sectionIndex=0;
    private boolean hasLocalRecommendations = false;
    private String recommendationTitle = "Recommendations for you";

    private RelativeLayout shelfLayout;
    private ViewPager shelfPager;
    private MyTextView shelfTitle;
    private TextView seeMoreShelf;

    private NearbyLocationHelper locationHelper;
    private GeoLocation currentCity;

    /**
     * Static, so the list outlives this activity instance. onCreate and loadShelves point it at
     * ItemCache.items, and onScrollChanged reads the shelf date of its last entry as the paging
     * cursor.
     */
    private static ArrayList<CatalogData> shelfItems = new ArrayList<CatalogData>();
    private RelativeLayout bannerAd;

    private ProgressDialog progressDialog4;

    private SharedPreferences prefs;
    /**
     * Number of views published by shelf builds so far, counted across all pages. showAdIfDue
     * compares it with the configured ad interval.
     */
    int viewCounter = 0;
    private ArrayList<String> sectionTitles;
    private OverlayLayout pendingLayout;
    private String referralSource;
    /**
     * Home ad slot config with top, bottom and each-widget entries. It stays null when AppConfig
     * has no sections or no home entry, and then the shelf build places no top or bottom banner.
     */
    private ConfigSections.AdSlots appConfig;


    /**
     * Persists the launch count with commit(), which writes synchronously. prefs must already have
     * been set by onStart, or this throws.
     */
    private void saveLaunchTimes(int times) {
        times = Math.min(times, Integer.MAX_VALUE);
        prefs.edit().putInt("KEY_LAUNCH_TIMES", times).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);
        super.initActivityWithDrawer("Newsstand",false);
        context = this;
        activity = this;
        // Reads the home ad slots only when both the sections and the home entry exist; otherwise
        // appConfig stays null.
        if(AppConfig.getInstance().getSections()!=null)
        {
           if(AppConfig.getInstance().getSections().getHome()!=null)
            appConfig = AppConfig.getInstance().getSections().getHome();

        }

        // Below Android 8.0 (O) the screen is locked to portrait; newer versions are left
        // unchanged.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A true reload_data extra makes loadHomeData skip the cached items and request from the
        // network. It also makes onResume refetch the recommendation config.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            reloadData = bundle.getBoolean("reload_data");
        // The consent check starts before the views are bound; the ads SDK itself only starts once
        // consent allows ad requests.
        initAds();

        bindViews();
        RwHelper.logScreenView(context,"Home");

        // Starts from the shared cache so that loadHomeData can build shelves without a network
        // call when the cache already holds items.
        shelfItems = ItemCache.items;

        homeLoader = new HomePresenter(this);
        // The last-read volumes feed the continue-reading strip, which either ShelfBuildTask or
        // showEmptyState builds.
        cards = ViewerSettings.getInstance().getLastReads(context);
        loadHomeData();

        initLocation();
        // One Tap is offered only when no user data is stored locally while AppConfig still
        // reports a logged-in state.
        if(LoginPrefs.getUserData(context)==null && AppConfig.getInstance().isLoggedIn())
            startOneTapSignIn();
        // With stored user data, recents are refreshed and the bouquet deal is checked; without
        // it, the subscribed shelf stays hidden.
        if(LoginPrefs.getUserData(context)!=null){
            refreshSession();
            homeLoader.checkBouquet();
        } else {
            shelfLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the search menu.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu);
        // Wires search suggestions to the inflated search menu after the base class has added its
        // own items.
        new SearchSuggestHelper(activity).attachToMenu(menu, "");
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null){
            intent.getExtras().getBoolean("show_tour");
        }
    }

    @Override
    public void onPause() {
        // Drops any overlay before the screen leaves the foreground, so it is not still showing on
        // return.
        clearPendingLayout();
        super.onPause();
    }

    /**
     * Empties, hides and releases the overlay. A second call does nothing, because the field is
     * already null after the first.
     */
    private void clearPendingLayout() {
        if (pendingLayout != null) {
            pendingLayout.removeAllViews();
            pendingLayout.setVisibility(View.GONE);
            pendingLayout = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Code 101 is passed to the base activity. Code 1212 is this screen's location request:
        // only a granted first result restarts the nearby-location lookup. Any other code is
        // ignored.
        switch (requestCode) {
            case 101:
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
                break;
            case 1212:
                if(grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED){
                    locationHelper.fetchGeoLocations(this);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        clearPendingLayout();
        // The retry snackbar appears only when no shelf items exist, the device is offline and no
        // load is running, so it never covers a request that is still in progress.
        if (shelfItems.size() == 0) {
            if(!RwHelper.isNetworkAvailable(context) && !loading){
                showNoNetworkSnackbar();
            }
        }
        if(LoginPrefs.getUserData(context) !=null) {
           userNavigation.setVisibility(View.VISIBLE);
           // The recommendation config is fetched when a reload was requested or none is cached
           // yet. onObject later stores it and toggles the section again.
           if(reloadData || RwHelper.getConfigJson()==null ) {
               new RecommendationLoader(this).fetchRecommendations();
           }
           // Shows or hides the recommendation section now from the cached config; a running fetch
           // may change it again through onObject.
           if(RwHelper.getConfigJson()!=null)
               recommendationLayout.setVisibility(View.VISIBLE);
           else
               recommendationLayout.setVisibility(View.GONE);
           // Recents are fetched again on every resume for a logged-in user.
           refreshSession();
        } else {
            userNavigation.setVisibility(View.GONE);
            shelfLayout.setVisibility(View.GONE);
        }
        try {
            // get() waits for the widget check's result before deciding whether to start the
            // widget update service. Execution and interruption failures are only logged, and the
            // service is not started.
            Boolean res = new LastReadWidgetCheckTask().execute(context).get();
            if(res) {
                Log.d("LastReadWidget_Home", "updating widget data >> ");
                startService(new Intent(context, LastReadWidgetUpdateService.class));
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Reads the same erd_rating prefs that onStart writes. It returns false when the user chose
     * never or has already rated. Otherwise it returns true when the whole days since the first
     * start exceed erd_max_days_after, or the launch count exceeds erd_launch_times. Example: with
     * a 7-day limit and a first start 10 days ago, daysBetween gives 10, so a prompt is due. A
     * missing first-hit date reads as 0, so the days are counted from the epoch.
     */
    private Boolean shouldShowRating() {
        SharedPreferences prefs = context.getSharedPreferences("erd_rating", 0);
        Boolean neverReminder = prefs.getBoolean("KEY_NEVER_REMINDER", false);
        if (neverReminder) {
            return false;
        }
        Boolean wasRated = prefs.getBoolean("KEY_WAS_RATED", false);
        if (wasRated) {
            return false;
        }
        int launchTimes = prefs.getInt("KEY_LAUNCH_TIMES", 0);
        long firstHitDate = prefs.getLong("KEY_FIRST_HIT_DATE", 0L);
        long now = new Date().getTime();
        int daysAfterLaunchTime = context.getResources().getInteger(R.integer.erd_launch_times);
        int dayMaxDaysAfter = context.getResources().getInteger(R.integer.erd_max_days_after);
        long days = daysBetween(firstHitDate, now);
        // Both comparisons are strict, so reaching a limit exactly is not yet enough.
        if (days > dayMaxDaysAfter || launchTimes > daysAfterLaunchTime) {
            return true;
        }
        return false;
    }

    /**
     * Runs on every start, including returns from other screens, so the launch count grows per
     * start rather than per process launch. It also sets prefs, which saveLaunchTimes and
     * recordFirstHit rely on.
     */
    @Override
    public void onStart() {
        super.onStart();
        prefs = context.getSharedPreferences("erd_rating", 0);

        long firstHit = prefs.getLong("KEY_FIRST_HIT_DATE", -1L);
        int launchTimes = prefs.getInt("KEY_LAUNCH_TIMES", 0);
        // -1 means no first date has been stored, so this is the first start. Both the rating
        // clock and the mobile-link clock begin here.
        if (firstHit == -1L) {
            recordFirstHit();
            recordMobileFirstHit();
        }
        launchTimes++;
        saveLaunchTimes(launchTimes);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores epoch milliseconds in erd_rating; this is the value daysBetween later subtracts from
     * the current time.
     */
    private void recordFirstHit() {
        Date now = new Date();
        prefs.edit().putLong("KEY_FIRST_HIT_DATE", now.getTime()).commit();
    }


    /**
     * Walks shelfItems in order and builds one view per recognized section type with a fresh
     * HomeSectionsBuilder. It hands each view to onProgressUpdate, which appends them to
     * contentLayout in the same order. An item whose type matches none of the compared strings
     * adds no view. onPostExecute then finishes the page: it updates loading state, placement of
     * recommendations and banners.
     */
    private class ShelfBuildTask extends AsyncTask<String,View,Boolean>{

        @Override
        protected Boolean doInBackground(String... strings) {
            for (int It= 0;It < shelfItems.size();It++) {
                CatalogData item = shelfItems.get(It);
                String section= item.getSectionType();
                HomeSectionsBuilder builder = new HomeSectionsBuilder(context);
                // Example: items A, B, C are published as A, continue-reading, B, C. If
                // showEmptyState has already set the flag, no strip is inserted here.
                if(It==1&&!emptyStateShown)
                {
                    // The last reads section goes in second place; the same item is processed again afterwards.
                    emptyStateShown = true;
                    publishProgress(builder.buildContinueReadingSection(cards));
                    It--;
                } else {
                    String sectionStyle = item.getFilterType();
                    JSONObject data = item.getFilterData();
                    // Deduplication applies only when both the filter type and the filter data are
                    // present; other sections are never skipped.
                    if (sectionStyle != null && data != null) {
                        try {
                            String tagKey=null,tag=null;
                            // A publisher filter without publisher_id leaves tagKey null, so that
                            // section is not deduplicated. A tag filter missing either key throws
                            // JSONException, which is logged, and the section is still built.
                            if (sectionStyle.equalsIgnoreCase("publisher") && data.has("publisher_id")) {
                                tagKey = data.getString("publisher_id");
                                tag = data.getString("publisher_name");
                            } else if (sectionStyle.equalsIgnoreCase("tag")) {
                                tagKey = data.getString("tag_key");
                                tag = data.getString("tag_type");
                            }
                            // Publisher and tag sections are keyed as "tagKey-tag", and shownKeys
                            // is shared with addRecommendationSection. A later section or
                            // recommendation with the same key is skipped, so each publisher or
                            // tag appears once on the page.
                            if (tagKey != null) {
                                if (shownKeys.contains(tagKey + "-" + tag)) continue;
                                shownKeys.add(tagKey + "-" + tag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (section.equalsIgnoreCase("promotional-banner"))
                        publishProgress(builder.buildPromoBannerSection(item));

                    // Five gallery types share this branch. Deals get the deal layout, and the
                    // other four get the previous-issues layout.
                    if (section.equalsIgnoreCase("title-tag-gallery") || section.equalsIgnoreCase("title-deals") || section.equalsIgnoreCase("title-publisher-gallery") || section.equalsIgnoreCase("title-just-published-gallery") || section.equalsIgnoreCase("title-offer-gallery"))
                        if(section.equalsIgnoreCase("title-deals")){
                            publishProgress(builder.buildDealSection(item));
                        } else {
                            publishProgress(builder.buildPreviousIssuesSection(item));
                        }

                    if (section.equalsIgnoreCase("rich-banner")) {
                        publishProgress(builder.buildRichBannerSection(item));
                    }

                    if (section.equalsIgnoreCase("clips"))
                        publishProgress(builder.buildClipsSection(item,null,null));

                    if (section.equalsIgnoreCase("publisher-gallery"))
                        publishProgress(builder.buildPublisherSection(item));

                    // This type is matched case-sensitively, unlike the other types in this loop.
                    if (section.equals("tags-gallery"))
                        publishProgress(builder.buildTagList(item));

                    if (section.equalsIgnoreCase("character-gallery"))
                        publishProgress(builder.buildCharacterSection(item));

                    // The banner builder may return null, and nothing is published in that case.
                    if (section.equalsIgnoreCase("full-banner")) {
                        LinearLayout bannerLayout = builder.buildBannerSection(item);
                        if (bannerLayout != null) {
                            publishProgress(bannerLayout);
                        }
                    }

                    // Runs only during the second build, right after item 1's own section.
                    // createRatingLayout returns null when no rating is due, and onProgressUpdate
                    // skips null views.
                    if (loadStage == 2 && It == 1) {
                        publishProgress(createRatingLayout());
                    }

                    // API recommendations reuse the previous-issues layout and are published only
                    // when it is non-null.
                    if(section.equalsIgnoreCase("api-recommendation")) {
                        LinearLayout newsLayout=builder.buildPreviousIssuesSection(item);
                        if(newsLayout!=null) {
                            publishProgress(newsLayout);
                        }
                    }

                    // No view is built here. The item's index is saved as a slot, and its title
                    // becomes the heading for every recommendation section filled in later.
                    if(section.equalsIgnoreCase("local-recommendation")) {
                        insertPositions.add(It);
                        hasLocalRecommendations = true;
                        recommendationTitle = item.getTitle();
                    }
                }
            }
            return true;
        }

        @Override
        @SuppressLint("SuspiciousIndentation")
        protected void onPostExecute(Boolean aBoolean) {
            // Only the first build swaps the spinner for the content; later pages rely on
            // scrollLoading instead.
            if(firstLoad) {
                progressView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            firstLoad = false;
            // Checked before loadStage advances, so the mobile-link prompt is considered only when
            // the second build finishes.
            if(loadStage == 2) {
                showLoginPromptIfNeeded();

            }
            loadStage++;
            loading = false;
            scrollLoading.setVisibility(View.GONE);
            // When the device is offline, the sections just shown came from cached items.
            if(!RwHelper.isNetworkAvailable(context)) {
                showToastShort("No Network.Showing cached content");
            }

            if(hasLocalRecommendations){
                    // A logged-out user gets recommendations at once, with pageLimit left at
                    // whatever it already holds.
                    if(LoginPrefs.getUserData(context) == null) {
                        loadRecommendations();
                    } else if(LoginPrefs.getUserData(context) != null && ProfilePresenter.sProfile != null) {
                        // A logged-in user needs a loaded profile to set pageLimit. Without one,
                        // recommendations wait for onItem or onPending.
                        pageLimit = Integer.parseInt(ProfilePresenter.sProfile.getTag());
                        loadRecommendations();
                    }

            }


            // Top and bottom banners are placed only when their slot count is exactly 1. The
            // ad_manager type uses the configured unit and size; any other type falls back to the
            // base activity's default banner. This runs after every build, not only the first.
            if(appConfig!=null)
            {
                if(appConfig.getTop()!=null)
                {
                    if(appConfig.getTop().getCount()==1) {
                        if(appConfig.getTop().getAdType().equals("ad_manager")) {
                            ((MyActivity) context).showCoordinatorBannerAd(coordinator, topBannerAd, appConfig.getTop().getAdUnitId(), appConfig.getTop().getSize());
                        } else {
                            ((MyActivity) context).showConditionalBannerAd(coordinator, topBannerAd);
                        }

                    }
                }
                if(appConfig.getBottom()!=null)
                {
                    if(appConfig.getBottom().getCount()==1) {
                        if(appConfig.getBottom().getAdType().equals("ad_manager")) {
                            ((MyActivity) context).showCoordinatorBannerAd(coordinator, bannerAd, appConfig.getBottom().getAdUnitId(), appConfig.getBottom().getSize());
                        } else {
                            ((MyActivity) context).showBannerAdLayout(contentLayout);
                        }
                    }
                }
            }

        }

        @Override
        protected void onProgressUpdate(View... views) {
            // showAdIfDue runs before the view is added, so a due ad lands above this section. A
            // null view is skipped but still advances the counter.
            showAdIfDue();
            View view = views[0];
            if(view!=null)
                contentLayout.addView(view);
        }

        @Override
        protected void onPreExecute() {
            // The spinner appears only on the first load; later pages show scrollLoading, which
            // onScrollChanged turns on.
            if(firstLoad) {
                progressView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Reads interest sources and languages off the main thread, then starts the title request for
     * the current source. addRecommendationSection requests each following source in turn.
     */
    private class RecommendationLoadTask extends AsyncTask<String,View,Boolean>{

        @Override
        protected Boolean doInBackground(String... strings) {
            UserInterestStore store = new UserInterestStore();
            // Both results replace the fields; sectionIndex is not reset and is 0 on the first
            // run.
            recommendationSources = store.getTopTagItems(pageLimit);
            sectionKeys = store.getLanguages(pageLimit);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(recommendationSources!=null && !recommendationSources.isEmpty()){
                // Two or more languages switch the loader to two columns, with one request per
                // language for the same source. The requests are numbered 1 and 2, the same
                // numbers onRecommendationResults reads from its map.
                if(sectionKeys.size()>1)
                    columns=2;
                feedLoader=new TitleListLoader(activity,columns);
                // Each request asks for 20 titles.
                feedLoader.requestPreferenceTitles(1, sectionKeys.get(0), recommendationSources.get(sectionIndex),20);
                if(sectionKeys.size()>1)
                    feedLoader.requestPreferenceTitles(2, sectionKeys.get(1), recommendationSources.get(sectionIndex),20);
            }
        }

        @Override
        protected void onProgressUpdate(View... views) {

        }

        @Override
        protected void onPreExecute() {

        }
    }

    private void loadRecommendations() {
        // recommendationFetching is only ever set to true, so recommendations load at most once
        // per activity. Later calls from onItem, onPending or onPostExecute do nothing.
        if(!recommendationFetching && hasLocalRecommendations) {
            recommendationFetching = true;
            new RecommendationLoadTask().execute();
        }
    }

    /**
     * Returns null when no rating is due, and the caller then publishes nothing.
     */
    private LinearLayout createRatingLayout() {
        if (!shouldShowRating()) {
            return null;
        }
        HomeSectionsBuilder builder = new HomeSectionsBuilder(context);
        LinearLayout ratingLayout = builder.buildRateSection();
        return ratingLayout;
    }





    @Override
    public void onHomeLoaded(Boolean hasResults) {
        if (hasResults) {
            loadShelves();
        } else {
            if(scrollLoading != null)
                scrollLoading.setVisibility(View.GONE);

            if (firstLoad) {
                showEmptyState();
            }
        }
    }



    /**
     * Cached items without a reload request are built directly. Otherwise the first page is
     * requested with a null cursor, and loading blocks scroll paging meanwhile.
     */
    private void loadHomeData() {
        if(shelfItems!=null && shelfItems.size() > 0 && !reloadData) {
            loadShelves();
        } else {
            loading = true;
            homeLoader.loadHome(null);
        }
    }



    /**
     * Builds from ItemCache.items rather than the field, pointing the field at the cache first.
     */
    private void loadShelves() {
        if (ItemCache.items != null && ItemCache.items.size() > 0) {
            noDataText.setVisibility(View.GONE);
            shelfItems = ItemCache.items;
            new ShelfBuildTask().execute(new String[0]);
            return;
        }
        // An empty cache hides the scroll loader. Only on the first load does it show the no-data
        // text and, when offline, the retry snackbar.
        scrollLoading.setVisibility(View.GONE);

        if (firstLoad) {
            progressView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.no_data_txt);
            loading = false;
            if (!RwHelper.isNetworkAvailable(context)) {
                showNoNetworkSnackbar();
            }
        }
    }

    /**
     * Shows the no-data text, then replaces it and any earlier content with the continue-reading
     * strip when the builder returns one.
     */
    private void showEmptyState(){
        progressView.setVisibility(View.GONE);
        HomeSectionsBuilder builder = new HomeSectionsBuilder(context);
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.no_data_txt);
        LinearLayout recentLayout =  builder.buildContinueReadingSection(cards);
        if (recentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(recentLayout);
            noDataText.setVisibility(View.GONE);
            // Setting the flag here stops a later ShelfBuildTask from adding a second copy of the
            // strip.
            emptyStateShown = true;
        }
        loading = false;
        if(!RwHelper.isNetworkAvailable(context)) {
            showNoNetworkSnackbar();
        }
    }

    @Override
    public void onMoreResults(ArrayList<OfferDetails> items) {    }


    @Override
    public void onNewResults(ArrayList<OfferDetails> items) {
        if(items!=null && items.size() > 0) {
            HomeSectionsBuilder builder = new HomeSectionsBuilder(context);
            CatalogData data = new CatalogData();
            // currentCity must already be set by onItems before results arrive here.
            data.setTitle("Newspapers near "+currentCity.getName());
            data.setItems(items);
            data.setStyle("previous-issues-list");
            data.setSubtitle("Newspapers from nearby locations");
            data.setShowAll(true);
            data.setFilterType("tag");
            JSONObject object = new JSONObject();
            try {
                object.put("tag_type", "city_title");
                object.put("tag_key", currentCity.getName());
                object.put("content_type", "newspaper");
                object.put("order_by", "null");
            } catch (Exception e) { }
            data.setFilterData(object);
            LinearLayout layout = builder.buildPreviousIssuesSection(data);
            if(layout != null) {
                // Inserted at index 1, the second place, and only when content already exists;
                // otherwise the section is dropped.
                if(contentLayout != null && contentLayout.getChildCount() > 0) {
                    contentLayout.addView(layout, 1);
                }
            }
        }

    }

    @Override
    public void onItems(ArrayList<GeoLocation> locations) {
        //Found locations
        GeoLocation geoLocation = locationHelper.getNearestLocation(this, locations);
        currentCity = geoLocation;
        if(geoLocation != null) {
            String cityName = currentCity.getName();
            new TitleListLoader(activity).requestTitles(cityName, "city_title", "newspaper", null, null, null);
        }
    }

    @Override
    public void onAggregates(ArrayList<Section> sections) {

    }

    @Override
    public void onNoResults() {

    }


    @Override
    public void onBouquetChecked(JSONObject result) {
        if (result == null) return;
        try {
            if (result.has("status") && result.getBoolean("status")) {
                // getString throws when any of the three keys is missing. The exception is logged,
                // and the banner stays as it was.
                String displayText = result.getString("display_text");
                dealLink = result.getString("data");
                dealLinkType = result.getString("link_type");
                if (displayText != null && dealLink != null) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.left_in);
                    dealBanner.setAnimation(animation);
                    dealBanner.setVisibility(View.VISIBLE);
                    dealText.setText(displayText);
                    // Closing the banner slides it away, hides it and records the current time.
                    dealClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_down_from_up);
                            dealBanner.setAnimation(animation);
                            dealBanner.setVisibility(View.GONE);
                            recordDealTimestamp();
                        }
                    });
                } else {
                    dealBanner.setVisibility(View.GONE);
                }
            } else {
                recordDealTimestamp();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores seconds since the epoch rather than milliseconds in deal_pref, committed
     * synchronously. Example: 12,345 ms is stored as 12.
     */
    public void recordDealTimestamp() {
        SharedPreferences tourPreferences = getSharedPreferences("deal_pref", 0);
        SharedPreferences.Editor editor = tourPreferences.edit();
        editor.putLong("deal_timestamp", System.currentTimeMillis() / 1000);
        editor.commit();
    }

    private void refreshSession() {
        // Each call uses a new ShelfController bound to this activity to fetch recents.
        ShelfController controller = new ShelfController(activity);
        controller.fetchRecents();
    }

 @Override
    public void onClick(View v) {
        if(v==newspaperCard) {
            Intent intent = new Intent(context, TypeActivity.class);
            intent.putExtra("type","newspaper");
            context.startActivity(intent);
        }
        if(v==magazineCard) {
            Intent intent = new Intent(context, TypeActivity.class);
            intent.putExtra("type","magazine");
            context.startActivity(intent);
        }

        if(v==comicCard) {
            Intent intent = new Intent(context, TypeActivity.class);
            intent.putExtra("type","comic");
            context.startActivity(intent);
        }

        if(v==bookCard) {
            Intent intent = new Intent(context, TypeActivity.class);
            intent.putExtra("type","book");
            context.startActivity(intent);
        }
        if (v == dealText && dealLink != null) {
            // An internal link opens the in-app deals screen with the URL as an extra; any other
            // type hands the URL to an external viewer.
            if (dealLinkType.equals("internal")) {
                Intent intent = new Intent(this, UserDealsActivity.class);
                intent.putExtra("user_deals_url", dealLink);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(dealLink));
                startActivity(intent);
            }

        }

    }

    @Override
    public void onFilters(ArrayList<BookInfo> books) {
        if (books != null && books.size() > 0) {
            shelfLayout.setVisibility(View.VISIBLE);
            seeMoreShelf.setOnClickListener(HomeActivity.this::gotoShelf);

            shelfPager.setPageTransformer(false, new ZoomPageTransformer(context));

            shelfPager.setPageMargin(40);
            DisplayMetrics metrics = RwHelper.getDisplayMetrics2(context);
            ViewGroup.LayoutParams params = shelfPager.getLayoutParams();
            double height = metrics.heightPixels * 0.35;
            params.height = (int) height;
            shelfPager.requestFocus();

            if (isOlderThan30Days(books.get(0).getPublishDate())) {
                shelfLayout.setVisibility(View.GONE);
            } else {
                ShelfPagerAdapter sectionsPagerAdapter =
                        new ShelfPagerAdapter((MyActivity) context, books);
                shelfPager.setAdapter(sectionsPagerAdapter);
            }
        } else {
            shelfLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmpty() {
        shelfLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSessionExpired() {
        if(scrollLoading != null)
            scrollLoading.setVisibility(View.GONE);
        loading = false;
        if (firstLoad) {
            showEmptyState();
        }
        if(RwHelper.isNetworkAvailable(context) && !homeLoader.hasMore() &&LoginPrefs.getUserData(context)!=null){
            homeLoader.validateSession(LoginPrefs.getUserData(context));
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
        if(!loading && homeLoader.hasMore() && shelfItems != null && shelfItems.size() > 0) {
            lastShelfDate = shelfItems.get(shelfItems.size() - 1).getShelfDate();
            loading = true;
            scrollLoading.setVisibility(View.VISIBLE);
            loading = true;
            homeLoader.loadHome(lastShelfDate);
        }
    }

    @Override
    public void onLoading() {
        if(!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
        }
    }

    @Override
    public void onObject(JSONObject object) {
        if(object!=null) {
            RwHelper.setConfigJson(object);
            recommendationLayout.setVisibility(View.VISIBLE);
        }
        else {
            recommendationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItem(ApiRequest request){
        super.onItem(request);
        if(request != null) {
            pageLimit = Integer.parseInt(request.getTag());
        }
        loadRecommendations();
    }

    @Override
    public void onPending() {
        loadRecommendations();
    }

    /**
     * currentUser comes from MyActivity; its URL value is treated as the contact number. An empty
     * value, a null, or the text "null" leads to the dialog, which still checks its own timing.
     */
    public void showLoginPromptIfNeeded() {
        ApiRequest request = currentUser;
        if(request == null) return;
        String contactNumber = request.getUrl();
        if(contactNumber == null || contactNumber.isEmpty() || contactNumber.equalsIgnoreCase("null")) {
            showMobileLinkDialog();
        }
    }

    /**
     * Marking the dialog as shown before displaying it means it appears at most once, whatever
     * button is pressed or if it is dismissed.
     */
    private void showMobileLinkDialog(){
        if (!shouldShowMobileLink()) return;
        markMobileLinkShown();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Password Less Login");
        builder.setMessage("We are Introducing reliable and secure login with One Time Passwords (OTP) via SMS");
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle params = new Bundle();
                RwHelper.logEventWithBundle(context, "mobile_link_popup_later_clicked", params);
            }
        });
        builder.setPositiveButton("Link Mobile", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle params = new Bundle();
                RwHelper.logEventWithBundle(context, "mobile_link_popup_link_clicked", params);
                Intent intent = new Intent(context, LinkMobileNumberActivity.class);
                context.startActivity(intent);
            }
        });
        Bundle params = new Bundle();
        RwHelper.logEventWithBundle(context, "mobile_link_popup_show", params);
        builder.show();
    }


    private Boolean shouldShowMobileLink() {
        SharedPreferences prefs = context.getSharedPreferences("RW_MOBILE_LINK", 0);
        Boolean wasShown = prefs.getBoolean("RW_MOBILE_LINK_SHOWN", false);
        if (wasShown) return false;

        long firstHitDate = prefs.getLong("RW_MOBILE_FIRST_HIT_DATE", 0L);
        long now = new Date().getTime();
        long differenceInDays = daysBetweenDates(firstHitDate, now);

        // Example: 1 whole day is not more than 1, so the dialog waits; 2 days pass the check.
        return differenceInDays > firstHitDays;
    }


    private void markMobileLinkShown(){
        SharedPreferences prefs = context.getSharedPreferences("RW_MOBILE_LINK", 0);
        prefs.edit().putBoolean("RW_MOBILE_LINK_SHOWN", true).commit();
    }

    /**
     * Integer division truncates. Example: 36 hours is 129,600,000 ms, which gives 1 day.
     */
    private long daysBetween(long firstHitDate, long now) {
        long MILLIS_PER_DAY = 86400000L;
        return (now - firstHitDate) / MILLIS_PER_DAY;
    }

    /**
     * Same arithmetic as daysBetween, used for the mobile-link clock.
     */
    private long daysBetweenDates(long firstHitDate, long now) {
        long MILLIS_PER_DAY = 86400000L;
        return (now - firstHitDate) / MILLIS_PER_DAY;
    }

    /**
     * Starts the mobile-link clock in its own prefs file, separate from the rating clock.
     */
    private void recordMobileFirstHit() {
        Date now = new Date();
        context.getSharedPreferences("RW_MOBILE_LINK", 0).edit().putLong("RW_MOBILE_FIRST_HIT_DATE", now.getTime()).commit();
    }

    /**
     * These public methods take a View so they can serve as click handlers.
     * FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top instead of stacking a
     * copy.
     */
    public void gotoFavourites(View view) {
        Intent intent = new Intent(context, FavouritesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void gotoMyClips(View view) {
        Intent intent = new Intent(context, MyClipsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void gotoNotifications(View view) {
        Intent myNotificationIntent = new Intent(context, NotificationActivity.class);
        myNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(myNotificationIntent);
    }

    public void gotoRecommendation(View view) {
        Intent myRecommendationIntent = new Intent(context, RecommendationActivity.class);
        myRecommendationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(myRecommendationIntent);
    }

    /**
     * Also used as the "see more" listener that onFilters sets on the shelf section.
     */
    public void gotoShelf(View view) {
        Intent myShelfIntent = new Intent(context, ShelfActivity.class);
        myShelfIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(myShelfIntent);
    }

    public void gotoWallet(View view) {
        Intent myWalletIntent = new Intent(context, WalletActivity.class);
        myWalletIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(myWalletIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 54321) {
            try {
                // getSignInCredentialFromIntent throws ApiException when the intent holds no
                // credential. That failure is logged and the user is asked to try another login
                // option.
                SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                credential.getPassword();
                // Only an ID token leads to sign-in; a credential carrying just a saved password
                // is not used.
                if (idToken !=  null) {
                    Bundle analyticsParams = new Bundle();
                    RwHelper.logEventWithBundle(context, "one_tap_signin_success", analyticsParams);
                    loginWithGoogle("google", idToken);
                }
            } catch (ApiException e) {
                Bundle analyticsParams = new Bundle();
                RwHelper.logEventWithBundle(context, "one_tap_signin_failure", analyticsParams);
                Log.d("com.newsstand.app.home",""+"google one tap onActivityResult catch "+e.getMessage());
                Toast.makeText(this, "Please try login with other options", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dismisses the login spinner, then stores the new session. It links FCM, logs in the viewer
     * library, starts the referral service with the token and records analytics. A null response
     * only dismisses the spinner.
     */
    public void onLoginSuccess(String response) {
        if(progressDialog4 != null && progressDialog4.isShowing()) {
            progressDialog4.dismiss();
        }
        if (response != null) {
            // Keeps an existing source; otherwise it falls back to LoginRequests.lastEmail. This
            // value is stored as the user email and used for analytics.
            this.referralSource = referralSource == null || referralSource.isEmpty() ? LoginRequests.lastEmail : referralSource;
            // Old login info is cleared before the new data is written, so nothing from an earlier
            // account remains.
            LoginPrefs.clearLoginInfo(context);
            LoginPrefs.setUserData(context, response);
            LoginPrefs.setUserEmail(context, this.referralSource);
            FcmHelper helper = new FcmHelper(context);
            helper.associate();
            RwHelper.resetFcmPreference(context);
            ViewerSettings.getInstance().doLogin(context, response);
            Intent intent = new Intent(activity, ReferralService.class);
            intent.putExtra("user_token", response);
            startService(intent);
            Toast.makeText(context, "You are now logged in", Toast.LENGTH_SHORT).show();
            RwHelper.logGaEvent(context, "login", this.referralSource, "LoginActivity", 0);
            NetCoreEvents.identifyUser(context, referralSource);
        }
    }

    /**
     * Requests both saved passwords and Google ID tokens, and shows the One Tap UI when the
     * request succeeds. Failures are only logged.
     */
    private void startOneTapSignIn() {
        final Bundle analyticsParams = new Bundle();
        RwHelper.logEventWithBundle(context, "one_tap_signin_show", analyticsParams);
        signInClient = Identity.getSignInClient(this);
        BeginSignInRequest.Builder builder = BeginSignInRequest.builder();
        BeginSignInRequest.PasswordRequestOptions.Builder passwordBuilder = BeginSignInRequest.PasswordRequestOptions.builder();
        passwordBuilder.setSupported(true);
        builder.setPasswordRequestOptions(passwordBuilder.build());
        BeginSignInRequest.GoogleIdTokenRequestOptions.Builder googleBuilder = BeginSignInRequest.GoogleIdTokenRequestOptions.builder();
        googleBuilder.setSupported(true);
        googleBuilder.setServerClientId(getGoogleClientId());
        // With auto-select off, the user must pick an account even when only one fits.
        builder.setAutoSelectEnabled(false);
        // Not filtering by authorized accounts means accounts that never signed in to this app are
        // offered too.
        googleBuilder.setFilterByAuthorizedAccounts(false);
        builder.setGoogleIdTokenRequestOptions(googleBuilder.build());
        signInRequest = builder.build();
        com.google.android.gms.tasks.Task<BeginSignInResult> result = signInClient.beginSignIn(signInRequest);
        result.addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<BeginSignInResult>() {
            @Override
            public void onSuccess(BeginSignInResult beginSignInResult) {
                try {
                    Log.d("com.newsstand.app.home","google one tap  onSuccess");
                    RwHelper.logEventWithBundle(context, "one_tap_signin_success", analyticsParams);
                    // Uses the same request code that onActivityResult checks.
                    startIntentSenderForResult(beginSignInResult.getPendingIntent().getIntentSender(), 54321, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.d("com.newsstand.app.home",""+"google on tap catch Couldn't start One Tap UI: " + e.getLocalizedMessage());
                    RwHelper.logEventWithBundle(context, "one_tap_signin_failure", analyticsParams);
                }
            }
        });
        result.addOnFailureListener(this, new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                RwHelper.logEventWithBundle(context, "one_tap_signin_failure", analyticsParams);
                Log.d("com.newsstand.app.home",""+e.getLocalizedMessage());
            }
        });
    }

    private void initLocation() {
        // Both helper calls receive this activity; onItems is the method here that takes the found
        // GeoLocation list.
        locationHelper = new NearbyLocationHelper();
        locationHelper.checkLocationForHome(this);
        locationHelper.fetchGeoLocations(this);
    }

    /**
     * With two columns, the lists under keys 1 and 2 are merged into one section, first column
     * first. With one column, each map entry becomes its own section.
     */
    public void onRecommendationResults(Map<Integer, ArrayList<OfferDetails>> results) {
        if (sectionKeys.size() > 1) {
            int size = results.size();
            // With two columns the results of column 1 and column 2 form one section.
            for (int i = 0; i < size / 2; i++) {
                ArrayList<OfferDetails> merged = new ArrayList<>();
                ArrayList<OfferDetails> first = results.get(1);
                ArrayList<OfferDetails> second = results.get(2);
                if (first != null) {
                    merged.addAll(first);
                }
                if (second != null) {
                    merged.addAll(second);
                }
                addRecommendationSection(merged);
            }
        } else {
            for (Map.Entry<Integer, ArrayList<OfferDetails>> entry : results.entrySet()) {
                addRecommendationSection(entry.getValue());
            }
        }
    }

    /**
     * Builds one section for the current source unless its label-value key is already in
     * shownKeys. The section goes to the next recorded slot when one remains, or to the end
     * otherwise. The next source's request is then chained, so sources are fetched one after
     * another as results arrive.
     */
    private void addRecommendationSection(ArrayList<OfferDetails> results) {
        if(results!=null && results.size()>0 && recommendationSources.size()>recIndex) {
            HomeSectionsBuilder builder = new HomeSectionsBuilder(context);
            if (!shownKeys.contains(recommendationSources.get(recIndex).getLabel() + "-" + recommendationSources.get(recIndex).getValue())) {
                LinearLayout newsLayout = builder.buildRecommendedTag("local-recommendation", recommendationSources.get(recIndex).getLabel(), recommendationSources.get(recIndex).getValue(), results,sectionTitles,recommendationTitle);
                if(newsLayout!=null) {
                    newsLayout.setVisibility(View.VISIBLE);
                    if (insertPositions.size() > insertedCount) {
                        int insertAt = insertPositions.get(insertedCount);
                        // Example: a slot of 3 with only 2 children present is appended at
                        // position 2.
                        contentLayout.addView(newsLayout, Math.min(insertAt, contentLayout.getChildCount()));
                    } else {
                        contentLayout.addView(newsLayout);
                    }
                    insertedCount++;
                }
                // The key is recorded even when the builder returned null, so that source is not
                // shown later.
                shownKeys.add(recommendationSources.get(recIndex).getLabel() + "-" + recommendationSources.get(recIndex).getValue());
            }
        }
        // Both indices advance even when nothing was added, so an empty or duplicate source does
        // not stall the chain.
        recIndex++;
        sectionIndex++;
        // Requests the next source while any remain; the chain stops after the last one.
        if(recommendationSources.size()>sectionIndex) {
            feedLoader=new TitleListLoader(activity,columns);
            feedLoader.requestPreferenceTitles(1, sectionKeys.get(0), recommendationSources.get(sectionIndex),20);
            if(sectionKeys.size()>1)
                feedLoader.requestPreferenceTitles(2, sectionKeys.get(1), recommendationSources.get(sectionIndex),20);
        }
    }

    /**
     * Parses a publish date in the form weekday, day, month, year, 12-hour time and AM/PM, after
     * removing commas. A parse failure or null input returns false, so the shelf stays visible.
     */
    private boolean isOlderThan30Days(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy hh:mm a");

        try {
            Date shelfDate = sdf.parse(dateString.replace(",",""));
            long currentMillis = new Date().getTime();
            // Counts whole days, so exactly 30 days is not older; 31 is.
            long daysDifference = (currentMillis - shelfDate.getTime()) / (24 * 60 * 60 * 1000);
            if (daysDifference > 30) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private void loginWithGoogle(String loginType, String idToken) {
        // The spinner is created lazily and reused, and onLoginSuccess dismisses it.
        this.loginId = loginType;
        if (progressDialog4 == null) {
            createProgressDialog();
        }
        LoginRequests loginRequests = new LoginRequests(activity);
        progressDialog4.setMessage("Logging in...");
        progressDialog4.show();
        loginRequests.startSession(idToken, this.loginId);
    }

    /**
     * The spinner is cancelable, so the user can dismiss it before the login answer arrives.
     */
    private void createProgressDialog() {
        progressDialog4 = new ProgressDialog(activity);
        progressDialog4.setCancelable(true);
        progressDialog4.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Must run before loadHomeData and onResume, which use these views. contentHolder and
     * contentLayout both refer to ll_content. Registering the scroll listener enables
     * onScrollChanged paging.
     */
    private void bindViews() {
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        scrollView = findViewById(R.id.svMain);
        userNavigation = findViewById(R.id.llUserNavigation);
        recommendationLayout = findViewById(R.id.llRecommendation);
        topAdLayout = findViewById(R.id.llTopAdd);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mainContent = (LinearLayout) findViewById(R.id.llMainConent);
        topBannerAd = findViewById(R.id.rlBannerAdTop);
        bannerAd = findViewById(R.id.rlBannerAd);
        progressView = findViewById(R.id.progress_view);
        contentHolder=findViewById(R.id.ll_content);
        newspaperCard = findViewById(R.id.cvNewspaper);
        magazineCard = findViewById(R.id.cvMagazine);
        comicCard = findViewById(R.id.cvComic);
        bookCard = findViewById(R.id.cvBook);

        scrollLoading = (LinearLayout) findViewById(R.id.ll_scrollLoading);
        scrollLoading.setVisibility(View.GONE);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        scrollView.setScrollViewListener(this);
        dealText = (MyTextView) findViewById(R.id.tv_bouquet_deals);
        dealBanner = (RelativeLayout) findViewById(R.id.rl_bottom_deals);
        dealClose = (ImageView) findViewById(R.id.iv_bouquet_close);
        dealBanner.setVisibility(View.GONE);
        dealText.setOnClickListener(this);
        sectionTitles = new ArrayList<String>();
        shelfLayout = findViewById(R.id.homeShelfRL);
        shelfTitle = findViewById(R.id.homeShelfTitleTV);
        shelfPager = findViewById(R.id.subscribedEpaperVP);
        seeMoreShelf = findViewById(R.id.tv_see_more_home_shelf);
    }

    /**
     * Chooses between two server client IDs by the debuggable flag; startOneTapSignIn passes the
     * result to setServerClientId.
     */
    private String getGoogleClientId() {
        return RwHelper.isAppDebuggable(context) ? "DEBUG_WEB_CLIENT_ID.apps.googleusercontent.com" : "RELEASE_WEB_CLIENT_ID.apps.googleusercontent.com";
    }

    /**
     * Requests a consent update. On success, the form is shown if required, and afterwards ads
     * start when consent allows them; a failure is only logged. The final check starts ads right
     * away when consent from an earlier session already allows it.
     */
    private void initAds() {
        adLoader = UserMessagingPlatform.getConsentInformation(this);
        new com.google.android.ump.ConsentDebugSettings.Builder(this)
                .build();

        com.google.android.ump.ConsentRequestParameters params =
                new com.google.android.ump.ConsentRequestParameters.Builder()
                        .build();
        adLoader.requestConsentInfoUpdate(this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        formError -> {
                            if (formError != null) {
                                Log.e("TAG",
                                        String.format(
                                                "%s: %s",
                                                formError.getErrorCode(),
                                                formError.getMessage()));
                            }
                            // Consent has been gathered.
                            if (adLoader.canRequestAds()) {
                                initMobileAds();
                            }
                        }),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("com.newsstand.app.home",
                            String.format(
                                    "%s: %s",
                                    requestConsentError.getErrorCode(),
                                    requestConsentError.getMessage()));
                });
        // Consent obtained in a previous session allows initializing right away.
        if (adLoader.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * Called once per published view. It inserts an inline banner before that view when the
     * each-widget slot count is 1 and the counter is a positive multiple of the interval.
     */
    private void showAdIfDue(){

        try {
            int viewType = Integer.parseInt(appConfig.getEachWidget().getInterval());

            // Example with an interval of 3: counters 3, 6 and 9 trigger, so ads come before the
            // 4th, 7th and 10th sections; counter 0 never does.
            if (appConfig != null && appConfig.getEachWidget() != null && appConfig.getEachWidget().getCount() == 1 && viewCounter % viewType == 0 && viewCounter > 0) {
                if (appConfig.getEachWidget().getAdType().equals("ad_manager")) {
                    ((MyActivity) context).showInlineBannerAd(contentLayout, appConfig.getEachWidget().getAdUnitId(), appConfig.getEachWidget().getSize());
                } else {
                    ((MyActivity) context).showBannerAdLayout(contentLayout);
                }
            }
        }  catch (Exception e) {
            // Any exception, such as missing config, a non-numeric interval or a zero interval, is
            // printed, and the counter still advances.
            e.printStackTrace();
        }
        viewCounter++;
    }

    private void initMobileAds() {
        // getAndSet returns the previous value, so only the first caller reaches
        // MobileAds.initialize.
        if(adsInitialized.getAndSet(true)){
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this,
                initializationStatus -> {});
    }

    /**
     * Shows an indefinite snackbar whose Retry action brings back the spinner, sets loading and
     * requests the first page again with a null cursor. Each call creates a new snackbar.
     */
    private void showNoNetworkSnackbar() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                loading = true;
                homeLoader.loadHome(null);
            }
        };
        Snackbar snackbar = Snackbar.make(coordinator, "No Network", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", listener);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

}
