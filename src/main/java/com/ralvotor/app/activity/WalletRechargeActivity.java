/*
 * Lets a logged-in user top up the wallet inside a WebView. onCreate returns to LoginActivity when
 * no session key is stored; otherwise it logs a screen view, sets up the WebView with JavaScript,
 * DOM storage, cookies and a bridge object, and POSTs the session key with a URL-encoded recharge
 * address to a session endpoint. RechargePageClient shows a progress dialog while each page loads,
 * and getRechargeStatus in the bridge ends the activity when the page reports a result.
 */
package com.ralvotor.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ApiRequest;

import app.account.ProfilePresenter;
import app.account.RwHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the recharge web page in a WebView. The page reports its result through the
 * "RalvotorWallet" bridge, and RESULT_OK makes WalletActivity reload the balance.
 */
public class WalletRechargeActivity extends Activity {

    /**
     * Created by RechargePageClient for each page load and set to null when the page finishes.
     */
    private ProgressDialog progressDialog;
    private WalletRechargeActivity activity;
    private WalletRechargeActivity self;
    private WebView webView;

    /**
     * Dismisses any open dialog before back or destroy, so that it does not outlive the activity
     * window.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        dismissProgress();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.self = this;

        // Validate
        String existingKey = LoginPrefs.getUserData(this);
        // Without a stored session key, the screen hands over to LoginActivity and returns before
        // any WebView is made.
        if (existingKey == null) {
            Toast.makeText(this.activity, "Please login to continue.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this.activity, LoginActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }

        // Screen View >> WalletRecharge (User Info)
        ApiRequest userInfo = ProfilePresenter.getProfile();
        String screenName = "WalletRecharge : ";
        if (userInfo != null) {
            screenName += userInfo.getQueryString();
        }
        RwHelper.logScreenView(this.activity, screenName);

        CookieSyncManager.createInstance(this.activity);
        this.webView = new WebView(this.activity);
        JavaScriptInterface jsi = new JavaScriptInterface(this.getApplicationContext());
        // The page can call methods annotated with @JavascriptInterface on this object under the
        // name "RalvotorWallet".
        this.webView.addJavascriptInterface(jsi, "RalvotorWallet");

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        this.webView.setWebViewClient(new RechargePageClient());
        setContentView(this.webView);

        String rechargeUrl = "https://www.newsstand.example/mywallet/recharge/src/app.android?surl=https://www.newsstand.example/user/postrechargewallet/status/success&furl=https://www.newsstand.example/user/postrechargewallet/status/fail";
        String returnUrl = rechargeUrl;
        // The recharge address carries its own query string, so encoding turns "?", "&" and "="
        // into %3F, %26 and %3D and keeps the whole address as the single "ru" value. If encoding
        // fails, the unencoded address is used.
        try {
            returnUrl = URLEncoder.encode(rechargeUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sessionUrl = "https://www.newsstand.example/user/renewsession/";

        String postData = "session_key=" + LoginPrefs.getUserData(this.self) +
                "&ru=" + returnUrl;
        // The form body is sent as UTF-8 bytes in a POST to the session endpoint, not as a GET
        // query.
        this.webView.postUrl(sessionUrl, EncodingUtils.getBytes(postData, "UTF-8"));
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Receives results from the page; the WebView calls these methods on its own background
     * thread, not on the UI thread.
     */
    public class JavaScriptInterface {
        Context context;

        JavaScriptInterface(Context ctx) {
            this.context = ctx;
        }

        @JavascriptInterface
        public void getRechargeStatus(String response) {
            try {
                JSONObject rechargeRes = new JSONObject(response);
                // A true "status" reports success and a false one just finishes, leaving the
                // default cancelled result so the wallet screen does not reload. A missing
                // "status" or malformed JSON is only logged and the page stays open.
                if (rechargeRes.getBoolean("status")) {
                    String credits = "";
                    // If data.credits is absent the text stays empty, and the message still reads
                    // as a success.
                    if (rechargeRes.has("data") && rechargeRes.getJSONObject("data").has("credits")) {
                        credits = rechargeRes.getJSONObject("data").getString("credits");
                    }
                    String msg = "Recharge successfull. " + credits + " Credits added to your Wallet.";
                    // Toasts must be shown from the UI thread, so this one is posted there from
                    // the bridge thread.
                    activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_LONG).show());
                    String label = "walletrecharge : " + credits;
                    RwHelper.logGaEvent(this.context, label, "recharge", "WalletRechargeActivity", 0);
                    Intent intent = new Intent();
                    // RESULT_OK is set before finishing so the calling wallet screen reloads its
                    // balance.
                    setResult(RESULT_OK, intent);
                    activity.finish();
                } else {
                    // recharge not successful
                    activity.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps at most one dialog: a new one is made only when none is showing, and it is cleared
     * when a page finishes so the next load makes a fresh one.
     */
    class RechargePageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if ((progressDialog == null) || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please wait while loading...");
                progressDialog.show();
            }
        }
    }
}
