/*
 * Shows paged search results for a query taken from a search intent. It builds a path-style URL
 * from the query, filters, sort order and page, and sends it through SearchResultsController.
 * onSearchResults appends items and stores the filter facets; onLoadSuccess or onLoadFailed then
 * clear the loading flag, replay a pending page-1 request, and switch between the list, the
 * spinner and the empty state. Scrolling near the end asks for the next page, while sort choices,
 * the filter screen's result and related-search taps reset paging to page 1. The static fields are
 * shared across instances, and filter selections live in SearchFilterAdapter's static map.
 */
package com.ralvotor.app.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.SearchAggregate;
import com.ralvotor.app.core.ConfigSections.AdSlots;
import com.ralvotor.app.views.MyTextView;

import app.account.RwHelper;
import app.account.SearchResultsController;
import app.account.SearchSuggestHelper;
import app.account.TrackActivityPresenter;
import app.adapter.SearchFilterAdapter;
import app.adapter.SearchIssueAdapter;
import app.listener.FlagListener;
import app.parser.ItemListParser;
import app.search.parse.AggregateParser;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * draws the search result section
 */
public class SearchResultsActivity extends MyActivity implements
        AbsListView.OnScrollListener, FlagListener {
    /**
     * Set to the newest instance in onCreate. onDestroy compares against it to decide whether the
     * shared filter map may be cleared, and helpers use it as their context.
     */
    private static Context appContext;
    /**
     * Outlives the instance, so a later search opened without a "type" extra reuses the last type.
     * onBackPressed clears it.
     */
    private static String lastSearchType;
    private SearchResultsActivity activity;
    private MyTextView noDataText;
    private ListView titleListView;
    private LinearLayout loadingContainer, searchOptionsContainer;
    private HorizontalScrollView relatedScroll;
    private LinearLayout relatedContainer;
    /**
     * Raw, unencoded text of the current query. encodeQuery copies query here before encoding it,
     * and the Retry action and the search menu use this copy.
     */
    private String lastQuery;
    /**
     * Static, so it is shared by every instance. It blocks overlapping requests in loadResults()
     * and is cleared by onCreate(), onLoadSuccess() or onLoadFailed().
     */
    public static boolean isLoading;
    /**
     * Set when a new search, sort or filter asks for page 1 while a load is in flight. That load's
     * result is then dropped and page 1 is loaded.
     */
    private boolean reloadPending;
    private SearchIssueAdapter resultsAdapter;
    private View sortOptionsView;
    private String typeFilter, categoryFilter, languageFilter, setFilter,
            characterFilter, priceRangeFilter;
    private String publisherFilter = null;
    private String sortBy = "rel";
    private String trackingPrefix = "search_";
    /**
     * Pages accumulate in this list, and the adapter is built on it in onCreate. showLoading
     * clears it when page 1 is loading.
     */
    public ArrayList<OfferDetails> results = new ArrayList<OfferDetails>();
    /**
     * Static page number. buildSearchUrl increments it for every page after the first, and a
     * failed later page decrements it again. Example: after page 1 succeeds, the next scroll load
     * calls search(1, ".../page/2/...") because the argument is read before the increment.
     */
    public static int pageCounter = 1;
    /**
     * Used as a flag: 1 means the next load is page 1, so the URL has no /page segment,
     * showLoading clears old results and a failure shows the empty state. onLoadSuccess sets it to
     * 0.
     */
    private int isFirstPage = 1;
    /**
     * hasMoreResults turns false when a page comes back empty. That stops onScroll from paging
     * further and stops onLoadSuccess from refreshing the adapter.
     */
    private Boolean reloadOnTouch = false,
            hasMoreResults = true;
    /**
     * Filter facets from the latest response, keyed by facet name. The filter screen receives them
     * as JSON, and the next map holds a title for each key.
     */
    private LinkedHashMap<String, ArrayList<SearchAggregate>> filterAggregates = new LinkedHashMap<String, ArrayList<SearchAggregate>>();
    private LinkedHashMap<String, String> filterAggregateMenus = new LinkedHashMap<String, String>();
    /**
     * Ad slots for the search section from AppConfig; it stays null when that section is absent.
     */
    private AdSlots adConfig;
    /**
     * Holds the URL-encoded form once encodeQuery has run, and that form is what goes into the URL
     * and the analytics tags.
     */
    private String query;
    private SearchSuggestHelper searchMenuHelper;
    private RelativeLayout contentContainer, bannerAdContainer;
    private CoordinatorLayout coordinatorLayout;
    private CircularProgressView progressView;
    private AlertDialog sortDialog;
    /**
     * Created in onCreate before the first loadResults, which relies on it.
     */
    private SearchResultsController searchApi;

    /**
     * Only an ACTION_SEARCH intent sets the query. With any other action, query stays null and
     * onCreate finishes the screen. The raw query is saved for suggestions.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            lastQuery = query;
            searchMenuHelper.saveQuery(query);
        }
    }

    /**
     * Hides both the spinner and the list, then names the type if one is filtered. For example,
     * typeFilter "book" gives "No books found". A Retry snackbar follows.
     */
    private void showNoResults() {
        progressView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);

        if (typeFilter != null) {
            noDataText.setText("No " + typeFilter + "s found");
        } else {
            noDataText.setText("No result found");
        }

        noDataText.setVisibility(View.VISIBLE);

        showRetrySnackbar();
    }

    /**
     * query must still be raw text when this runs, e.g. "harry potter" becomes "harry+potter". A
     * second call would encode the encoded value again, turning "+" into "%2B".
     */
    private void encodeQuery() {
        try {
            lastQuery = query;
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Reads sortOptionsView, so showSortDialog must inflate it first, as onClick does. All five
     * options are reset to normal, then the option matching sortBy is made bold; an unknown code
     * falls back to the popular option.
     */
    private void highlightSortOption() {
        if (sortBy == null) {
            return;
        }
        TextView relevancyView = (TextView) sortOptionsView.findViewById(R.id.tv_relevancy);
        relevancyView.setTypeface(relevancyView.getTypeface(), Typeface.NORMAL);
        TextView popularView = (TextView) sortOptionsView.findViewById(R.id.tv_popular);
        popularView.setTypeface(popularView.getTypeface(), Typeface.NORMAL);
        TextView recentView = (TextView) sortOptionsView.findViewById(R.id.tv_recent);
        recentView.setTypeface(recentView.getTypeface(), Typeface.NORMAL);
        TextView l2hView = (TextView) sortOptionsView.findViewById(R.id.tv_price_l2h);
        l2hView.setTypeface(l2hView.getTypeface(), Typeface.NORMAL);
        TextView h2lView = (TextView) sortOptionsView.findViewById(R.id.tv_price_h2l);
        h2lView.setTypeface(h2lView.getTypeface(), Typeface.NORMAL);

        int viewIdToSet = R.id.tv_relevancy;
        if (sortBy.equals("popularity")) viewIdToSet = R.id.tv_popular;
        else if (sortBy.equals("created")) viewIdToSet = R.id.tv_recent;
        else if (sortBy.equals("price-l2h")) viewIdToSet = R.id.tv_price_l2h;
        else if (sortBy.equals("price-h2l")) viewIdToSet = R.id.tv_price_h2l;
        else if (sortBy.equals("rel")) viewIdToSet = R.id.tv_relevancy;
        else viewIdToSet = R.id.tv_popular;

        TextView highlightableView = (TextView) sortOptionsView.findViewById(viewIdToSet);
        highlightableView.setTypeface(highlightableView.getTypeface(), Typeface.BOLD);
    }

    /**
     * Re-applies size, gravity and layout params on every call. The label is split over two lines,
     * e.g. "SORT BY \nPopularity".
     */
    private void setSortLabel(String v) {
        TextView sort = (MyTextView) findViewById(R.id.tv_sort);
        sort.setTextSize(16);
        sort.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(10, 0, 0, 0);
        sort.setLayoutParams(layoutParams);
        sort.setText("SORT BY \n" + v);
    }

    /**
     * Stores the type as a one-element list under "types" in the static filter map shared with
     * SearchFilterAdapter.
     */
    private void saveTypeFilter() {
        ArrayList<String> types = new ArrayList<String>();
        types.add(typeFilter);
        SearchFilterAdapter.selectedFilters.put("types", types);
    }

    /**
     * The message depends on network state, and the snackbar stays until acted on. Retry swaps the
     * empty text for the spinner and starts the search again from page 1.
     */
    private void showRetrySnackbar() {
        String message;
        if (!RwHelper.isNetworkAvailable(appContext)) {
            message = "No Network";
        } else {
            message = "No records found";
        }
        View.OnClickListener reloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                // searchFor() encodes its argument, so pass the plain query
                searchFor(lastQuery);
            }
        };
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", reloadListener);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Both maps are replaced on every response. Only the seven listed keys are kept, in that fixed
     * order, and missing keys are skipped. A null aggregates map leaves both maps empty, and each
     * title is looked up under the same key.
     */
    private void storeFilters(LinkedHashMap<String, ArrayList<SearchAggregate>> aggregates, LinkedHashMap<String, String> aggregateTitles) {
        filterAggregates = new LinkedHashMap<String, ArrayList<SearchAggregate>>();
        filterAggregateMenus = new LinkedHashMap<String, String>();
        String[] allowedIndices = new String[]{"types", "price_range", "languages", "categories", "characters", "sets", "publishers"};
        for (int i = 0; i < allowedIndices.length; i++) {
            String key = allowedIndices[i];
            if (aggregates == null || aggregates.get(key) == null) {
                continue;
            }
            filterAggregates.put(key, aggregates.get(key));
            filterAggregateMenus.put(key, aggregateTitles.get(key));
        }
    }

    /**
     * Skips an empty query. The event name is "search_" plus the type or "all", e.g.
     * "search_book", and the extras are JSON holding the encoded query. onFlag logs the same
     * prefix.
     */
    private void trackSearch() {
        if (query == null || query.isEmpty()) return;
        trackingPrefix = "search_" + ((typeFilter != null && !typeFilter.isEmpty()) ? typeFilter : "all");
        JSONObject extras = new JSONObject();
        try {
            extras.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new TrackActivityPresenter(SearchResultsActivity.this)
                .logEvent(trackingPrefix, extras.toString());
    }

    /**
     * Looks up the views used everywhere else, so it must run after setContentView and before any
     * of these fields are touched.
     */
    private void setupDrawer() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        contentContainer = (RelativeLayout) findViewById(R.id.rl_content_container);
        titleListView = (ListView) findViewById(R.id.lv_titleList);
        loadingContainer = (LinearLayout) findViewById(R.id.ll_scrollLoading);
        searchOptionsContainer = (LinearLayout) findViewById(R.id.searchoption);
        relatedScroll = (HorizontalScrollView) findViewById(R.id.hsv_related);
        relatedContainer = (LinearLayout) findViewById(R.id.rl_related);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        bannerAdContainer = (RelativeLayout) findViewById(R.id.rlBannerAd);
    }

    /**
     * While a load is in flight, only a page-1 request is remembered for replay; a later-page
     * request made meanwhile is dropped. Otherwise the flag is set and the request is sent,
     * followed by two analytics events.
     */
    private void loadResults() {
        if (isLoading) {
            reloadPending = isFirstPage == 1;
            return;
        }
        isLoading = true;
        // the page number is read before buildSearchUrl() advances it
        searchApi.search(pageCounter, buildSearchUrl(), typeFilter);
        Bundle params = new Bundle();
        params.putString("search_term", query);
        RwHelper.logEventWithBundle(SearchResultsActivity.this, "search", params);
        trackSearch();
    }

    private void recordRecentQuery() {
        searchApi.requestSuggestions(query);
    }

    /**
     * Advances pageCounter as a side effect whenever isFirstPage is 0, so it must be called
     * exactly once per request. Segments always come in this fixed order. The query is already
     * encoded, the publisher is encoded here, and the other filter values go in as they are.
     */
    public String buildSearchUrl() {
        // Example: query "cats", page 1, type "book", sort "rel" gives
        // ".../query/cats/types/book/sort_by/rel/aggregate/yes".
        String finalURL = "https://api.bookstore.example/v2/advsearch/global/query/" + query;
        if (isFirstPage != 1) {
            pageCounter++;
            finalURL += "/page/" + pageCounter;
        }
        if (typeFilter != null) {
            finalURL += "/types/" + typeFilter;
        }
        if (categoryFilter != null) {
            finalURL += "/categories/" + categoryFilter;
        }
        if (languageFilter != null) {
            finalURL += "/languages/" + languageFilter;
        }
        if (characterFilter != null) {
            finalURL += "/characters/" + characterFilter;
        }
        if (setFilter != null) {
            finalURL += "/sets/" + setFilter;
        }

        if (priceRangeFilter != null) {
            finalURL += "/price_range/" + priceRangeFilter;
        }
        if (publisherFilter != null) {
            // If encoding fails, a notice is shown and the raw publisher value is used.
            String encodedPublisher = publisherFilter;
            try {
                encodedPublisher = URLEncoder.encode(publisherFilter, "utf-8");
            } catch (UnsupportedEncodingException e) {
                RwHelper.stubNotice(appContext, e.toString());
            }
            finalURL += "/publishers/" + encodedPublisher;
        }
        if (sortBy != null) {
            finalURL += "/sort_by/" + sortBy;
        }
        finalURL += "/aggregate/yes";
        return finalURL;
    }

    /**
     * A page with no items marks the end of paging. Facets are replaced from every page's
     * response, not just the first.
     */
    public void onSearchResults(ItemListParser items, AggregateParser aggregateParser) {
        ArrayList<OfferDetails> listOfferDetails = items.getItems();
        if (listOfferDetails != null && listOfferDetails.size() > 0) {
            hasMoreResults = true;
            results.addAll(listOfferDetails);
        } else {
            hasMoreResults = false;
        }
        storeFilters(aggregateParser.getAggregates(), aggregateParser.getAggregateTitles());
    }

    /**
     * Only a failure on the first page replaces the screen with the empty state. A failure on a
     * later page hides the footer loader and takes the page number back, so the next scroll asks
     * for that page again.
     */
    public void onLoadFailed() {
        // The flag is cleared before the replay, otherwise the replayed loadResults would return
        // at once.
        isLoading = false;
        loadingContainer.setVisibility(View.GONE);
        if (reloadPending) {
            reloadPending = false;
            loadResults();
            return;
        }
        if (isFirstPage == 1) {
            showNoResults();
        } else {
            pageCounter--;
        }
    }

    /**
     * Acts only for page 1: it shows the spinner, hides the list and empties the accumulated
     * results so a new search starts clean. For later pages onScroll's footer loader is the
     * indicator.
     */
    public void showLoading() {
        if (isFirstPage == 1) {
            progressView.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            if (results != null) {
                results.clear();
            }
        }
    }

    /**
     * pStarters only decides whether the related strip is shown; its contents come from
     * showRelatedSearches.
     */
    public void onLoadSuccess(ArrayList<String> pStarters) {
        isLoading = false;
        // A pending page-1 request is replayed before any view changes, so this load's outcome is
        // not drawn.
        if (reloadPending) {
            reloadPending = false;
            loadResults();
            return;
        }
        progressView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        // An empty first page shows the empty state. An empty later page only stops paging and
        // keeps the list as it is.
        if (results == null || results.size() == 0) {
            hasMoreResults = false;
            if (isFirstPage == 1) {
                showNoResults();
                return;
            }
        }
        // The bottom banner is tried only on the first page, and only when that slot has count 1
        // and type "ad_manager".
        if (isFirstPage == 1
                && adConfig != null
                && adConfig.getBottom() != null) {
            if (adConfig.getBottom().getCount() == 1
                    && adConfig.getBottom().getAdType().equals("ad_manager"))
                showCoordinatorBannerAd(coordinatorLayout, bannerAdContainer,
                        adConfig.getBottom().getAdUnitId(), adConfig.getBottom().getSize());
        }
        // From here on, loads count as later pages: buildSearchUrl adds /page and failures step
        // pageCounter back.
        isFirstPage = 0;
        if (pStarters != null && pStarters.size() > 0) {
            relatedScroll.setVisibility(View.VISIBLE);
        }
        if (hasMoreResults) {
            resultsAdapter.setPublications(results);
            resultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFlag(Boolean state) {
        Log.d("activity tracked >> ", trackingPrefix + " " + state);
    }

    /**
     * Rebuilds the strip from scratch: the old views are removed, and an empty list leaves it
     * empty. Otherwise a header is added, then one bordered chip per term. Tapping a chip starts a
     * new search for that term.
     */
    public void showRelatedSearches(ArrayList<String> searchTerms) {
        relatedContainer.removeAllViews();
        if (searchTerms.size() <= 0) {
            return;
        }
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        TextView header = new MyTextView(activity);
        header.setText("Related Search : ");
        header.setTextSize(16);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setTypeface(font);
        relatedContainer.addView(header);
        for (int i = 0; i < searchTerms.size(); i++) {
            TextView term = new TextView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
            params.setMargins(10, 0, 10, 0);
            term.setLayoutParams(params);
            term.setText(searchTerms.get(i));
            term.setTextColor(getResources().getColor(R.color.colorPrimary));
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xFFFFFFFF);
            gd.setCornerRadius(5);
            gd.setStroke(1, 0xFFFF5722);
            term.setBackgroundDrawable(gd);
            term.setTextSize(14);
            term.setPadding(15, 0, 15, 0);
            term.setGravity(Gravity.CENTER_VERTICAL);
            // Final copy so each click listener keeps its own term.
            final String termStr = searchTerms.get(i);
            term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchFor(termStr);
                }
            });
            relatedContainer.addView(term);
        }
    }

    /**
     * Expects raw text. It resets paging, encodes, requests suggestions and loads page 1, keeping
     * the current filters and sort. The GA tag carries the encoded query.
     */
    public void searchFor(String q) {
        query = q;
        super.initActivity(query);
        isFirstPage = 1;
        pageCounter = 1;
        encodeQuery();
        recordRecentQuery();
        loadResults();
        String tag = "search-related:" + (typeFilter == null ? "all" : typeFilter) + ":" + query;
        RwHelper.logGaEvent(appContext, tag, "clicked", "SearchResultsActivity", 0);
    }

    /**
     * Builds a fresh dialog each time and dismisses the previous one. sortOptionsView is replaced,
     * so highlightSortOption works on the new view.
     */
    public void showSortDialog() {
        if (sortDialog != null) sortDialog.dismiss();
        sortDialog = new AlertDialog.Builder(activity).create();
        sortOptionsView = getLayoutInflater().inflate(R.layout.search_sort_options, null);
        sortDialog.setView(sortOptionsView);
        sortDialog.show();
    }

    /**
     * Tag is "search:" plus the type or "all", then the query, e.g. "search:all:cats". onCreate
     * calls it before encodeQuery, so the tag holds the raw query.
     */
    public void trackScreen() {
        String screenTag = typeFilter == null ? "search:" + "all" : "search:" + typeFilter;
        screenTag += ":" + query;
        RwHelper.logScreenView(appContext, screenTag);
    }

    /**
     * Acts only on request code 1 with RESULT_OK. All seven filters are cleared first, then each
     * extra that is present is taken, so a filter the user removed ends up null. onClick already
     * reset paging before opening the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || requestCode != 1) return;
        publisherFilter = null;
        typeFilter = null;
        priceRangeFilter = null;
        characterFilter = null;
        setFilter = null;
        languageFilter = null;
        categoryFilter = null;
        if (data.hasExtra("categories")) {
            categoryFilter = data.getExtras().getString("categories");
        }
        if (data.hasExtra("languages")) {
            languageFilter = data.getExtras().getString("languages");
        }
        if (data.hasExtra("sets")) {
            setFilter = data.getExtras().getString("sets");
        }
        if (data.hasExtra("characters")) {
            characterFilter = data.getExtras().getString("characters");
        }
        if (data.hasExtra("others")) {
            String types = data.getExtras().getString("others");
        }
        if (data.hasExtra("price_range")) {
            priceRangeFilter = data.getExtras().getString("price_range");
        }
        if (data.hasExtra("types")) {
            typeFilter = data.getExtras().getString("types");
        }
        if (data.hasExtra("publishers")) {
            publisherFilter = data.getExtras().getString("publishers");
        }
        // Loads page 1 with the new filters.
        loadResults();
    }

    /**
     * Forgets the remembered type, so the next search screen opens unfiltered unless its intent
     * names a type.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        lastSearchType = null;
    }

    /**
     * The filter button sends both facet maps as JSON and resets to page 1 before launching, so
     * the reload that follows asks for page 1.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ll_filter) {
            Intent startIntent = new Intent(activity, SearchFilterActivity.class);
            Gson serializer = new Gson();
            String filterList = serializer.toJson(filterAggregates);
            String filterMenuList = serializer.toJson(filterAggregateMenus);
            startIntent.putExtra("listsearchAggregatehashmap", filterList);
            startIntent.putExtra("listsearchAggregatehashmap_menu", filterMenuList);
            startIntent.putExtra("search_query", query);
            isFirstPage = 1;
            pageCounter = 1;
            startActivityForResult(startIntent, 1);
        } else if (view.getId() == R.id.ll_sort) {
            showSortDialog();
            highlightSortOption();
        } else if (view.getId() == R.id.ll_relevancy) {
            sortBy = "rel";
            setSortLabel("Relevancy");
            isFirstPage = 1;
            pageCounter = 1;
            sortDialog.hide();
            loadResults();
        } else if (view.getId() == R.id.ll_popular) {
            sortBy = "popularity";
            setSortLabel("Popularity");
            isFirstPage = 1;
            pageCounter = 1;
            sortDialog.hide();
            loadResults();
        } else if (view.getId() == R.id.ll_recent) {
            sortBy = "created";
            setSortLabel("Recently Published");
            isFirstPage = 1;
            pageCounter = 1;
            sortDialog.hide();
            loadResults();
        } else if (view.getId() == R.id.ll_price_l2h) {
            sortBy = "price-l2h";
            setSortLabel("Price - Low to High");
            isFirstPage = 1;
            pageCounter = 1;
            sortDialog.hide();
            loadResults();
        } else if (view.getId() == R.id.ll_price_h2l) {
            sortBy = "price-h2l";
            setSortLabel("Price - High to Low");
            isFirstPage = 1;
            pageCounter = 1;
            sortDialog.hide();
            loadResults();
        }
    }

    /**
     * Redraws the list rows after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Order matters: views are found before the intent is read; the type comes from the extra or
     * the remembered type; the screen exits early without a query. The adapter, scroll listener
     * and controller are set up before encodeQuery and the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        if (AppConfig.getInstance().getSections() != null && AppConfig.getInstance().getSections().getSearch() != null) {
            adConfig = AppConfig.getInstance().getSections().getSearch();
        }
        appContext = this;
        activity = this;
        setupDrawer();
        searchMenuHelper = new SearchSuggestHelper(activity);
        handleSearchIntent(getIntent());
        // Resets statics that an earlier instance may have left set, including a stuck isLoading.
        pageCounter = 1;
        isLoading = false;
        typeFilter = getIntent().getStringExtra("type");
        if (typeFilter != null) {
            lastSearchType = typeFilter;
            saveTypeFilter();
        } else if (lastSearchType != null) {
            typeFilter = lastSearchType;
            saveTypeFilter();
        }

        if (query == null) {
            RwHelper.showToast(appContext, "Unable to load search results");
            finish();
            return;
        }
        lastQuery = query;
        super.initActivity(query);
        trackScreen();
        setSortLabel("Relevancy");
        resultsAdapter = new SearchIssueAdapter(activity, results);
        titleListView.setAdapter(resultsAdapter);
        titleListView.setOnScrollListener(activity);
        searchApi = new SearchResultsController(activity);
        encodeQuery();
        recordRecentQuery();
        loadResults();

        // Returns false so the touch still reaches the views inside. When reloadOnTouch is set,
        // the screen restarts with the current type.
        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (reloadOnTouch) {
                    Intent selfIntent = getIntent();
                    selfIntent.putExtra("type", typeFilter);
                    finish();
                    startActivity(selfIntent);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu);
        // Gets the raw query to show in the search field.
        searchMenuHelper.attachToMenu(menu, lastQuery);
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismissing first avoids leaking the dialog's window when the activity goes away.
        if (sortDialog != null) sortDialog.dismiss();
        super.onDestroy();
        // The shared filter selections are static, so they are cleared when this screen is
        // destroyed, unless a newer instance is still alive.
        if (appContext == this || ((SearchResultsActivity) appContext).isDestroyed()) {
            SearchFilterAdapter.selectedFilters.clear();
        }
    }

    /**
     * A new search intent restarts the screen rather than updating it in place, so onCreate reads
     * the new query.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    /**
     * Loads more when over 12 results are held, no load is running, fewer than 10 items remain
     * past the first visible one and more pages exist. Example: 20 items with first visible 12
     * gives 8 < 10, so it loads.
     */
    @Override
    public void onScroll(AbsListView view, int fvItem, int vVisIt, int tItem) {
        if (results.size() > 12 && !isLoading && (tItem - fvItem) < 10
                && hasMoreResults) {
            loadingContainer.setVisibility(View.VISIBLE);
            String tag = "search:" + (typeFilter == null ? "all" : typeFilter) + ":" + query + ":" + pageCounter;
            RwHelper.logGaEvent(appContext, tag, "load", "SearchResultsActivity", 0);
            loadResults();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }
}
