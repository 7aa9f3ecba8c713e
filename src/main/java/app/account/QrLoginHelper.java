/*
 * Posts a scanned QR code together with the stored session key and the app's version and package,
 * then reports a single true or false result to the QR activity.
 */
package app.account;

import android.content.Context;

import com.ralvotor.app.activity.WebLoginWithQRCode;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QrLoginHelper implements ResponseCallback {
  private WebLoginWithQRCode qrActivity;
  private final Context context;

  public QrLoginHelper(final WebLoginWithQRCode activity) {
    this.context = activity;
    qrActivity = activity;
  }

  /**
   * If building the parameters throws, failure is reported at once and no request is sent.
   */
  public void sendQrCode(final String qrCode) {
    ApiClient apiRequest = new ApiClient(context, this);
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("session_key", LoginPrefs.getUserData(context));
      params.put("code_key", qrCode);
      params.put("app_version", "4.5.3.3");
      params.put("app_package", "com.ralvotor.app");
    } catch (Exception e) {
      e.printStackTrace();
      qrActivity.notifyLoginResult(false);
      return;
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/setqrcodedetails",
        "qrcode.volley.tag", params);
  }

  @Override
  public void onResponse(final JSONObject response, final String volleyTag) {
    if (volleyTag.equalsIgnoreCase("qrcode.volley.tag")) {
      try {
        // A missing response, a missing status, a false status and a JSON error all count as
        // failure.
        if (response == null || !response.has("status")
            || !response.getBoolean("status")) {
          qrActivity.notifyLoginResult(false);
        } else {
          qrActivity.notifyLoginResult(true);
        }
      } catch (JSONException e) {
        qrActivity.notifyLoginResult(false);
      }
    }
  }

  @Override
  public void onError(final com.android.volley.VolleyError error, final String volleyTag) {
    // Any network error reports failure, whatever its tag.
    qrActivity.notifyLoginResult(false);
  }

  @Override
  public void onCancelled() {
  }
}
