package com.ralvotor.app.core;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request yielding a JSONObject. It sends a form-encoded content type and adds a session-key
 * header when one is stored.
 */
public class AuthJsonRequest extends f.a.b.n_2<JSONObject> {
    private f.a.b.p_2.b<JSONObject> listener;
    private Map<String, String> headers;
    private Context context;

    /**
     * The headers map is kept by reference and returned as-is from t(); it is not merged into r().
     */
    public AuthJsonRequest(final Context context, int method, String url, Map<String, String> headers,
                           f.a.b.p_2.b<JSONObject> reponseListener, f.a.b.p_2.a errorListener) {
        super(method, url, errorListener);
        this.context = context;
        this.listener = reponseListener;
        this.headers = headers;
    }

    @Override
    public String o() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected f.a.b.p_2<JSONObject> M(f.a.b.k_2 response) {
        try {
            // Body bytes are decoded using the charset name that f.a.b.x.e_2.f returns, then
            // parsed as JSON.
            String jsonString = new String(response.a, f.a.b.x.e_2.f(response.b));
            return f.a.b.p_2.c(new JSONObject(jsonString), f.a.b.x.e_2.e(response));
        } catch (UnsupportedEncodingException e) {
            return f.a.b.p_2.a(new f.a.b.m_2(e));
        } catch (JSONException je) {
            return f.a.b.p_2.a(new f.a.b.m_2(je));
        }
    }

    @Override
    protected void g(JSONObject response) {
        listener.a(response);
    }

    @Override
    public Map<String, String> r() throws f.a.b.a {
        // A new map is built on each call, so a session key stored or cleared later is picked up.
        // session-key is left out when LoginPrefs returns null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        String userData= LoginPrefs.getUserData(context);
        if (userData != null)
            params.put("session-key", userData);
        params.put("User-Agent", com.android.viewerlib.utility.ViewerConstants.USER_AGENT);

        return params;
    }

    @Override
    protected Map<String, String> t() throws f.a.b.a {
        return headers;
    }
}
