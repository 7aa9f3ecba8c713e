/*
 * Asks the server to resolve a web URL for the deep-link activity and hands the result back
 * through handleLinkData. A reply with a true status is passed on whole. A false or missing
 * status, a non-boolean status value, or a network error each yield null instead.
 */
package app.account;

import android.content.Context;

import com.ralvotor.app.activity.RWDeepLinkActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkPresenter implements ResponseCallback {
    private final Context context;
    private RWDeepLinkActivity activity;

    public DeepLinkPresenter(RWDeepLinkActivity activity) {
        this.context = activity;
        this.activity = activity;
    }

    public void requestDeepLink(String url) {
        // A new client is made per call with this presenter as its callback; replies carry the tag
        // matched in onResponse.
        ApiClient requester = new ApiClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("web_url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requester.postRequest("https://api.newsstand.example/v2/deeplink/android", "get.deeplink.volley.tag", params);
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase("get.deeplink.volley.tag")) {
            try {
                Boolean status = (response != null && response.has("status") && response.getBoolean("status"));
                if (status)
                    activity.handleLinkData(response);
                else
                    activity.handleLinkData(null);
            } catch (JSONException e) {
                activity.handleLinkData(null);
            }
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        // Any error, whatever its tag, reports null to the activity.
        activity.handleLinkData(null);
    }

    @Override
    public void onCancelled() {

    }
}
