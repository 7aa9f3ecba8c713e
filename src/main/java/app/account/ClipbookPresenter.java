/*
 * Drives the clipbook screens. Each public method sends a request through one shared ApiClient
 * with a fixed tag, and onResponse or onError uses that tag to choose a callback on the hosting
 * activity. A clipbook list reply with a true status is stored in the response field, parsed off
 * the main thread by an AsyncTask, and the result goes to onItems. Adding or removing a clip,
 * creating a clipbook and renaming one each report only a boolean. The activity must implement
 * both DataListener and LoadListener, because the casts are made when each callback runs.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.listener.DataListener;
import app.listener.LoadListener;
import app.parser.ClipbookParser;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.SubscriptionInfo;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipbookPresenter implements ResponseCallback {

    private final Context context;
    private Activity activity;
    private JSONObject response;
    /**
     * Filled by the load task on its background thread and read in onPostExecute on the main
     * thread.
     */
    private ArrayList<SubscriptionInfo> clipbooks;
    /**
     * Created with this presenter as its callback, so every reply to these requests comes back
     * here.
     */
    private ApiClient requester;

    public ClipbookPresenter(Activity activity) {
        this.context = activity;
        this.activity = activity;
        requester = new ApiClient(context, this);
    }

    /**
     * Reached after response has been stored. The null branch tells the activity the data is
     * pending instead of starting a parse.
     */
    private void parseClipbooks() {
        if (response == null)
            ((DataListener) activity).onPending();
        else
            new ClipbookLoadTask().execute();
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        try {
            //Load clipbook data
            if (tag.equalsIgnoreCase("load.clipbook.volley.tag")) {
                // Status is true only when the reply exists, has a status key and that value is
                // true. getBoolean throws JSONException for a non-boolean value, and the catch
                // below only logs it, so no listener is told.
                Boolean status = (response != null && response.has("status") && response.getBoolean("status"));
                if (status) {
                    this.response = response;
                    parseClipbooks();
                } else {
                    ((LoadListener) activity).onItems(null);
                }
            } else if (tag.equalsIgnoreCase("add.clip.volley.tag")) {
                Boolean status = (response != null && response.has("status") && response.getBoolean("status"));
                ((LoadListener) activity).onStart(status);
            } else if (tag.equalsIgnoreCase("create.clipbook.volley.tag")) {
                Boolean status = (response != null && response.has("status") && response.getBoolean("status"));
                ((LoadListener) activity).onSuccess(status);
            } else if (tag.equalsIgnoreCase("update.clipbook.volley.tag")) {
                Boolean status = (response != null && response.has("status") && response.getBoolean("status"));
                ((LoadListener) activity).onFinish(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void modifyClip(String clip_id, String clipbook_id, String mode) {
        String endPoint = "https://api.newsstand.example/v1/clipbook/addclip";
        // Any mode equal to Remove, ignoring case, switches the endpoint, and every other value
        // adds. Both cases share one tag, so onStart reports either outcome.
        if (mode.equalsIgnoreCase("Remove"))
            endPoint = "https://api.newsstand.example/v1/clipbook/removeclip";
        HashMap<String, String> params = new HashMap<>();
        try {
            // An exception while filling params is only logged, and the request is still sent with
            // whatever keys were put.
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("clip_id", clip_id);
            params.put("clipbook_id", clipbook_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requester.postRequest(endPoint, "add.clip.volley.tag", params);
    }

    public void createClipbook(String clipbook_name) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("name", clipbook_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requester.postRequest("https://api.newsstand.example/v1/clipbook/create", "create.clipbook.volley.tag", params);
    }

    public void loadClipbooks(String clip_id) {
        //Random placeholder id when none is given
        if (clip_id == null)
            clip_id = new Random().nextInt(99999) + "";
        String uri = "https://api.newsstand.example/v2/clipbook/getallbyuser/";
        // With no id, a random number from 0 to 99998 is used instead, so the URI always gains a
        // clip_id segment; for example, 42 gives getallbyuser/clip_id/42.
        if (clip_id != null) {
            uri += "clip_id/" + clip_id;
        }
        requester.requestWithCache(uri, true, "load.clipbook.volley.tag");
    }

    public void renameClipbook(String clipbook_id, String clipbook_name) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("clipbook_id", clipbook_id);
            params.put("name", clipbook_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requester.postRequest("https://api.newsstand.example/v1/clipbook/update", "update.clipbook.volley.tag", params);
    }

    @Override
    public void onError(VolleyError error, String tag) {
        // Each tag maps to the same callback as its success path, given false or null. The
        // activity therefore gets one kind of answer per request, whether it failed on the network
        // or on status.
        if (tag.equalsIgnoreCase("load.clipbook.volley.tag"))
            ((LoadListener) activity).onItems(null);
        else if (tag.equalsIgnoreCase("add.clip.volley.tag"))
            ((LoadListener) activity).onStart(false);
        else if (tag.equalsIgnoreCase("create.clipbook.volley.tag"))
            ((LoadListener) activity).onSuccess(false);
        else if (tag.equalsIgnoreCase("update.clipbook.volley.tag"))
            ((LoadListener) activity).onFinish(false);
    }

    @Override
    public void onCancelled() {

    }

    private class ClipbookLoadTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a background thread, with a fresh parser reading the stored response.
            ClipbookParser cp = new ClipbookParser(context);
            cp.parseClipbookList(response);
            clipbooks = cp.getClipbooks();
            // A null or empty list counts as failure, so onItems receives null rather than an
            // empty list.
            return (clipbooks != null && clipbooks.size() > 0);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (status)
                ((LoadListener) activity).onItems(clipbooks);
            else
                ((LoadListener) activity).onItems(null);
        }
    }
}
