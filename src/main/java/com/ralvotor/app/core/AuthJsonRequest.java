/*
 * Volley request that sends a form-encoded body and parses the reply as a JSON object. The
 * constructor's map becomes the form parameters through getParams. getHeaders builds fresh headers
 * on each call: the content type, the stored session key when LoginPrefs has one, and a user
 * agent. A successful parse goes to the response listener via deliverResponse; decoding or JSON
 * failures become a ParseError and go to the error listener.
 */
package com.ralvotor.app.core;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class AuthJsonRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> headers;
    private Context context;

    /**
     * The headers map is kept by reference and returned as-is from getParams(); it is not merged into getHeaders().
     */
    public AuthJsonRequest(final Context context, int method, String url, Map<String, String> headers,
                           Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.context = context;
        this.listener = reponseListener;
        this.headers = headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Body bytes are decoded using the charset name that HttpHeaderParser.parseCharset returns, then
            // parsed as JSON.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response's cache headers and may be null when those
            // headers forbid caching.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this on its delivery thread, the main thread by default; the listener given
        // to the constructor must be non-null.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        String userData= LoginPrefs.getUserData(context);
        // When no user data is stored, the session-key header is left out entirely rather than
        // sent with an empty value.
        if (userData != null)
            params.put("session-key", userData);
        params.put("User-Agent", com.android.viewerlib.utility.ViewerConfig.userAgent);

        return params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return headers;
    }
}
