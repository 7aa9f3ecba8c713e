/*
 * Shows a URL handed in by the launching intent, either inside an in-app WebView or through an
 * external browser, and finishes at once when the URL extra is missing, empty or the text "null".
 * In WebView mode, page scripts get a WebBridge object under the name "Android", and
 * PageLoadClient keeps one progress dialog up while each page loads. A user with stored login data
 * reaches the page through a POST to a session-renewal endpoint that carries that data and the
 * encoded return URL; anyone else loads the URL directly. The progressDialog field is shared by
 * the load client, back handling and onDestroy.
 */
package com.ralvotor.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.R;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ApiRequest;

import app.account.ProfilePresenter;
import app.account.RwHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {
    /**
     * Set to this in onCreate so inner classes and bridge callbacks can name the activity; it is
     * null until onCreate runs.
     */
    private WebActivity webActivity;
    /**
     * Built in onPageStarted and set back to null in onPageFinished, so null or a hidden dialog
     * means no load is being shown.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Created only on the in-app path; it stays null when the URL goes to an external browser.
     */
    private WebView webView;

    /**
     * The null check covers the external-browser and invalid-URL paths, where no page load ever
     * creates a dialog; the field itself is left unchanged.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Ties the progress dialog to the WebView's page-load callbacks.
     */
    class PageLoadClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("com.ralvotor.app.v3.activity.WebActivity", "WebViewClient : onPageStarted :: url==" + url);
            // A new dialog is made only when none is showing, so a second onPageStarted before
            // onPageFinished reuses the open one; the isFinishing check avoids showing a window
            // for an activity that is closing.
            if ((progressDialog == null || !progressDialog.isShowing()) && !isFinishing()) {
                progressDialog = new ProgressDialog(webActivity);
                progressDialog.setMessage("Please wait while loading...");
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("com.ralvotor.app.v3.activity.WebActivity", "WebViewClient : onPageFinished :: url==" + url);
            if (progressDialog != null && progressDialog.isShowing()) {
                // While the activity is finishing, the dialog is left for onBackPressed or
                // onDestroy to dismiss.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

    }

    void openExternally(String url) {

        try {
            try {
                Uri intentUri = Uri.parse("googlechrome://navigate?url=" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (ActivityNotFoundException ex) {
                Uri intentUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class WebBridge {

        /**
         * The context argument is ignored; the methods reach the activity through the outer
         * fields.
         */
        WebBridge(Context c) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void continueShopping() {
            // Returns to HomeActivity and closes this screen, ending the web flow.
            Intent i = new Intent(webActivity, HomeActivity.class);
            startActivity(i);
            webActivity.finish();

        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void loadShelf(String jsonString) {
            try {
                JSONObject response = new JSONObject(jsonString);

                boolean status = response.getBoolean("status");
                if (status) {
                    final String user_data = LoginPrefs.getUserData(context);
                    if (response.has("message"))
                        response.getString("message");
                    if (user_data != null) {
                        RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Item_Purchased"));
                        Intent intent = new Intent(webActivity, PostPurchaseActivity.class);
                        startActivity(intent);
                    }
                    webActivity.finish();
                } else {
                    // The toast has to be shown from the main thread, so it is posted there, while
                    // finish is called right away from the bridge thread.
                    webActivity.runOnUiThread(() -> Toast.makeText(webActivity, "Unable to Purchase.", Toast.LENGTH_LONG).show());
                    webActivity.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                webActivity.runOnUiThread(() -> Toast.makeText(webActivity, "Unable to Purchase.", Toast.LENGTH_LONG).show());
                webActivity.finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Dismissed before the default back handling closes the activity, so the dialog window is
        // not left behind.
        dismissProgressDialog();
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
        webActivity = this;
        context = this;
        Logger.debug("com.ralvotor.app.v3.activity.WebActivity", "onCreate");
        final String url = getIntent().getStringExtra("url");
        // Defaults to false, so a missing extra sends the URL to an external browser.
        boolean open_url_in_webview = getIntent().getBooleanExtra("open_web_view", false);

        // Rejects null, "" and the literal text "null" in any case, e.g. "NULL", before anything
        // else runs.
        if ((url != null) && (!url.isEmpty()) && (!url.equalsIgnoreCase("null"))) {
            ApiRequest profileData = ProfilePresenter.getProfile();
            String screenName = "WebDealActivity : ";
            // Without a profile, the logged screen name is just the prefix "WebDealActivity : ".
            if (profileData != null)
                screenName = "WebDealActivity : " + profileData.getQueryString();
            Logger.debug("com.ralvotor.app.v3.activity.WebActivity", "WebViewClient : open_web_view==" + open_url_in_webview);
            RwHelper.logScreenView(webActivity, screenName);
            if (open_url_in_webview) {
                // Creates the cookie sync singleton, which older platform releases need before
                // cookie syncing can be used.
                CookieSyncManager.createInstance(webActivity);
                webView = new WebView(this);
                WebBridge webBridge = new WebBridge(getApplicationContext()); //getting bridge
                // "Android" is the global name that page scripts use to reach the bridge.
                webView.addJavascriptInterface(webBridge, "Android"); //binding bridge
                WebSettings webSettings = webView.getSettings();
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                // setMixedContentMode exists only from API 21, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);

                // Forwards page console output to the debug log.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        Logger.debug("onConsoleMessage ::", "message >>" + message);
                    }
                });

                webView.setWebViewClient(new PageLoadClient());
                setContentView(webView);
                // Stays empty if encoding throws; UTF-8 is always supported on the platform, so in
                // practice the encoded form is used.
                String returnUrl = "";
                try {
                    returnUrl = URLEncoder.encode(url, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                Logger.debug("com.ralvotor.app.v3.activity.WebActivity", "OnCreate returnUrl = " + returnUrl);
                String userData = LoginPrefs.getUserData(context);

                // A logged-in user gets the web session renewed before landing on the return URL
                if (userData != null) {
                    // The body is form-encoded text with two fields, session_key and ru; the log
                    // line below masks the session value.
                    String postData = "session_key=" + userData+"&ru="+returnUrl;
                    Logger.debug("com.ralvotor.app.v3.activity.WebActivity", "OnCreate postData = session_key=***&ru=" + returnUrl);
                    // Sent as UTF-8 bytes, and the endpoint receives the return URL in ru.
                    webView.postUrl("https://www.newsdesk.example/user/renewsession/",EncodingUtils.getBytes(postData,"UTF-8"));
                } else {
                    webView.loadUrl(url);
                }
            } else  {
                // External path: hand the URL off and close this activity at once, since no
                // content view was set.
                openExternally(url);
                finish();
            }
        } else {
            // Invalid URL: close without showing anything.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // findItem returns null when the menu has no cart entry, hence the check; returning true
        // keeps the menu shown.
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (cartItem != null)
            cartItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Covers a dialog still up when the activity is destroyed without a back press, such as
        // after a bridge call finishes it.
        dismissProgressDialog();
        super.onDestroy();
    }

}
