/*
 * Fetches comic titles from the shelf API, parses the reply on a background thread into the static
 * titleList and pushes it through the static ShelfComicsView.setTitleList. Context, list and
 * loaded flag are static and shared by every instance, and newInstance must set the context before
 * onCreateView. Here showTitles also sets loaded. So every path that displays something, including
 * failures and empty results, marks the list loaded and stops onError(int) from requesting again.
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
import com.ralvotor.app.views.ShelfComicsView;

import app.listener.ErrorListener;
import com.android.volley.VolleyError;
import app.parser.SubscriptionParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicArchiveFragment extends Fragment implements ResponseCallback, ErrorListener {

    public static boolean loaded;
    /**
     * Only newInstance sets it; it also serves as the broadcast fallback when no activity is
     * attached.
     */
    private static Context appContext;
    /**
     * Null until the first parse; written on the worker thread and read by the display methods on
     * the main thread.
     */
    private static ArrayList<Section> titleList;
    private ShelfComicsView view;
    /**
     * Successful reply kept for the background task to parse.
     */
    private JSONObject response;

    private void requestTitles() {

        String url = "https://api.shelfapp.example/v2/user/shelf/titles/type/comic/status/0/";
        ApiClient client = new ApiClient(appContext, this);
        String tag = "load.shelf.archive.comic.tag";

        client.requestWithCache(url, false, tag);

    }

    public static Fragment newInstance(Context context) {


        appContext = context;
        Bundle bundle = new Bundle();
        Fragment shelfFragment = new ComicArchiveFragment();
        shelfFragment.setArguments(bundle);
        return shelfFragment;
    }

    private void loadTitles(String tag) {
        new ComicArchiveLoadTask(tag).execute();
    }

    private void markLoadedAndShow() {
        loaded = true;
        ShelfComicsView.setTitleList(titleList);
    }

    /**
     * Same effect as markLoadedAndShow.
     */
    private void showTitles() {
        loaded = true;
        ShelfComicsView.setTitleList(titleList);
    }

    @Override
    public void onError(int tag_code) {
        // With loaded set, for example after any shown reply, the error just redisplays; a request
        // happens only before anything was shown.
        if (loaded) {
            ShelfComicsView.setTitleList(titleList);
        } else {
            requestTitles();
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase(tag)) {
            try {
                if (null != response) {
                    // A reply lacking status, or with status false, goes to the failure branch.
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
                                    // Sent through the activity when attached, otherwise through
                                    // the context given to newInstance.
                                    Context target = getActivity() != null ? getActivity() : appContext;
                                    // Skips the broadcast if neither an activity nor a stored
                                    // context exists.
                                    if (target != null) {
                                        target.sendBroadcast(i);
                                    }
                                }
                            }
                        }

                        // Runs after the expiry check too, leaving any earlier list on screen and
                        // setting loaded.
                        showTitles();
                    }
                } else {
                    showTitles();
                }
            } catch (JSONException e1) {
                // A non-boolean status or a non-numeric error code ends here with nothing
                // displayed.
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
        // The network failure is treated as loaded, and whatever list is held is shown.
        markLoadedAndShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The arguments Bundle is fetched but not used.
        getArguments();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (appContext == null)
            return null;
        view = new ShelfComicsView(appContext, "comic");
        return view;
    }

    private class ComicArchiveLoadTask extends AsyncTask<String, Void, Boolean> {
        public ComicArchiveLoadTask(String tag) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            SubscriptionParser parser = new SubscriptionParser(appContext);
            parser.parse(response);
            titleList = parser.getSubscriptions();
            // onPostExecute ignores this value and inspects titleList instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both branches set loaded here, because showTitles does as well.
            if (null != titleList && titleList.size() > 0) {
                markLoadedAndShow();
            } else {
                showTitles();
            }
        }
    }
}
