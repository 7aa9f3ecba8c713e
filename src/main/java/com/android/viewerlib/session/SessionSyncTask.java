package com.android.viewerlib.session;

import android.content.Context;
import android.os.AsyncTask;

import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.helpers.UrlConfig;
import com.android.viewerlib.network.ApiClient;
import com.android.viewerlib.utility.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings SessionManager in line with the login token saved by ViewerSettings.doLogin: the token
 * is checked with POST v2/user/session/validate (session_key). A valid token becomes the session;
 * a token the backend rejects, or no token, leaves no session. When the backend cannot be reached
 * the token is used as it is, so reading offline keeps the login.
 */
public class SessionSyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "com.android.viewerlib.session.SessionSyncTask";
    private final Context context;

    public SessionSyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        sync(context);
        return null;
    }

    /**
     * Blocking; call off the main thread.
     */
    public static void sync(Context context) {
        String token = AppUtils.getLoginSession(context);
        if (token == null) {
            SessionManager.clearSession();
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("session_key", token));
        String reply = ApiClient.post(UrlConfig.getApiUrl() + "v2/user/session/validate", params);
        if (reply == null) {
            SessionManager.setSession(token);
            return;
        }
        try {
            if (new JSONObject(reply).optBoolean("status"))
                SessionManager.setSession(token);
            else
                SessionManager.clearSession();
        } catch (JSONException e) {
            Logger.error(TAG, "validate reply is not JSON: " + e.getMessage());
            SessionManager.setSession(token);
        }
    }
}
