/*
 * request shows progress, then builds a Volley POST whose form body is the given params and whose
 * headers carry the User-Agent and, when there is one, the session key. It queues the request on
 * one RequestQueue shared by all instances. The reply string is parsed to a JSONObject before the
 * listener sees it, and the tag reaches every callback.
 */
package com.android.viewerlib.network;

import android.content.Context;

import com.android.viewerlib.session.SessionManager;
import com.android.viewerlib.utility.ViewerConfig;
import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form with Volley and hands the JSON reply to a ResponseListener. A reply that is not a
 * JSON object arrives as a ParseError.
 */
public class JsonRequester {

    /**
     * Static and created lazily from the application context by the first instance, so contexts
     * passed to later instances are not used for the queue.
     */
    private static RequestQueue queue;
    private final ResponseListener listener;

    public JsonRequester(Context context, ResponseListener listener) {
        this.listener = listener;
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void request(String url, final String tag, final HashMap<String, String> params) {
        // Called synchronously before queueing, so it comes before onResponse or onError.
        listener.showProgress();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            listener.onResponse(new JSONObject(response), tag);
                        } catch (JSONException e) {
                            // A body that is not a JSON object, such as an array or HTML, is
                            // wrapped so that the listener handles it on the same error path.
                            listener.onError(new ParseError(e), tag);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error, tag);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", ViewerConfig.userAgent);
                // Read when Volley builds the request's headers rather than when request is
                // called, so a session set in between is sent.
                String session = SessionManager.getSession();
                if (session != null)
                    headers.put("session-key", session);
                return headers;
            }
        };
        // Lets the queue cancel requests by this tag.
        request.setTag(tag);
        queue.add(request);
    }
}
