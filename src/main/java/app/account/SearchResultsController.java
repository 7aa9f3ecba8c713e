/*
 * Sends search and keyword-suggestion requests for SearchResultsActivity and parses each response
 * on a background thread. onResponse routes by tag. The suggestion tag goes to RelatedSearchTask,
 * which replaces the suggestions list and shows related searches. Every other tag goes to
 * SearchResultsTask, which parses items and aggregates and reports them. SearchResultsTask passes
 * whatever list the latest RelatedSearchTask stored to onLoadSuccess, and it reads filterType,
 * which search sets, when parsing aggregates.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.parser.ItemListParser;
import app.search.parse.AggregateParser;
import app.search.parse.SuggestionParser;
import com.ralvotor.app.activity.SearchResultsActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;

import java.util.ArrayList;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import org.json.JSONObject;

public class SearchResultsController implements ResponseCallback {
    private final Context context;
    private SearchResultsActivity activity;
    /**
     * Starts empty, so results that arrive before any suggestions report an empty list.
     */
    private ArrayList<String> suggestions = new ArrayList<String>();
    private String filterType;

    public SearchResultsController(SearchResultsActivity activity) {
        this.context = activity;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // Any other tag, including each "search.volley.tag" plus page number, is treated as a
        // search result.
        if (tag.equalsIgnoreCase("related.search.volley.tag")) {
            new RelatedSearchTask(activity).execute(response.toString());
        } else {
            new SearchResultsTask(activity).execute(response.toString());
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        String message = "Failed to load data.Please try later.";
        // NoConnectionError shows "No Network"; every other error, listed below or not, ends with
        // the generic message.
        if (error instanceof NoConnectionError)
            message = "No Network";
        else if (error instanceof TimeoutError
                || error instanceof AuthFailureError
                || error instanceof ServerError
                || error instanceof NetworkError
                || error instanceof ParseError) {
            message = "Failed to load data.Please try later.";
        }
        RwHelper.showToast(context, message);
        activity.onLoadFailed();
    }

    @Override
    public void onCancelled() {
        activity.showLoading();
    }

    private class SearchResultsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Shadows the outer activity field; the outer SearchResultsActivity is reached through
         * SearchResultsController.this.
         */
        private Activity activity;

        public SearchResultsTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            boolean returnValue = false;
            ItemListParser itemParser = new ItemListParser(activity);
            String dataString = voids[0];
            // A malformed body leaves the item parser unfilled, but aggregate parsing and the
            // callback still run.
            try {
                JSONObject json = new JSONObject(dataString);
                itemParser.parseItemsResponse(json);
            } catch (Exception e) {
            }
            AggregateParser aggregateParser = new AggregateParser(activity);
            aggregateParser.parseResponse(voids[0], filterType);
            if (isCancelled()) return null;
            // Called on the background thread.
            SearchResultsController.this.activity.onSearchResults(itemParser, aggregateParser);
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // doInBackground returns false unless cancelled, and a cancelled task skips
            // onPostExecute. So this toast depends only on whether the network is available.
            if (!RwHelper.isNetworkAvailable(activity) && !result)
                RwHelper.showToast(context, "No Network");
            SearchResultsController.this.activity.onLoadSuccess(suggestions);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
        }
    }


    private class RelatedSearchTask extends AsyncTask<String, Void, Boolean> {
        private Activity activity;
        private ArrayList<String> parsed;

        public RelatedSearchTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... searchString) {
            boolean returnValue = false;
            SuggestionParser parser = new SuggestionParser(activity);
            parser.parse(searchString[0]);
            if (isCancelled()) return null;
            // The shared list is replaced on the main thread in onPostExecute. The result is true
            // only when at least one suggestion came back.
            parsed = parser.getSuggestions();
            if (parsed == null)
                parsed = new ArrayList<String>();
            if (parsed.size() > 0)
                returnValue = true;
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // result is true only when suggestions came back, so the toast needs both an empty
            // result and no network.
            if (!RwHelper.isNetworkAvailable(activity) && !result)
                RwHelper.showToast(context, "No Network");
            suggestions = parsed;
            SearchResultsController.this.activity.showRelatedSearches(suggestions);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
        }
    }

    public void search(int page, String url, String type) {
        // Kept for SearchResultsTask's aggregate parsing of this response. The page number only
        // extends the tag, and onResponse checks the tag only against the suggestion tag.
        this.filterType = type;
        ApiClient client = new ApiClient(context, this);
        client.requestWithSession(url, true,
                "search.volley.tag" + page);
    }

    public void requestSuggestions(String query) {
        // The query is appended without URL encoding.
        String url = "https://api.magstand.example/v1/suggest/keyword/query/" + query;
        ApiClient client = new ApiClient(context, this);
        client.requestWithSession(url, true,
                "related.search.volley.tag");
    }
}
