/*
 * Builds title, publisher, preference and language endpoints, sends each through ApiClient under a
 * tag string, and routes each JSON reply by that tag. A successful title or language reply is
 * parsed by an AsyncTask, and its onPostExecute calls back into the activity. Depending on the
 * tag, the activity is cast to ResultsListener, TitleListActivity or HomeActivity, so it must be
 * that type. Page-based requests share the nextPage counter, while record-based ones take their
 * offset from the caller. Preference replies are gathered in prefTitles until prefCount keys
 * exist, then handed to HomeActivity as one batch.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.TitleListActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.Language;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.SortableEntry;

import app.listener.ResultsListener;
import app.parser.ItemListParser;
import app.parser.LanguageParser;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads TitleList for either All or Selected Category
 */

public class TitleListLoader implements ResponseCallback {

    private final Context appContext;
    /**
     * Preference lists keyed 1 or 2, taken from the pref_ tag. Only the HomeActivity constructor
     * creates this map, so with the other constructor every preference branch finds null and
     * stores nothing. It is set back to null once the batch is delivered.
     */
    Map<Integer, ArrayList<OfferDetails>> prefTitles;
    private Activity activity;
    /**
     * Our request services
     */
    private final ApiClient requestHelper;
    /**
     * Paging
     */
    private int nextPage = 1;
    /**
     * Volley responses -> JSONObject
     */
    private JSONObject titlesJson;
    private JSONObject languagesJson;
    /**
     * Parsed arrays
     */
    private ArrayList<OfferDetails> titles;
    /**
     * Number of preference keys that must be present before the batch is delivered. It stays zero
     * unless the HomeActivity constructor sets it.
     */
    private int prefCount = 0;
    /**
     * Cleared when a title or preference reply carries error code 1102. No method here sets it
     * back to true, so it stays false for the life of this loader.
     */
    private boolean canLoadMore = true;
    /**
     * Makes TitleLoadTask call onMoreResults when true and onNewResults when false. It is read
     * when the result is delivered, so a request sent before an earlier reply is parsed decides
     * how that earlier reply is delivered.
     */
    private boolean showingUserTitles;

    /**
     * Used by list screens; prefTitles stays null, so preference replies are ignored.
     */
    public TitleListLoader(Activity activity) {
        this.appContext = activity;
        this.activity = activity;
        requestHelper = new ApiClient(activity, this);
        nextPage = 1;

    }

    /**
     * Used by the home screen to collect prefCount preference lists into one batch.
     */
    public TitleListLoader(HomeActivity activity, int prefCount) {
        this.appContext = activity;
        this.activity = activity;
        requestHelper = new ApiClient(activity, this);
        nextPage = 1;
        // Synchronized because entries are put on the main thread in onResponse and onError, and
        // on a worker thread in PreferenceLoadTask.doInBackground.
        this.prefTitles = Collections.synchronizedMap(new HashMap<Integer, ArrayList<OfferDetails>>());
        this.prefCount = prefCount;
    }


    /**
     * =================================================================================================
     * Volley Calls
     * =================================================================================================
     */

    /**
     * Send the request to the server for a single publisher's user titles
     *
     * @param publisherId publisher's id
     */
    public void requestUserPublisherTitles(String publisherId, int lastRecord) {
        // Record-based request: paging comes from lastRecord, so nextPage is left unchanged.
        showingUserTitles = false;
        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v2/content/userpublishertitles/publisher_id/" + publisherId + "/record/" + lastRecord;
        requestHelper.requestWithSession(endpoint, true, "load.publisher.titles.volley.tag");
    }

