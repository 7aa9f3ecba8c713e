/*
 * Lists a tag's titles in a grid that loads more as the user scrolls, with optional language,
 * price and recency filters. onCreate validates the extras, builds the title, binds views, creates
 * a TitleListLoader, sets up the filters and requests the first page. Replies arrive in
 * onNewResults, which appends to titles and feeds the adapter, and in onNoResults. Any filter
 * change clears the list, replaces the loader and reloads with the current filter fields. The
 * loading flag blocks filter changes and scroll loads while a request is pending, and bannerShown
 * also marks whether anything has been shown since the last reset.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.Language;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.views.MyTextView;

import app.account.RwHelper;
import app.account.TitleListLoader;
import app.account.TrackActivityPresenter;
import app.adapter.IssueListAdapter;
import app.listener.FlagListener;
import app.listener.ResultsListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleListActivity extends MyActivity implements AbsListView.OnScrollListener,
        ResultsListener, FlagListener {
    private Context context;
    private TitleListActivity activity;

    private String tagKey;
    private String tagType;
    private String contentType;
    private String orderBy;
    private String displayName;

    private CoordinatorLayout rootLayout;

    private GridView gridView;
    private IssueListAdapter titleAdapter;
    /**
     * Accumulates every page since the last filter change. Each filter change or reset replaces it
     * with a new empty list.
     */
    private ArrayList<OfferDetails> titles = new ArrayList<OfferDetails>();
    private LinearLayout loadMoreLayout;
    private CircularProgressView progressView;
    private MyTextView noDataText;
    /**
     * Set by loadTitles and cleared by both reply callbacks. While it is true, every spinner
     * callback and onScroll do nothing.
     */
    private boolean loading = false;
    private TitleListLoader listLoader;
    /**
     * Reset to false by every filter change. Besides limiting the banner ad to the first reply
     * after a reset, it tells onNoResults whether the grid is still empty.
     */
    private boolean bannerShown = false;

    private LinearLayout filterLayout;
    private Spinner priceSpinner;
    private Spinner recencySpinner;
    private Spinner languageSpinner;
    private String priceFilter = null;
    private String languageFilter;
    private RelativeLayout bannerContainer;
    private ArrayList<Language> languages;
    /**
     * Index 0 is always "All Languages" and the loaded names follow it, so spinner positions index
     * straight into this list.
     */
    final ArrayList<String> languageNames = new ArrayList<String>();

    /**
     * Shows only "All Languages" until the loader answers requestLanguages; setupLanguages then
     * appends the real names.
     */
    private void setupLanguageSpinner() {
        languageNames.add("All Languages");
        ArrayAdapter<String> langDataAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, languageNames);
        langDataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(langDataAdapter);
        listLoader.requestLanguages(contentType);
    }

    /**
     * Spinner positions are 0 All, 1 Paid and 2 Free. A price extra of paid or free, in any case,
     * preselects the matching entry.
     */
    private void setupPriceSpinner() {
        final ArrayList<String> prices = new ArrayList<String>();
        prices.add("All");
        prices.add("Paid");
        prices.add("Free");

        ArrayAdapter<String> priceDataAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, prices);
        priceDataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceSpinner.setAdapter(priceDataAdapter);

        if (this.priceFilter != null && !this.priceFilter.isEmpty()) {
            if (this.priceFilter.equalsIgnoreCase("paid")) {
                priceSpinner.setSelection(1);
            } else {
                if (this.priceFilter.equalsIgnoreCase("free")) {
                    priceSpinner.setSelection(2);
                }
            }
        }

        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                if (loading) {
                    return;
                }

                bannerShown = false;
                titles = new ArrayList<OfferDetails>();
                gridView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                listLoader = new TitleListLoader(activity);

                // The label itself, such as "Paid", is sent as the price filter.
                priceFilter = prices.get(pos);
                loadTitles();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }

    /**
     * Position 0 sends "Popular" and position 1 sends "Recent" as the order; the spinner starts at
     * Popular whatever order_by was passed.
     */
    private void setupRecencySpinner() {
        final ArrayList<String> recencies = new ArrayList<String>();
        recencies.add("Popular");
        recencies.add("Recent");

        ArrayAdapter<String> recencyDataAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, recencies);
        recencyDataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recencySpinner.setAdapter(recencyDataAdapter);
        recencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                if (loading) {
                    return;
                }

                bannerShown = false;

                titles = new ArrayList<OfferDetails>();
                gridView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

                listLoader = new TitleListLoader(activity);
                orderBy = recencies.get(pos);
                loadTitles();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Filters are shown for every tag type except collection, character, set and city_title,
     * matched case-insensitively. onCreate guarantees tagType is non-null here.
     */
    private void setupFilters() {
        if (!tagType.equalsIgnoreCase("collection")
                && !tagType.equalsIgnoreCase("character")
                && (!tagType.equalsIgnoreCase("set"))
                && !tagType.equalsIgnoreCase("city_title")) {
            filterLayout.setVisibility(View.VISIBLE);
            setupLanguageSpinner();
            setupPriceSpinner();
            setupRecencySpinner();
        }
    }

    /**
     * Registers the grid scroll listener that drives onScroll paging, and hides the load-more bar
     * and no-data text until a reply arrives.
     */
    private void bindViews() {
        rootLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        gridView = (GridView) findViewById(R.id.gvIssues);
        gridView.setOnScrollListener(activity);
        loadMoreLayout = (LinearLayout) findViewById(R.id.ll_scrollLoading);
        loadMoreLayout.setVisibility(View.GONE);

        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);

        filterLayout = (LinearLayout) findViewById(R.id.llSpinner);
        languageSpinner = (Spinner) findViewById(R.id.spinnerLanguages);
        priceSpinner = (Spinner) findViewById(R.id.spinnerPrice);
        recencySpinner = (Spinner) findViewById(R.id.spinnerRecency);

        configureColumns();
        bannerContainer = (RelativeLayout) findViewById(R.id.rlBannerAd);
    }

    /**
     * Sends the current tag, content type and filter fields. loading must be set before the call
     * so that scroll and spinner events arriving meanwhile are ignored.
     */
    private void loadTitles() {
        loading = true;
        listLoader.requestTitles(tagKey, tagType, contentType, languageFilter,
                orderBy, priceFilter);
    }

    /**
     * Tablets always get three columns. On phones the screen width in pixels is passed to
     * getGridScale, which returns the column count.
     */
    private void configureColumns() {
        DisplayMetrics dm = RwHelper.getDisplayMetrics2(context);

        int columnWidthDp;
        int numColumns;

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            numColumns = 3;
        } else {
            columnWidthDp = dm.widthPixels;
            numColumns = RwHelper.getGridScale(columnWidthDp);
        }

        gridView.setNumColumns(numColumns);
        gridView.invalidate();
    }

    /**
     * The retry uses a new loader and the current filters. It is shown only while nothing is
     * listed, so there is nothing to clear from the grid.
     */
    private void showRetrySnackbar() {
        View.OnClickListener retryClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                listLoader = new TitleListLoader(
                        activity);
                loadTitles();
            }
        };

        Snackbar snackbar = Snackbar
                .make(rootLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", retryClick);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    public void resetLoadState() {
        return;
    }

    /**
     * Logs a tag_view event whose JSON holds the tag key, content type and, when present, the tag
     * type. If building the JSON throws, no event is sent.
     */
    private void trackScreen() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tag_key", tagKey);
            jsonObject.put("content_type", contentType);
            if (tagType != null) {
                jsonObject.put("tag_type", tagType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        TrackActivityPresenter trackActivityPresenter = new TrackActivityPresenter(this);
        trackActivityPresenter.logEvent("tag_view", jsonObject.toString());
    }

    private void logType(String title) {
        String cleanUpTitle = ("Type : " + contentType + " : " + title);
        RwHelper.logScreenView(context, cleanUpTitle);
    }

    @Override
    public void onFlag(Boolean did) {
        Log.d("activity tracked >> ", "tag_view " + did);
    }

    /**
     * Without a display name, the title is the capitalised tag key plus the capitalised,
     * pluralised content type; for example "hindi" and "magazine" give "Hindi Magazines". Both
     * values must be non-empty, because their first characters are read.
     */
    public String buildTitle() {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        } else {
            String title = "";
            if (title.isEmpty()) {
                title = Character.toUpperCase(tagKey.charAt(0))
                        + tagKey.substring(1);
            }
            title += " ";
            title += Character.toUpperCase(contentType.charAt(0))
                    + contentType.substring(1) + "s";
            return title;
        }
    }

    /**
     * The first batch creates the adapter, and later batches pass it the whole accumulated list. A
     * missing network only raises a toast here, because the batch is still shown.
     */
    @Override
    public void onNewResults(ArrayList<OfferDetails> offerDetails) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        loading = false;
        loadMoreLayout.setVisibility(View.GONE);
        if (!bannerShown) {
            bannerShown = true;
            // Runs once per reset, so each filter change asks for the banner ad again.
            showConditionalBannerAd(rootLayout, bannerContainer);
        }
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
        }
        gridView.setVisibility(View.VISIBLE);
        titles.addAll(offerDetails);
        if (titleAdapter == null) {
            titleAdapter = new IssueListAdapter(context, offerDetails,
                    true);
            gridView.setAdapter(titleAdapter);
        } else {
            titleAdapter.setIssues(titles);
            titleAdapter.notifyDataSetChanged();
        }
        String title = "";
        // The screen-view log uses the display name, or the fixed word "language" when there is
        // none.
        if (displayName != null) {
            title += displayName;
        } else {
            title += "language";
        }
        logType(title);
    }

    /**
     * Appends the loaded names after "All Languages". When the tag itself is a language, the entry
     * matching tagKey is preselected, shifted by one for the leading entry. For example, languages
     * English and Hindi with tagKey "hindi" give index 1, so spinner position 2.
     */
    public void setupLanguages(ArrayList<Language> languageList) {
        if (languageList == null || languageList.size() == 0)
            return;

        languages = languageList;
        Boolean isDefault = false;
        int selectedPosition = 0;

        for (int i = 0; i < languages.size(); i++) {
            if (tagType != null && tagType.equalsIgnoreCase("language")) {
                if (tagKey
                        .equalsIgnoreCase(languages.get(i).getName())) {
                    isDefault = true;
                    selectedPosition = i;
                }
            }
            languageNames.add(languages.get(i).getName());
        }

        ArrayAdapter<String> langDataAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, languageNames);
        langDataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(langDataAdapter);
        if (isDefault) {
            languageSpinner.setSelection(selectedPosition + 1);
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int selections = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // The first selection comes from setting up the spinner and is ignored.
                if (loading || selections == 0) {
                    selections += 1;
                    return;
                }
                selections += 1;

                bannerShown = false;

                titles = new ArrayList<OfferDetails>();
                gridView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

                listLoader = new TitleListLoader(activity);
                // For a language tag, the chosen name becomes the tag key itself. The filter is
                // set to "All Languages" only for that entry and is otherwise cleared. Other tag
                // types keep their key and send the chosen name, including "All Languages", as the
                // filter.
                if (tagType.equalsIgnoreCase("language")) {
                    tagKey = languageNames.get(pos);

                    if (languageNames.get(pos).equalsIgnoreCase(
                            "All Languages")) {
                        languageFilter = "All Languages";
                    } else {
                        languageFilter = null;
                    }
                } else {
                    languageFilter = languageNames.get(pos);
                }

                // The title is rebuilt because tagKey may have changed above, which matters when
                // there is no display name.
                getSupportActionBar().setTitle(buildTitle());
                loadTitles();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Character tags force the comic type before validation, so a character tag passes even
     * without a type extra. listLoader must exist before setupFilters, because the language
     * spinner setup calls it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        activity = this;
        setContentView(R.layout.list_title);
        Bundle params = getIntent().getExtras();

        if (params != null) {
            tagKey = params.getString("tag_key");
            tagType = params.getString("tag_type");
            contentType = params.getString("type");
            orderBy = params.getString("order_by");
            displayName = params.getString("tag_display_name");
            priceFilter = params.getString("price");
        }
        // Character tags always list comics, whatever type was passed.
        if("character".equalsIgnoreCase(tagType)){
            contentType = "comic";
        }
        // Any of the three values missing aborts with a toast, because buildTitle and the request
        // need all of them.
        if (tagKey == null || tagType == null || contentType == null) {
            Toast.makeText(context, "Unable to load", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        super.initActivity(buildTitle());
        bindViews();
        listLoader = new TitleListLoader(this);
        setupFilters();
        loadTitles();
        trackScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the next page when fewer than 10 items lie from the first visible one to the end. For
     * example, with 30 items and the first visible at 21, 9 remain and a load starts. It also
     * requires something already listed, no pending request, and the loader's canLoadMore.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (titles != null
                && titles.size() > 0
                && !loading
                && (totalItemCount - firstVisibleItem < 10 && listLoader
                .canLoadMore())) {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadTitles();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView is, int p) {
        return;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMoreResults(ArrayList<OfferDetails> offerDetails) {
        return;
    }

    /**
     * Clears the loading state. If nothing has been shown since the last reset, it shows "No
     * Publications". Without a network, an empty grid gets the retry bar and a filled one just a
     * toast.
     */
    @Override
    public void onNoResults() {
        loading = false;
        loadMoreLayout.setVisibility(View.GONE);
        if (!bannerShown) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("No Publications");
        }
        if (!RwHelper.isNetworkAvailable(context)) {
            if (!bannerShown) {
                showRetrySnackbar();
            } else {
                showToastShort("No Network");
            }
        }
    }
}
