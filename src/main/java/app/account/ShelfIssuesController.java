/*
 * Requests one title's shelf issues a page at a time, parses each successful page off the main
 * thread, and appends it to ShelfTitleIssuesActivity. Both request methods build the URL from
 * pageSize and the current page, then advance page, so consecutive calls walk pages 1, 2, 3. The
 * response is stored in issuesJson and parsed by LoadIssuesTask. A failed status, a network error
 * or an empty page shows the load error instead. Error code 1102 clears hasMore.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;

import app.parser.VendorListParser;
import com.ralvotor.app.activity.ShelfTitleIssuesActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.model.Attribute;

import java.util.ArrayList;

import com.android.volley.VolleyError;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfIssuesController implements ResponseCallback {
    private final Context context;
    private ShelfTitleIssuesActivity activity;

    private ArrayList<Attribute> issues;
    private JSONObject issuesJson;
    private boolean hasMore = true;
    /**
     * Next page to request. Each request method uses it and then increments it, whether or not the
     * request later succeeds.
     */
    public int page = 1;
    public int pageSize = 40;


    public ShelfIssuesController(ShelfTitleIssuesActivity activity) {
        this.context = activity;
        this.activity = activity;
        page =1;

    }

    private void loadIssues() {
        new LoadIssuesTask().execute();
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase("shelf.issues.volley.tag")) {
            try {
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    issuesJson = response;
                    loadIssues();
                } else {

                    // Error code 1102 marks the end of the pages; the activity still receives
                    // showLoadError.
                    if (response != null && response.has("error")) {
                        JSONObject error = response.getJSONObject("error");
                        if (error.has("code")) {
                            int errorCode = error.getInt("code");
                            if (errorCode == 1102)
                                hasMore = false;
                        }
                    }
                    activity.showLoadError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        activity.showLoadError();
    }

    @Override
    public void onCancelled() {

    }

    private class LoadIssuesTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            boolean returnValue = true;
            VendorListParser parser = new VendorListParser(context);
            parser.parse(issuesJson);
            issues = parser.getVendors();
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A null or empty parse is also reported as a load error.
            if (issues != null && issues.size() > 0) {
                activity.appendIssues(issues);
            } else {
                activity.showLoadError();
            }
        }
    }

    public boolean getHasMore() {
        return hasMore;
    }


    public void requestIssues(String titleId) {
        // Post-increment: with page 1 this requests page 1 of 40 records, and page is already 2
        // before the response arrives.
        String url = "https://api.magstand.example/v2/user/shelf/titleissues/title_id/"+titleId+"/record/"+pageSize+"/page/"+page++;
        ApiClient client = new ApiClient(context, this);
        client.requestWithCache(url, true,
                "shelf.issues.volley.tag");
    }

    public void requestIssuesByStatus(String titleId, Boolean isRead) {
        // isRead true puts status 0 in the URL, and false puts status 1.
        int status = isRead ? 0 : 1;
        String url = "https://api.magstand.example/v2/user/shelf/titleissues/title_id/"+titleId+"/status/"+status+"/record/"+pageSize+"/page/"+page++;
        ApiClient client = new ApiClient(context, this);
        client.requestWithCache(url, true,
                "shelf.issues.volley.tag");
    }

}
