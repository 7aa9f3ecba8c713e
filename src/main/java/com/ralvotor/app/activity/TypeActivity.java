package com.ralvotor.app.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.core.GeoLocation;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ConfigSections.AdSlots;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.ObservableScrollView;
import com.ralvotor.app.views.HomeSectionsBuilder;

import app.account.NearbyLocationHelper;
import app.account.RwHelper;
import app.account.SearchSuggestHelper;
import app.account.SectionsController;
import app.account.TitleListLoader;
import app.account.TrackActivityPresenter;
import app.listener.FlagListener;
import app.listener.ListItemsListener;
import app.listener.ResultsListener;
import app.listener.ScrollListener;
import app.listener.WebListListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeActivity extends MyActivity implements ScrollListener, WebListListener, FlagListener, ActionBar.OnNavigationListener, ResultsListener, ListItemsListener, ActivityCompat.OnRequestPermissionsResultCallback {
    public String type;
    public Boolean loading;
    private List<String> types;
    private ArrayList<CatalogData> sections;
    private CoordinatorLayout coordinatorLayout;
    private static final int LOCATION_PERMISSION_REQ = 1212;
    private AdSlots adSlots;
    private LinearLayout contentLayout, loadingLayout;
    private boolean skipFirstSelection = true;
    private TypeActivity activity;
    private Handler handler;
    private CircularProgressView progressView;
    private String pageKey = null;
    private MyTextView noDataText;
    private Context context;
    private int pageCount = 0, adCounter = 0;
    private SectionsController sectionRequester;
    private RelativeLayout bannerAdLayout;
    private boolean hasContent = false;
    private NearbyLocationHelper locationHelper;
    private GeoLocation currentCity;
    private ObservableScrollView scrollView;
    private ActionBar actionBar;

    /**
     * Maps a type name to its spinner position (1-based, matching nav_types_array).
     * Used to keep the toolbar spinner in sync with the current {@link #type}.
     */
    private int getTypeIndex(String type) {
        if (type.equalsIgnoreCase("newspaper")) return 1;
        if (type.equalsIgnoreCase("magazine")) return 2;
        if (type.equalsIgnoreCase("book")) return 3;
        if (type.equalsIgnoreCase("comic")) return 4;
        return 1;
    }

    /**
     * @return {@code true} if the device supports OpenGL ES 2.0
     */
    private Boolean supportsGlEs2() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * Obtains references to views from inflated XML layout.
     */
    private void bindViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        scrollView = findViewById(R.id.svMain);
        contentLayout = findViewById(R.id.ll_content);
        progressView = findViewById(R.id.progress_view);
        loadingLayout = findViewById(R.id.ll_scrollLoading);
        loadingLayout.setVisibility(View.GONE);
        noDataText = findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        scrollView.setScrollViewListener(this);

        bannerAdLayout = findViewById(R.id.rlBannerAd);

        if (AppConfig.getInstance().getSections() != null && AppConfig.getInstance().getSections().getType() != null)
            adSlots = AppConfig.getInstance().getSections().getType();
    }

    /**
     * Loads the next page of sections if available.
     */
    private void loadNextPage() {
        if (!loading && sectionRequester.getCanLoadMore()) {

            //request more sections
            loadingLayout.setVisibility(View.VISIBLE);

            if (sections != null && sections.size() > 0) {
                pageKey = sections.get(sections.size() - 1).getUserName();
                requestSections(pageKey);
            }

        }
    }

    /**
     * Loads sections for the current type.
     */
    private void loadSections() {
        sectionRequester = new SectionsController(this);
        requestSections(pageKey);
        setupSpinner();

        final String contentType = "Type : " + type;
        RwHelper.logScreenView(context, contentType);
    }

    /**
     * Requests data for home sections from server
     *
     * @param pageKey page key for pagination
     */
    private void requestSections(final String pageKey) {
        pageCount++;
        loading = true;
        final String url = "https://api.newsstand.example/v2/typesections/type/" + type;

        //delay request by one second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sectionRequester.requestSections(url, pageKey);
            }
        }, 1000);
    }

    //---------------------nearby newspapers related-----------------------//

    /**
     * Initialize location services for type activity
     */
    private void startLocationUpdates() {
        locationHelper = new NearbyLocationHelper();
        locationHelper.checkLocationForType(this);
        locationHelper.fetchGeoLocations(this);
    }

    /**
     * switches to new type and load data
     *
     * @param newType new type
     */
    private void switchType(final String newType) {
        if (newType.equalsIgnoreCase(type)) //avoid changing to same item again
            return;

        handler.removeCallbacksAndMessages(null);
        contentLayout.removeAllViews();
        noDataText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        pageKey = null;
        hasContent = false;
        type = newType;
        sectionRequester.cancel();
        loadSections();
    }

    /**
     * Sets up type spinner and listener
     */
    private void setupSpinner() {
        // Initialize the action bar
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);//Creating the ArrayAdapter instance having the types list
        ArrayAdapter<CharSequence> adp = ArrayAdapter.createFromResource(this, R.array.nav_types_array, R.layout.spinner_list);
        adp.setDropDownViewResource(R.layout.spinner_item);
        actionBar.setListNavigationCallbacks(adp, activity);
        //now set the current type in spinner
        actionBar.setSelectedNavigationItem(getTypeIndex(type) - 1);
    }

    /**
     * Parses the given results into views
     */
    private void addSectionViews() {
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network.Showing cached content");
        }
        for (int i = 0; i < sections.size(); i++) {

            //add inline ad after every configured number of sections
            try {
                final int adFrequency = Integer.parseInt(adSlots.getEachWidget().getInterval());
                if (adSlots != null
                        && adSlots.getEachWidget() != null
                        && adSlots.getEachWidget().getCount() == 1
                        && adCounter % adFrequency == 0
                        && adCounter > 0
                        && adSlots.getEachWidget().getAdType().equals("ad_manager")) {
                    showInlineBannerAd(contentLayout,
                            adSlots.getEachWidget().getAdUnitId(),
                            adSlots.getEachWidget().getSize()
                    );
                }
                adCounter++;
            } catch (Exception e) {

            }

            CatalogData catalog = sections.get(i);
            String viewType = catalog.getUserId();
            HomeSectionsBuilder sectionsBuilder = new HomeSectionsBuilder(context, type);

            if (viewType.equalsIgnoreCase("promotional-banner")) {
                RelativeLayout sectionLayout = sectionsBuilder.buildPromoBannerSection(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }

            if (viewType.equalsIgnoreCase("publisher-gallery")) {
                LinearLayout sectionLayout = sectionsBuilder.buildPublisherSection(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }

            //add top tag section
            if (viewType.equals("tags-gallery")) {
                LinearLayout sectionLayout = sectionsBuilder.buildTagList(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }

            //add top language section
            if (viewType.equalsIgnoreCase("language")) {
                LinearLayout sectionLayout = sectionsBuilder.buildLanguageSection(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }
            //add category section
            if (viewType.equalsIgnoreCase("category")) {
                LinearLayout sectionLayout = sectionsBuilder.buildTagSection(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }

            //add rich-banner
            if (viewType.equalsIgnoreCase("rich-banner")) {
                LinearLayout sectionLayout = sectionsBuilder.buildRichBannerSection(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }

            }
            //add character-gallery
            if (viewType.equalsIgnoreCase("character-gallery")) {
                LinearLayout sectionLayout = sectionsBuilder.buildCharacterSection(catalog);
                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }

            //add location section
            if (viewType.equals("newspaper-location")
                    && type.equals("newspaper")
                    && supportsGlEs2()) {
                LinearLayout sectionLayout = sectionsBuilder.buildMapSection(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }

            //add titles section
            if (viewType.equalsIgnoreCase("title-tag-gallery")
                    || viewType.equalsIgnoreCase("title-deals")
                    || viewType.equalsIgnoreCase("title-publisher-gallery")
                    || viewType.equalsIgnoreCase("title-just-published-gallery")) {
                LinearLayout sectionLayout = sectionsBuilder.buildPreviousIssuesSection(catalog);

                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }

            //city sections
            if (viewType.equalsIgnoreCase("city-gallery")) {
                LinearLayout sectionLayout = sectionsBuilder.buildCitySection(catalog);
                if (sectionLayout != null) {
                    contentLayout.addView(sectionLayout);
                }
            }
        }
    }

    /**
     * Shows a Retry snackbar with no network
     */
    private void showNoNetworkRetry() {
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                sectionRequester = new SectionsController(activity);
                requestSections(pageKey);
            }
        };
        // Snackbar with an action
        final Snackbar snackBar = Snackbar.make(coordinatorLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction("Retry", onClickListener);
        snackBar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackBar.show();
    }

    /**
     * Tracks the current type page
     */
    private void trackTypeView() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        new TrackActivityPresenter(this).logEvent("type_view", jsonObject.toString());
    }

    /**
     * interface for track activity result
     *
     * @param flag true/false
     */
    @Override
    public void onFlag(Boolean flag) {
        Log.d("activity tracked >> ", "type_view " + flag);
    }

    /**
     * Interface callback during loading state
     */
    @Override
    public void onLoading() {
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
        }
    }

    /**
     * Interface callback for empty resultset
     */
    @Override
    public void onEmpty() {
        loading = false;
        loadingLayout.setVisibility(View.GONE);

        if (!hasContent) {
            progressView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.no_data_type);
        }

        if (!RwHelper.isNetworkAvailable(context)) {
            if (!hasContent) {
                showNoNetworkRetry();
            } else {
                showToastShort("No Network");
            }
        }
    }

    /**
     * Interface callback for nearby newspapers
     *
     * @param results list of newspapers
     */
    @Override
    public void onNewResults(ArrayList<OfferDetails> results) {
        if (results != null && results.size() > 0) {
            HomeSectionsBuilder sectionsBuilder = new HomeSectionsBuilder(context);
            CatalogData catalogData = new CatalogData();
            catalogData.setStatus("Newspapers near " + currentCity.getName());
            catalogData.setTitles(results);
            catalogData.setUserName("previous-issues-list");
            catalogData.setMessage("Newspapers from nearby locations");
            catalogData.setLoaded(true);
            catalogData.setUserType("tag");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tag_type", "city_title");
                jsonObject.put("tag_key", currentCity.getName());
                jsonObject.put("content_type", "newspaper");
                jsonObject.put("order_by", "null");
            } catch (Exception e) {
            }

            catalogData.setUserJson(jsonObject);

            LinearLayout sectionLayout = sectionsBuilder.buildPreviousIssuesSection(catalogData);
            if (sectionLayout != null) {
                contentLayout.addView(sectionLayout, 1);
            }
        }
    }

    /**
     * Interface callback for more results, not used here
     *
     * @param results list of results
     */
    @Override
    public void onMoreResults(ArrayList<OfferDetails> results) {
    }

    /**
     * Interface callback for empty
     */
    @Override
    public void onNoResults() {
    }

    /**
     * interface callback for action item select
     *
     * @param itemPosition position of selected item
     * @param itemId       id of item
     * @return true/false
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The first item is selected by default, we need to ignore that
        // We need to respond only to subsequent item selections
        if (skipFirstSelection) {
            skipFirstSelection = false;
            return true;
        }

        // Get the type from list
        String newCategory = types.get(itemPosition);
        switchType(newCategory);
        return true;
    }

    /**
     * interface callback for sections list items
     *
     * @param results list of results
     */
    @Override
    public void onList(ArrayList<CatalogData> results) {
        loading = false;
        loadingLayout.setVisibility(View.GONE);
        if (this.progressView != null)
            progressView.setVisibility(View.GONE);

        if (results != null && results.size() > 0) {

            if (!hasContent) {
                trackTypeView();

                if (type.equalsIgnoreCase("newspaper")) {
                    startLocationUpdates();
                }
            }

            hasContent = true;
            sections = results;
            addSectionViews();
            loadNextPage();
        }
    }

    /**
     * Back button press callback from system
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Interface callback when scroll has changed value
     *
     * @param scrollView This view
     * @param x          x position
     * @param y          y position
     * @param oldX       old x position
     * @param oldY       old y position
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
    }

    /**
     * Interface callback with available locations; requests newspapers of the nearest city
     *
     * @param results list of locations
     */
    @Override
    public void onItems(ArrayList<GeoLocation> results) {
        currentCity = locationHelper.getNearestLocation(this, results);
        if (currentCity != null) {
            final String searchText = currentCity.getName();
            final TitleListLoader titleLoader = new TitleListLoader(activity);
            titleLoader.requestTitles(searchText, "city_title",
                    "newspaper", null, null, null);
        }
    }

    /**
     * Called first time when activity is created during lifecycle
     *
     * @param savedInstanceState save activity instance objects
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.type);
        activity = this;
        context = this;

        // Obtain passed parameters from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type");
        }

        // List of supported types
        types = Arrays.asList("newspaper", "magazine", "book", "comic");
        List<String> typesNames = Arrays.asList("Newspapers", "Magazines", "Books", "Comics");

        if (type == null || !types.contains(type)) {
            finish();
        } else {

            super.initActivityWithDrawer(Character.toUpperCase(type.charAt(0)) + type.substring(1) + "s", false);
            bindViews();

            handler = new Handler();
            loadSections();

            if (adSlots != null && adSlots.getTop() != null && adSlots.getTop().getCount() == 1 && adSlots.getTop().getAdType().equals("ad_manager")) {
                showInlineBannerAd(contentLayout,
                        adSlots.getTop().getAdUnitId(),
                        adSlots.getTop().getSize());
            }

            if (adSlots != null && adSlots.getBottom() != null && adSlots.getBottom().getCount() == 1 && adSlots.getBottom().getAdType().equals("ad_manager")) {
                showCoordinatorBannerAd(coordinatorLayout, bannerAdLayout,
                        adSlots.getBottom().getAdUnitId(),
                        adSlots.getBottom().getSize());
            }
        }
    }

    /**
     * Called to create action bar menu
     *
     * @param menu options menu of action bar
     * @return true/false
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu);

        SearchSuggestHelper searchSuggestHelper = new SearchSuggestHelper(this);
        searchSuggestHelper.attachToMenu(menu, "");

        return true;
    }

    /**
     * Resets the banner flag and resumes the activity
     */
    @Override
    public void onResume() {
        bannerShown = false;
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Intercept activity launch via search intent
     * and pass type to search activity
     *
     * @param intent intent for starting activity
     */
    @Override
    public void startActivity(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.putExtra("type", this.type);
        }
        super.startActivity(intent);
    }

    /**
     * Called when user responds to runtime permission prompt
     *
     * @param requestCode  request code
     * @param permissions  array of permissions
     * @param grantResults array of results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case LOCATION_PERMISSION_REQ: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationHelper.fetchGeoLocations(this);
                }
            }
        }
    }
}
