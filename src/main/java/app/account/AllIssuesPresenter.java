package app.account;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvotor.app.activity.AllIssuesActivity;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ResponseCallback;

import app.parser.ItemListParser;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter will work with the model to load content and / or deliver it to the view
 */

public class AllIssuesPresenter implements ResponseCallback {
    private final Context appContext;
    private AllIssuesActivity activity;

    /**
     * Volley responses -> JSONObject
     */
    private JSONObject issuesJson;

    /**
     * Parsed arrays
     */
    private ArrayList<OfferDetails> issues;

    /**
     * Set false by error code 1102 and never reset here.
     */
    private boolean canLoadMore = true;
    /**
     * Paging
     */
    public int nextPage = 1;

    public AllIssuesPresenter(AllIssuesActivity activity) {
        this.appContext = activity;
        this.activity = activity;
        nextPage = 1;
    }


    /**
     * =================================================================================================
     * Volley Calls
     * =================================================================================================
     */


    /**
     * Send a url request to Volley
     *
     * @param id title
     */
    public void requestIssues(String id) {

        com.ralvotor.app.core.ApiClient requestHelper = new com.ralvotor.app.core.ApiClient(appContext, this);

        // Example: a first call with id "t1" requests .../title_id/t1/page/1 and leaves nextPage
        // at 2. Callers may reset the public field to start over.
        String endpoint = "https://api.digitalkiosk.example/v2/content/titlevolumes/title_id/" + id + "/page/" + nextPage++;

        requestHelper.requestWithSession(endpoint, Boolean.TRUE, "all.issues.volley.tag");
    }

    /**
     * =================================================================================================
     * Volley Handlers
     * =================================================================================================
     */

    @Override
    public void onResponse(JSONObject response, String message) {

        // Check which request we're responding to
        if (message.equalsIgnoreCase("all.issues.volley.tag")) {
            try {
                // Check for success and show the lists of issues
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    // Save JSON
                    issuesJson = response;
                    // Call method to deliver issues data, then update the ui
                    loadIssues();
                } else {
                    if (response != null && response.has("error")) {
                        JSONObject errorResponse = response.getJSONObject("error");
                        if (errorResponse.has("code")) {
                            int code = errorResponse.getInt("code");
                            // Code 1102 stops further paging, but the error is still shown.
                            if (code == 1102) {
                                canLoadMore = false;
                            }
                        }
                    }
                    // Something went wrong - no data
                    activity.showLoadError();
                }
            } catch (JSONException e) {
                activity.showLoadError();
            }
        }
    }

    @Override
    public void onError(VolleyError error, String message) {
        // Every error is reported the same way, whatever the tag.
        activity.showLoadError();
    }

    @Override
    public void onCancelled() {

    }

    private void loadIssues() {
        // Check if we have parsed values we can use
        if (issuesJson == null) {
            // We didn't get JSON
            activity.showLoadError();
            return;
        }

        // Parse the json on another thread
        new IssuesLoadTask().execute();
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    /**
     * Parses issuesJson off the main thread into the shared issues field. An empty page is shown
     * as a load error, not as the end of the list.
     */
    private class IssuesLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Create a parser
            ItemListParser parser = new ItemListParser(appContext);
            // The parser will set the ArrayLists data
            parser.parseItemsResponse(issuesJson);

            // Save to our local list
            issues = parser.getItems();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (issues != null && issues.size() > 0) {
                activity.showIssues(issues);

            } else {
                activity.showLoadError();
            }
        }
    }
}
