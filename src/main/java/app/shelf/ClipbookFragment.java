/*
 * Loads the user's clipbooks from the API, parses them on a background thread with ClipbookParser
 * and hands the list to the static ClipbookView.setClipList. onResponse accepts only replies
 * tagged volley.tag.load.clipbook. A true status starts ClipbookLoadTask; anything else redisplays
 * the current list. Unlike the shelf fragments, the list and the loaded flag belong to the
 * instance, while the context stays static and must be set by newInstance before onCreateView.
 */
package app.shelf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.views.ClipbookView;

import app.listener.ErrorListener;
import com.android.volley.VolleyError;
import app.parser.ClipbookParser;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipbookFragment extends Fragment implements ResponseCallback, ErrorListener {


    private static Context appContext;
    private ClipbookView clipView;
    /**
     * Raw list filled by the background parse; null until the first successful reply.
     */
    private ArrayList clips;
    private JSONObject response;
    /**
     * Instance field, so each new fragment starts unloaded and onError(int) will request again.
     */
    private boolean loaded;

    private void requestClips() {
        // a random clip id is appended to the request URL
        Integer l = new Random().nextInt(99999);

        String clipId = l + "";

        String url = clipId != null ? "https://api.shelfapp.example/v2/clipbook/getallbyuser/clip_id/" + clipId : "https://api.shelfapp.example/v2/clipbook/getallbyuser/";
        ApiClient client = new ApiClient(appContext, this);
        String tag = "volley.tag.load.clipbook";

        // The second argument is true here, unlike the book shelf requests.
        client.requestWithCache(url, true, tag);

    }

    public static Fragment newInstance(Context context) {


        appContext = context;
        Bundle bundle = new Bundle();
        Fragment clipbookFragment = new ClipbookFragment();
        clipbookFragment.setArguments(bundle);
        return clipbookFragment;
    }

    private void loadClips() {
        new ClipbookLoadTask().execute();
    }

    private void markLoadedAndShow() {
        loaded = true;
        ClipbookView.setClipList(clips);
    }

    private void showClips() {
        ClipbookView.setClipList(clips);
    }

    @Override
    public void onError(int tag_code) {
        // Retries the request until a non-empty list has been shown.
        if (loaded) {
            ClipbookView.setClipList(clips);
        } else {
            requestClips();
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // Replies under any other tag only redisplay the current clips.
        if (tag.equalsIgnoreCase("volley.tag.load.clipbook")) {
            try {
                if (null != response) {
                    // A missing or false status, and a null reply, skip parsing; no session-expiry
                    // broadcast is sent in this fragment.
                    if (response.has("status") && response.getBoolean("status")) {
                        this.response = response;
                        loadClips();
                    } else {
                        showClips();
                    }
                } else {
                    showClips();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            showClips();
        }

    }


    @Override
    public void onError(VolleyError error, String tag) {
        // Does not set loaded, so a later onError(int) still re-requests.
        showClips();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (appContext == null)
            return null;
        clipView = new ClipbookView(appContext);
        return clipView;
    }

    private class ClipbookLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {

            ClipbookParser clipbookParser = new ClipbookParser(appContext);
            clipbookParser.parseClipbookList(response);
            clips = clipbookParser.getClipbooks();

            // The returned flag is ignored; onPostExecute repeats the same check on clips.
            return clips != null && clips.size() > 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (null != clips && clips.size() > 0) {
                markLoadedAndShow();
            } else {
                showClips();
            }
        }
    }
}
