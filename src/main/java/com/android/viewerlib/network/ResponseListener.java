package com.android.viewerlib.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callbacks of a JsonRequester request. showProgress comes first; then onResponse or onError,
 * each with the tag the request was made with.
 */
public interface ResponseListener {
    void onResponse(JSONObject response, String flag);

    void onError(VolleyError error, String flag);

    void showProgress();
}
