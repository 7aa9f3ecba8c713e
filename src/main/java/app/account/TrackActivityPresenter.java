package app.account;

import android.app.Activity;
import android.content.Context;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;

import app.listener.FlagListener;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter will work with the model to load content and / or deliver it to the view
 */

public class TrackActivityPresenter implements ResponseCallback {
    /**
     * The context is cast to FlagListener, so the activity must implement it.
     */
    private final Context context;
    private Activity activity;
    private final ApiClient requestHelper;

    public TrackActivityPresenter(Activity activity) {
        this.context = activity;
        this.activity = activity;

        requestHelper = new ApiClient(activity, this);
    }


    /**
     * =================================================================================================
     * Volley Calls
     * =================================================================================================
     */


    public void logEvent(String tag, String type) {
        // The session goes in the session-key header that ApiClient adds when one is stored.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activity_type", tag);
        params.put("activity_data", type);
        requestHelper.postRequest("https://api.library.example/v1/user/activity/track/", "track.activity.volley.tag", params);
    }

    /**
     * =================================================================================================
     * Volley Handlers
     * =================================================================================================
     */

    @Override
    public void onResponse(JSONObject response, String message) {

        // Check which request we're responding to
        if (message.equalsIgnoreCase("track.activity.volley.tag")) {
            // Every outcome for this tag answers the listener once, including malformed JSON. The
            // answer is true only when the status is true.
            try {
                // Check for success
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    ((FlagListener) context).onFlag(true);
                } else {
                    // Something went wrong - no data
                    ((FlagListener) context).onFlag(false);
                }
            } catch (JSONException e) {

                ((FlagListener) context).onFlag(false);

            }
        }
    }

    @Override
    public void onError(VolleyError error, String message) {
        // A network error answers false, the same as a failed status.
        if (message.equalsIgnoreCase("track.activity.volley.tag"))
            ((FlagListener) context).onFlag(false);
    }

    @Override
    public void onCancelled() {

    }
}
