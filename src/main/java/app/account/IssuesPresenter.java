/*
 * Loads lists of clips for an issues screen whose activity must implement ClipsListener. Two
 * request methods share one tag and differ only in the loadMode and refreshing flags. The
 * AsyncTask later reads those flags to pick a ClipParser method for the stored response. A
 * non-empty parse goes to onClips, while other outcomes, apart from an ignored JSONException, call
 * onClipsLoading. Error code 1102 or an empty parse clears loadable, and the cancelled flag, once
 * set, silences responses, errors and finished parses.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.listener.ClipsListener;
import app.parser.ClipParser;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.ResponseCallback;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IssuesPresenter implements ResponseCallback {
    private final Context context;
    private Activity activity;
    /**
     * loadable starts true and is only ever cleared, never reset.
     */
    private boolean loadable = true, refreshing = false, cancelled = false;
    private JSONObject response;
    /**
     * Boxed flag read in doInBackground; both request methods assign it before sending.
     */
    private Boolean loadMode;
    private ArrayList<Clips> clips;

    public IssuesPresenter(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    private void loadIssues() {
        if (response == null)
            ((ClipsListener) activity).onClipsLoading();
        else
            new IssuesLoadTask().execute();
    }

    /** Once cancelled, the presenter reports nothing more to the activity. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // Tag and cancelled are checked together, so a reply with another tag, or one arriving
        // after cancel, is dropped without any callback.
        if (tag.equalsIgnoreCase("all.issues.volley.tag") && !cancelled) {
            try {
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    this.response = response;
                    loadIssues();
                } else {
                    // Check error codes
                    if (response != null && response.has("error")) {
                        JSONObject error = response.getJSONObject("error");
                        // Code 1102 stops further loading and code 1001 broadcasts the
                        // session-expired action. In both cases the listener still gets onClipsLoading
                        // below.
                        if (error.has("code") && error.getInt("code") == 1102) // No further loading
                            loadable = false;
                        if (error.has("code") && error.getInt("code") == 1001) { // Expired login
                            Intent intent = new Intent();
                            intent.setAction("android.SessionExpiredReceiver");
                            activity.sendBroadcast(intent);
                        }
                    }
                    ((ClipsListener) activity).onClipsLoading();
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public boolean getLoadable() {
        return loadable;
    }

    public void refreshIssues(String uri) {
        ApiClient apiClient = new ApiClient(context, this);
        // A refresh clears loadMode and sets refreshing, so the task takes the appendClip branch.
        loadMode = false;
        refreshing = true;
        apiClient.requestWithCache(uri, true, "all.issues.volley.tag");
    }

    public void loadIssuesFiltered(String uri, Boolean mode) {
        ApiClient apiClient = new ApiClient(context, this);
        // mode true selects parseClipsData. With false, refreshing is cleared, so parseClipList is
        // used.
        loadMode = mode;
        refreshing = false;
        apiClient.requestWithCache(uri, true, "all.issues.volley.tag");
    }

    @Override
    public void onError(VolleyError error, String tag) {
        if (!cancelled)
            ((ClipsListener) activity).onClipsLoading();
    }

    @Override
    public void onCancelled() {

    }

    private class IssuesLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ClipParser cp = new ClipParser(context);
            // loadMode is checked before refreshing; a refresh never reaches parseClipsData
            // because refreshIssues sets loadMode to false.
            if (loadMode)
                cp.parseClipsData(response);
            else if (refreshing)
                cp.appendClip(response);
            else
                cp.parseClipList(response);
            clips = cp.getClips();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checked again here because cancel may be called while the parse runs in the
            // background.
            if (cancelled)
                return;
            if (clips != null && clips.size() > 0) {
                ((ClipsListener) activity).onClips(clips);
            } else {
                // A null or empty result is treated as the end of the list, so no further loading
                // is allowed.
                loadable = false;
                ((ClipsListener) activity).onClipsLoading();
            }
        }
    }
}
