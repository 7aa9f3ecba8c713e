/*
 * Logs the user out both on the server and locally. logout posts a request to destroy the stored
 * session and, without waiting for the reply, clears static login state, the Facebook login,
 * WebView cookies, the cached profile and config, the push registration, the saved user id and the
 * viewer settings. Only the server reply is reported back, through the activity cast to
 * BooleanListener. It reports true only when the status flag is true, and false on a network
 * error.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.viewerlib.ViewerSettings;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.fcm.FcmHelper;
import com.ralvotor.app.utility.NetCoreEvents;
import com.ralvotor.app.utility.PreferenceStore;

import app.listener.BooleanListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user out of the account.
 */
public class LogoutHelper implements ResponseCallback {
  private final Context context;
  private final ApiClient apiRequest;
  private final Activity activity;

  public LogoutHelper(final Activity activity) {
    context = activity;
    this.activity = activity;
    apiRequest = new ApiClient(activity, this);
  }

  private void clearCookies() {
    // The sync manager instance is created before CookieManager is used. Then all cookies, expired
    // cookies and session cookies are removed in turn.
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookie();
    cookieManager.removeExpiredCookie();
    cookieManager.removeSessionCookie();
  }

  private void destroySession() {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      // The stored session key is read at this point, and the request is sent without waiting for
      // its reply.
      params.put("session_key", LoginPrefs.getUserData(context));
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/session/destroy/",
        "destroy.session.volley.tag", params);
  }

  private void logOutFacebook() {
    FacebookSdk.sdkInitialize(context);
    LoginManager.getInstance().logOut();
  }

  public void logout() {
    NetCoreEvents.checkUserEmail(context);
    destroySession();
    LoginActivity.clearStaticState();
    logOutFacebook();
    clearCookies();
    ProfilePresenter.clearProfile();
    RwHelper.clearConfigJson();
    new FcmHelper(activity).dissociate();
    PreferenceStore preferenceStore = new PreferenceStore(context, "userPref");
    // The id is overwritten with null only when one is stored.
    if (preferenceStore.getString(PreferenceStore.userIdKey) != null) {
      preferenceStore.putString(PreferenceStore.userIdKey, null);
    }
    ViewerSettings.getInstance().doLogout(context);
  }

  @Override
  public void onResponse(final JSONObject response, final String volleyTag) {
    // Starts false, so a missing response, a missing or false status, or a JSON error all report
    // false.
    Boolean loggedOut = false;
    try {
      if (volleyTag.equalsIgnoreCase("destroy.session.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          loggedOut = true;
        }
        ((BooleanListener) activity).onResult(loggedOut);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      ((BooleanListener) activity).onResult(loggedOut);
    }
  }

  @Override
  public void onCancelled() {
  }

  @Override
  public void onError(final com.android.volley.VolleyError error, final String volleyTag) {
    // Errors for other tags are ignored, because this helper sends only the destroy request.
    if (volleyTag.equalsIgnoreCase("destroy.session.volley.tag")) {
      ((BooleanListener) activity).onResult(false);
    }
  }
}
