/*
 * Loads two shelf lists for the signed-in user, recently read issues and archived newspaper
 * titles, and reports them to the activity through AggregateListener. fetchRecents and
 * fetchArchivedNewspapers both go through fetchShelf, which drops any cached entry, builds an
 * uncached GET carrying the session key, and queues it. handleResponse then routes by tag, and
 * successful bodies are parsed on a background thread by RecentsTask or ArchivedTask. Error code
 * 1001 broadcasts a session-expired action. A failed status or a network error ends with onEmpty
 * for recents, or with an empty list for archived titles.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.listener.AggregateListener;
import app.parser.RecentIssueParser;
import app.parser.SubscriptionParser;
import com.ralvotor.app.core.BookInfo;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.RequestQueueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfController {

    /**
     * Static and replaced wholesale by RecentsTask, so every instance sees the most recently
     * parsed list.
     */
    public static ArrayList<BookInfo> recentIssues = new ArrayList<>();
    public static boolean recentsFetched;
    private ArrayList<com.ralvotor.app.core.model.Section> archivedItems = new ArrayList<>();
    private JSONObject archivedJson;
    private JSONObject recentsJson;
    private Activity activity;

    public ShelfController(Activity activity) {
        this.activity = activity;
    }

    private void handleResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase("shelf.recents.volley.tag")) {
            try {
                // A body without a true "status" is handled as a failure.
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    recentsJson = response;
                    processRecents();
                } else {
                    if (response.has("error")) {
                        JSONObject error = response.getJSONObject("error");
                        if (error.has("code")) {
                            int errorCode = error.getInt("code");
                            // Code 1001 sends a broadcast with action
                            // "android.SessionExpiredReceiver"; onEmpty is still called
                            // afterwards.
                            if (errorCode == 1001) {
                                Intent intent = new Intent();
                                intent.setAction("android.SessionExpiredReceiver");
                                activity.sendBroadcast(intent);
                            }
                        }
                    }
                    ((AggregateListener) activity).onEmpty();
                }
            } catch (JSONException e) {
                // A JSONException is only logged; the activity gets no callback.
                e.printStackTrace();
            }
        } else if (tag.equalsIgnoreCase("shelf.archived_newspapers.tag")) {
            try {
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    archivedJson = response;
                    processArchived();
                } else {
                    if (response.has("error")) {
                        JSONObject error = response.getJSONObject("error");
                        if (error.has("code")) {
                            int errorCode = error.getInt("code");
                            if (errorCode == 1001) {
                                Intent intent = new Intent();
                                intent.setAction("android.SessionExpiredReceiver");
                                activity.sendBroadcast(intent);
                            }
                        }
                    }
                    // A failed archived request reports an empty list rather than calling onEmpty,
                    // matching the error listener below.
                    ArrayList<com.ralvotor.app.core.model.Section> items = new ArrayList<>();
                    ((AggregateListener) activity).onAggregates(items);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private class ArchivedTask extends AsyncTask<String, Void, Boolean> {

        public ArchivedTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            boolean returnValue = true;
            SubscriptionParser parser = new SubscriptionParser(activity);
            parser.parse(archivedJson);
            // Replaces the controller's list with whatever the parser returned; onPostExecute
            // passes it on unchecked.
            archivedItems = parser.getSubscriptions();
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ((AggregateListener) activity).onAggregates(archivedItems);
        }

    }

    private class RecentsTask extends AsyncTask<String, Void, Boolean> {

        public RecentsTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            boolean returnValue = true;
            RecentIssueParser parser = new RecentIssueParser();
            parser.parse(recentsJson);
            recentIssues = parser.getIssues();
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Issues reach onFilters only when at least one was parsed; a null or empty result
            // calls onEmpty.
            if (recentIssues != null && recentIssues.size() > 0)
                ((AggregateListener) activity).onFilters(recentIssues);
            else
                ((AggregateListener) activity).onEmpty();
        }

    }

    private void processArchived() {
        if (archivedJson == null) {
            ((AggregateListener) activity).onEmpty();
            return;
        }
        new ArchivedTask().execute();
    }

    private void processRecents() {
        if (recentsJson == null) {
            ((AggregateListener) activity).onEmpty();
            return;
        }
        new RecentsTask().execute();
    }

    private void fetchShelf(final String url, Boolean useCache, final String tag) {
        // drop any cached GET response for this url so the shelf is fetched fresh
        RequestQueueHelper.getInstance(activity).getRequestQueue().getCache().remove("0:" + url);
        // A GET with no body. Success goes to handleResponse with the caller's tag, which both
        // listeners capture for routing.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors use the same fallbacks as a failed status: onEmpty for
                // recents, an empty list for archived titles.
                if (tag.equalsIgnoreCase("shelf.recents.volley.tag")) {
                    ((AggregateListener) activity).onEmpty();
                } else if (tag.equalsIgnoreCase("shelf.archived_newspapers.tag")) {
                    ((AggregateListener) activity).onAggregates(new ArrayList<com.ralvotor.app.core.model.Section>());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                String sessionToken = LoginPrefs.getUserData(activity);
                // Without a stored session token, the request carries no session header.
                if (sessionToken != null) {
                    headers.put("session-key", sessionToken);
                }
                Log.d("LastReadWidget_Home", "updating widget data >> ");
                return headers;
            }
        };
        // With caching off the response isn't stored, so each shelf fetch goes to the network.
        request.setShouldCache(false);
        request.setTag(tag);
        // 10000 ms timeout, one retry, and a backoff multiplier of 1, which in Volley's
        // DefaultRetryPolicy doubles the timeout to 20 s for the retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10000, 1, 1f);
        request.setRetryPolicy(policy);
        RequestQueueHelper.getInstance(activity).addToQueue(request, url);
    }

    public void fetchArchivedNewspapers() {
        String url = "https://api.magstand.example/v2/user/shelf/titles/status/0/type/newspaper/";
        Boolean useCache = true;
        String tag = "shelf.archived_newspapers.tag";
        fetchShelf(url, useCache, tag);
    }

    public void fetchRecents() {
        String url = "https://api.magstand.example/v2/user/shelf/recentissues/record/20";
        Boolean useCache = true;
        String tag = "shelf.recents.volley.tag";
        fetchShelf(url, useCache, tag);
    }

}