    /**
     * Send the request to the server for a single category
     *
     * @param categoryId category's id
     */
    public void requestTitles(String categoryId, String filter, String type, String language, String duration, String price) {

        // Build endpoint
        String endpoint;

        // Check if the tag type is city_title
        if (filter != null && !filter.equalsIgnoreCase("null") && filter.equalsIgnoreCase("city_title")) {
            // A city filter uses only the location path. Type, language, price and order are
            // skipped, and only the page segment is appended.
            endpoint = "https://api.digitalkiosk.example/v2/content/titlesbylocation/location/" + categoryId;
        } else {
            // Every check here treats the literal text "null" like a missing value. A language
            // filter with All Languages switches to the browse endpoint, which carries no tag key.
            if (filter != null && !filter.equalsIgnoreCase("null") && filter.equalsIgnoreCase("language")
                    && language != null && !language.equalsIgnoreCase("null") && language.equalsIgnoreCase("All Languages")){
                endpoint = "https://api.digitalkiosk.example/v2/content/browse";
            } else {
                // Example: categoryId 12, filter genre, type magazine, language English, duration
                // latest and price all give
                // .../tag_key/12/tag_type/genre/type/magazine/language/english/order_by/latest/page/1
                // on the first call. Price all adds no segment.
                endpoint = "https://api.digitalkiosk.example/v2/tag/gettitlesbytag/tag_key/" + categoryId;
                if (filter != null && !filter.equalsIgnoreCase("null")) {
                    endpoint += "/tag_type/" + filter;
                }
            }
            // Type is always appended. The language, price and order segments that follow are
            // optional and lowercased.
            endpoint += "/type/" + type;
            if (language != null && !language.equalsIgnoreCase("null") && !language.equalsIgnoreCase("All Languages")) {
                endpoint += "/language/" + language.toLowerCase();
            }
            if (price != null && !price.equalsIgnoreCase("null") && !price.equalsIgnoreCase("all")) {
                endpoint += "/price/" + price.toLowerCase();
            }
            if (duration != null && !duration.equalsIgnoreCase("null")) {
                endpoint += "/order_by/" + duration.toLowerCase();
            }
        }
        // Post-increment: the first call sends page 1 and leaves nextPage at 2.
        // requestPublisherTitles and requestPublisherTagTitles advance the same counter.
        endpoint += "/page/" + nextPage++;

        showingUserTitles = false;
        requestHelper.requestWithSession(endpoint, true, "load.titles.volley.tag");
    }

    /**
     * Marks results as additional, so TitleLoadTask delivers them through onMoreResults. The
     * request shares the plain titles tag, so its reply goes through the same branch as
     * requestTitles.
     */
    public void requestUserTitlesByTag(String categoryId, String type, int lastRecord) {
        showingUserTitles = true;
        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v2/tag/usertitlesbytag/tag_key/" + categoryId + "/tag_type/" + type + "/record/" + lastRecord;

        requestHelper.requestWithSession(endpoint, true, "load.titles.volley.tag");
    }

    /**
     * Send the request to the server for a single category
     */
    public void requestPreferenceTitles(int pref, String language, SortableEntry recommendations, int lastRecord) {

        showingUserTitles = true;
        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v2/tag/gettitlesbytag/tag_key/" + recommendations.getLabel() + "/type/" + recommendations.getValue();
        if (language != null) {
            endpoint += "/language/" + language;
        }
        // Paged by the caller's record offset rather than by nextPage.
        endpoint += "/record/" + lastRecord;

        // The pref number is appended to the tag so the reply can be filed under its key. The
        // handlers only act on pref_1 and pref_2.
        requestHelper.requestWithSession(endpoint, true, "load.titles.volley.tag.pref_" + pref);
    }

    /**
     * Send the request to the server for a single publisher's titles
     *
     * @param publisherId publisher's id
     */
    public void requestPublisherTitles(String publisherId, String type) {
        showingUserTitles = false;
        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v2/content/publishertitles/publisher_id/" + publisherId+"/type/"+type+"/page/" + nextPage++;

        // Publisher requests reply under their own tag, but onResponse handles them in the same
        // branch as plain title requests.
        requestHelper.requestWithSession(endpoint, true, "load.publisher.titles.volley.tag");
    }

    public void requestPublisherTagTitles(String publisherId, String type, String tag) {
        showingUserTitles = false;
        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v2/tag/gettitlesbytag/publisher_id/" + publisherId+"/tag_key/"+tag+"/type/"+type+"/page/" + nextPage++;

        requestHelper.requestWithSession(endpoint, true, "load.publisher.titles.volley.tag");
    }

