/*
 * Builds an advanced-search URL from the filters selected in SearchFilterAdapter, requests it, and
 * turns a successful response into aggregate data for SearchFilterActivity. search records the
 * page and calls buildSearchUrl, which also sets typesFilter. A response under "search.volley.tag"
 * is kept in searchResult, and SearchTask parses it with that typesFilter. The task hands the
 * parser to the activity from the background thread, then shows the menu for the stored page on
 * the main thread. A non-true status, a JSON error or a network error ends in showLoadError.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;

import app.adapter.SearchFilterAdapter;
import app.search.parse.AggregateParser;
import com.ralvotor.app.activity.SearchFilterActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import com.android.volley.VolleyError;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilterController implements ResponseCallback {
    private final Context context;
    private JSONObject searchResult;
    /**
     * Page given to search, passed back to showMenu once parsing ends.
     */
    private int pageIndex = 1;
    private SearchFilterActivity activity;
    /**
     * Comma-joined "types" values from the last buildSearchUrl call, or null when no types filter
     * was selected; SearchTask reads it.
     */
    private String typesFilter;

    public SearchFilterController(SearchFilterActivity activity) {
        this.context = activity;
        this.activity = activity;

    }

    /**
     * Joins with commas and drops the trailing one: ["en", "fr"] gives "en,fr", and an empty list
     * gives "".
     */
    private String joinList(ArrayList<String> arrayList) {
        StringBuilder builder = new StringBuilder();
        for (String s : arrayList) {
            builder.append(s).append(",");
        }
        String resultString = "";
        int len = builder.length();
        if (len > 0) {
            resultString += builder.substring(0, len - 1);
        }
        return resultString;
    }

    private void loadResults() {
        if (searchResult == null) {
            activity.showLoadError();
            return;
        }
        new SearchTask().execute();
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // Responses under any other tag are ignored; the tag comparison is case-insensitive.
        if (tag.equalsIgnoreCase("search.volley.tag")) {
            try {
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    searchResult = response;
                    loadResults();
                } else {
                    activity.showLoadError();
                }
            } catch (JSONException e) {
                activity.showLoadError();
            }
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        activity.showLoadError();
    }

    @Override
    public void onCancelled() {
        activity.showLoading();
    }

    private class SearchTask extends AsyncTask<Void, Void, Boolean> {
        public SearchTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean returnValue = false;
            AggregateParser parser = new AggregateParser(activity);
            parser.parseResponse(searchResult.toString(), typesFilter);
            // A cancelled task returns before touching the activity, and AsyncTask then skips
            // onPostExecute.
            if (isCancelled()) return null;
            // This runs on the background thread, not the main thread.
            activity.setAggregateData(parser);
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            activity.showMenu(pageIndex);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
        }
    }

    public String buildSearchUrl(String searchQuery) {
        String searchString = "";
        // LinkedHashMap iterates in insertion order, so the path segments follow the order in
        // which filters were added. Keys other than the seven checked below add nothing.
        LinkedHashMap<String, ArrayList<String>> filterList = SearchFilterAdapter.selectedFilters;
        Set<String> keys = filterList.keySet();
        searchString = "https://api.magstand.example/v2/advsearch/global/query/" + searchQuery;
        // Reset here so a types value from an earlier search doesn't carry over.
        typesFilter = null;
        for (String key : keys) {
            ArrayList<String> values = filterList.get(key);
            String valueString = joinList(values);
            if (key.equals("types")) {
                typesFilter = valueString;
                searchString += "/types/" + valueString;
            }
            if (key.equals("categories"))
                searchString += "/categories/" + valueString;
            if (key.equals("languages"))
                searchString += "/languages/" + valueString;
            if (key.equals("characters"))
                searchString += "/characters/" + valueString;
            if (key.equals("sets"))
                searchString += "/sets/" + valueString;
            if (key.equals("price_range"))
                searchString += "/price_range/" + valueString;
            // Only publisher values are URL-encoded; the query and all other values are appended
            // as given. If encoding throws, the raw value is appended.
            if (key.equals("publishers")) {
                try {
                    valueString = URLEncoder.encode(valueString, "utf-8");
                } catch (UnsupportedEncodingException e) {

                }
                searchString += "/publishers/" + valueString;
            }
        }
        // Example: query "cats" with types [magazine] added before languages [en, fr] appends
        // /types/magazine/languages/en,fr after the query, then this fixed suffix.
        searchString += "/aggregate/yes";
        return searchString;
    }

    public void search(int pageNo, String searchQuery) {
        pageIndex = pageNo;
        String url = buildSearchUrl(searchQuery);
        ApiClient client = new ApiClient(context, this);
        client.requestWithSession(url, true,
                "search.volley.tag");
    }
}
