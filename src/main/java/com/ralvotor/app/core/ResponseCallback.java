/*
 * Callback for tagged network replies: a JSON success, a Volley error, or cancellation.
 */
package com.ralvotor.app.core;

import org.json.JSONObject;

public interface ResponseCallback {
    public void onResponse(JSONObject response,String tag);
    public void onError(com.android.volley.VolleyError error,String tag);
    public void onCancelled();
}