    /**
     * Dispatches on the tag given when the request was sent; a tag that matches no branch is
     * ignored.
     */
    @Override
    public void onResponse(JSONObject response, String message) {

        // Check which request we're responding to
        if (message.equalsIgnoreCase("load.titles.volley.tag")
                || message.equalsIgnoreCase("load.publisher.titles.volley.tag")) {
            try {

                // Check for success and show the lists of titles
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    // Save JSON
                    titlesJson = response;
                    // Call method to deliver titles data, then update the ui
                    deliverTitles();

                } else {
                    // Error code 1102 stops further paging through canLoadMore. Any failure, with
                    // or without that code, still reports onNoResults.
                    if (response != null && response.has("error")) {
                        JSONObject errorResponse = response.getJSONObject("error");
                        if (errorResponse.has("code")) {
                            int code = errorResponse.getInt("code");
                            if (code == 1102) {
                                canLoadMore = false;
                            }
                        }
                    }
                    // Something went wrong - no data
                    ((ResultsListener) activity).onNoResults();
                }
            } catch (JSONException e) {

            }
        } else if (message.contains("load.titles.volley.tag.pref_")) {
            try {

                // Check for failure and mark the preference as empty
                if (response == null || !response.has("status") || !response.getBoolean("status")) {
                    if (response != null && response.has("error")) {
                        JSONObject errorResponse = response.getJSONObject("error");
                        if (errorResponse.has("code")) {
                            int code = errorResponse.getInt("code");
                            if (code == 1102) {
                                canLoadMore = false;
                            }
                        }
                    }
                    // Marks the failed preference as empty. Only pref_1 and pref_2 change the map,
                    // and repeated puts of the same key leave a single entry.
                    for (int i = 0; prefTitles != null && i < (2 * 5); i++) {
                        if (message.equalsIgnoreCase("load.titles.volley.tag.pref_1")) {
                            (prefTitles).put(1, null);
                        } else if (message.equalsIgnoreCase("load.titles.volley.tag.pref_2")) {
                            (prefTitles).put(2, null);
                        }
                    }
                }
                // A failed reply that is not null still goes on to PreferenceLoadTask, and its
                // parse result replaces the null entry stored above.
                if (response == null) return;
                // Call method to deliver titles data, then update the ui
                loadPreferenceTitles(message, response);
            } catch (JSONException e) {

            }
        } else if (message.equalsIgnoreCase("load.titles.volley.language")) {
            try {

                // Check for success and show the list of languages
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    // Save JSON
                    languagesJson = response;
                    // Call method to deliver language data, then update the ui
                    loadLanguages();
                } else {
                    // Something went wrong - no data
                    ((TitleListActivity) activity).resetLoadState();
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * =================================================================================================
     * Volley Handlers
     * =================================================================================================
     */

    @Override
    public void onError(VolleyError error, String message) {
        // Preference tags get a null entry on error so their key still counts toward the batch.
        if (message.equalsIgnoreCase("load.titles.volley.tag")
                || message.equalsIgnoreCase("load.publisher.titles.volley.tag"))
            ((ResultsListener) activity).onNoResults();
        else if (message.equalsIgnoreCase("load.titles.volley.language"))
            ((TitleListActivity) activity).resetLoadState();
        else if (message.contains("load.titles.volley.tag.pref_") && prefTitles != null) {
            // A null entry still adds its key, so a failed preference counts toward prefCount and
            // does not hold the batch back.
            if (message.equalsIgnoreCase("load.titles.volley.tag.pref_1")) {
                prefTitles.put(1, null);
            } else if (message.equalsIgnoreCase("load.titles.volley.tag.pref_2")) {
                prefTitles.put(2, null);
            }
            // Example: prefCount is 2, pref_1 has already been parsed and pref_2 fails here. The
            // size reaches 2, so the two-entry map is delivered.
            if (prefCount == prefTitles.size()) {
                ((HomeActivity) activity).onRecommendationResults(prefTitles);
                // Dropping the map makes later preference replies return without storing or
                // delivering anything again.
                prefTitles = null;
            }
        }
    }

    @Override
    public void onCancelled() {

    }

    /**
     * The null check covers a call made before any successful title reply has been stored.
     */
    private void deliverTitles() {
        // Check if we have parsed values we can use
        if (titlesJson == null) {
            // We didn't get JSON
            ((ResultsListener) activity).onNoResults();
            return;
        }

        // Parse the json on another thread
        new TitleLoadTask().execute();
    }

    /**
     * Starts true and turns false only after a 1102 error.
     */
    public boolean canLoadMore() {
        return canLoadMore;
    }

    /**
     * Passes the reply and tag to the task instead of a field, so a later preference reply cannot
     * overwrite one still waiting to be parsed.
     */
    private void loadPreferenceTitles(String message, JSONObject jsonObject) {
        // Parse the json on another thread
        new PreferenceLoadTask(jsonObject, message).execute();
    }

    private void loadLanguages() {
        // Check if we have parsed values we can use
        if (languagesJson == null) {
            // We didn't get JSON
            ((TitleListActivity) activity).resetLoadState();
            return;
        }
        // Parse the json on another thread
        new LanguageLoadTask().execute();
    }

    /**
     * Language replies use their own tag and end in either TitleListActivity.setupLanguages or
     * resetLoadState.
     */
    public void requestLanguages(String type) {

        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v1/content/languagebytype/type/" + type;

        requestHelper.requestWithSession(endpoint, true, "load.titles.volley.language");
    }

    /**
     * Parses languagesJson off the main thread and hands a non-empty list to TitleListActivity; a
     * null or empty list resets its load state instead.
     */
    private class LanguageLoadTask extends AsyncTask<String, Void, Boolean> {

        private ArrayList<Language> languages;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            LanguageParser parser = new LanguageParser(appContext);
            parser.parseLanguageList(languagesJson);
            languages = parser.getLanguages();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (languages != null && languages.size() > 0) {

                ((TitleListActivity) activity).setupLanguages(languages);

            } else {
                ((TitleListActivity) activity).resetLoadState();
            }
        }
    }

    /**
     * Parses titlesJson into the titles field on the worker thread; onPostExecute reads that field
     * back on the main thread.
     */
    private class TitleLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Create a parser
            ItemListParser parser = new ItemListParser(appContext);
            // The parser will set the ArrayLists data
            parser.parseItemsResponse(titlesJson);

            // Save to our local category
            titles = parser.getItems();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A null or empty parse is reported as onNoResults, the same as a failed reply.
            if (titles != null && titles.size() > 0) {
                if (showingUserTitles)
                    ((ResultsListener) activity).onMoreResults(titles);
                else
                    ((ResultsListener) activity).onNewResults(titles);

            } else {
                ((ResultsListener) activity).onNoResults();
            }
        }
    }

    /**
     * Keeps its own json, tag and titles rather than the loader's fields, and writes its result
     * into prefTitles from the worker thread.
     */
    private class PreferenceLoadTask extends AsyncTask<String, Void, String> {

        private final JSONObject json;
        private final String tag;
        private ArrayList<OfferDetails> titles;

        public PreferenceLoadTask(JSONObject json, String tag) {
            this.json = json;
            this.tag = tag;
        }

        @Override
        protected String doInBackground(String... params) {
            // Create a parser
            ItemListParser parser = new ItemListParser(appContext);
            // The parser will set the ArrayLists data
            parser.parseItemsResponse(json);

            // Save to our local category
            titles = parser.getItems();

            // The map is null after a batch has been delivered or with the list-screen
            // constructor, and the parse result is then dropped.
            if (prefTitles == null) {
                return null;
            }
            // Stores the parsed list under the key taken from the tag, even if the list is empty.
            // A tag other than pref_1 or pref_2 stores nothing and adds no key.
            if (tag.equalsIgnoreCase("load.titles.volley.tag.pref_1")) {
                prefTitles.put(1, titles);
            } else if (tag.equalsIgnoreCase("load.titles.volley.tag.pref_2")) {
                prefTitles.put(2, titles);
            }
            return tag;
        }

        @Override
        protected void onPostExecute(String tag) {
            if (prefTitles == null) {
                return;
            }
            // Delivers once the map holds prefCount keys, counting parsed lists and null failure
            // markers alike. For example, with prefCount 2 the second preference to finish
            // triggers onRecommendationResults.
            if (prefCount == prefTitles.size()) {
                ((HomeActivity) activity).onRecommendationResults(prefTitles);
                prefTitles = null;
            }
        }
    }
}
