/*
 * Fetches magazine titles from the shelf API and shows them through the static
 * ShelfMagazinesView.setTitleList. A reply with a true status is stored and parsed by an inner
 * AsyncTask on a worker thread into the static titleList. Failures display whatever list is
 * already held and, for error code 1001, broadcast a session-expired intent. Context, list and
 * loaded flag are static and shared by every instance, and newInstance must set the context before
 * onCreateView.
 */
package app.shelf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.model.Section;
import com.ralvotor.app.views.ShelfMagazinesView;

import app.listener.ErrorListener;
import com.android.volley.VolleyError;
import app.parser.SubscriptionParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineArchiveFragment extends Fragment implements ResponseCallback, ErrorListener {

    public static boolean loaded;
    /**
     * Assigned only in newInstance; it is also the sender of the session-expired broadcast.
     */
    private static Context appContext;
    /**
     * Null until the background parse assigns it; later parses replace it.
     */
    private static ArrayList<Section> titleList;
    private ShelfMagazinesView view;
    /**
     * Reply saved in onResponse for the load task to parse.
     */
    private JSONObject response;

    private void requestTitles() {

        String url = "https://api.shelfapp.example/v2/user/shelf/titles/type/magazine/status/0/";
        // This fragment is given to the client as its callback.
        ApiClient client = new ApiClient(appContext, this);
        String tag = "load.shelf.archive.magazine.tag";

        client.requestWithCache(url, true, tag);

    }

    public static Fragment newInstance(Context context) {


        appContext = context;
        Bundle bundle = new Bundle();
        Fragment shelfFragment = new MagazineArchiveFragment();
        shelfFragment.setArguments(bundle);
        return shelfFragment;
    }

    private void loadTitles(String tag) {

        // Each successful reply starts a new task; the tag argument is not stored.
        new MagazineArchiveLoadTask(tag).execute();
    }

    private void markLoadedAndShow() {
        loaded = true;
        ShelfMagazinesView.setTitleList(titleList);
    }

    private void showTitles() {
        ShelfMagazinesView.setTitleList(titleList);
    }

    @Override
    public void onError(int tag_code) {
        // Only a list shown through markLoadedAndShow stops the re-request.
        if (loaded) {
            ShelfMagazinesView.setTitleList(titleList);
        } else {
            requestTitles();
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase(tag)) {
            try {
                if (null != response) {
                    // status must exist and be true; anything else is handled as failure.
                    if (response.has("status") && response.getBoolean("status")) {
                        this.response = response;
                        loadTitles(tag);
                    } else {

                        // error code 1001 means the session has expired
                        if (response.has("error")) {
                            JSONObject error = response.getJSONObject("error");
                            if (error.has("code")) {
                                if (error.getInt("code") == 1001) {
                                    Intent i = new Intent();
                                    i.setAction("android.SessionExpiredReceiver");
                                    // Sent through the context given to newInstance, so a reply
                                    // that arrives after the fragment is detached does not crash.
                                    appContext.sendBroadcast(i);
                                }
                            }
                        }

                        // Redisplays the held list without touching loaded.
                        showTitles();
                    }
                } else {
                    showTitles();
                }
            } catch (JSONException e1) {
                // Reached when status or error.code has an unexpected type; the screen is left as
                // it was.
                e1.printStackTrace();
            }
        } else {
            showTitles();
        }

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onError(VolleyError error, String tag) {
        // A network failure sets loaded, so onError(int) afterwards redisplays rather than
        // retrying.
        markLoadedAndShow();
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
        view = new ShelfMagazinesView(appContext, "magazine");
        return view;
    }

    private class MagazineArchiveLoadTask extends AsyncTask<String, Void, Boolean> {
        public MagazineArchiveLoadTask(String tag) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            SubscriptionParser mfmParser = new SubscriptionParser(appContext);
            mfmParser.parse(response);
            titleList = mfmParser.getSubscriptions();
            // The result is unused; onPostExecute reads titleList directly.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null or empty list keeps loaded unset, allowing onError(int) to request again.
            if (null != titleList && titleList.size() > 0) {
                markLoadedAndShow();
            } else {
                showTitles();
            }
        }
    }
}
