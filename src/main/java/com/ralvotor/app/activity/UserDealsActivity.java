/*
 * Shows a web page of user deals inside a WebView built in code, loading the address passed as the
 * "user_deals_url" intent extra and sending the session JSON and a device identifier as "userdata"
 * and "devicedata" request headers. Cache and cookies are cleared before the load, and a progress
 * dialog follows page loading: it is shown on each page start and dismissed on each page finish.
 * The page's script can call loadUserShelf on the bridge registered as "Android", which opens the
 * shelf for a logged-in user or offers a login dialog otherwise.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.core.LoginPrefs;

import app.account.ProfilePresenter;
import app.account.RwHelper;

import java.util.HashMap;
import java.util.Map;

public class UserDealsActivity extends Activity {
    private WebView webView;
    private String url;
    /**
     * Created and shown in onCreate, toggled by the WebViewClient callbacks, and dismissed on back
     * press and destroy.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private UserDealsActivity activity;

    /**
     * Dismisses any showing progress dialog
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the user shelf, or asks the user to log in first
     */
    public void openShelfOrLogin() {
        // Missing stored user data counts as logged out. Only the Login button starts
        // LoginActivity and finishes this page; closing the dialog any other way leaves the deals
        // page open.
        if (LoginPrefs.getUserData(context) == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Login for shelf");
            alertDialog.setMessage("You are not Logged-in.");
            alertDialog.setButton("Login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(UserDealsActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            alertDialog.show();
        } else {
            startActivity(new Intent(this, ShelfActivity.class));
            finish();
        }
    }

    /**
     * Registered under the name "Android", so page script reaches it as Android.loadUserShelf();
     * the constructor ignores its context argument.
     */
    public class JavaScriptInterface {
        JavaScriptInterface(Context c) {
        }

        @JavascriptInterface
        public void loadUserShelf() {
            Logger.trace("com.ralvotor.app.core.UserDealsActivity", "JavaScriptInterface : loadUserShelf :: start");
            try {
                // JavaScript bridge methods run on a WebView background thread, so the dialog and
                // the activity start are posted to the UI thread.
                runOnUiThread(() -> openShelfOrLogin());
            } catch (Exception e) {
                Logger.trace("com.ralvotor.app.core.UserDealsActivity", "JavaScriptInterface : loadUserShelf -- Exception");
                e.printStackTrace();
            }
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
        Logger.log("com.ralvotor.app.core.UserDealsActivity : onConfigurationChanged");
    }

    /**
     * Called when the activity is created
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context = this;

        Intent i = getIntent();
        url = i.getStringExtra("user_deals_url");
        Logger.trace("com.ralvotor.app.core.UserDealsActivity", "onCreate : user_deals_url=" + url);

        // Shown before the first load; onPageStarted shows it again for every later navigation
        // inside the page.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        String userData = ProfilePresenter.getSessionJson(context);
        String deviceData = RwHelper.getDeviceIdentifier(activity);

        // loadUrl sends these headers only with this first request, not with links the user
        // follows afterwards.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("userdata", userData);
        extraHeaders.put("devicedata", deviceData);

        //for cookie support
        CookieSyncManager.createInstance(context);

        Logger.trace("com.ralvotor.app.core.UserDealsActivity", "onCreate : user_data present -- " + (userData != null));
        Logger.trace("com.ralvotor.app.core.UserDealsActivity", "onCreate : device_data= " + deviceData);

        //webview handlers
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        JavaScriptInterface jsInterface = new JavaScriptInterface(this.getApplicationContext());
        webView.addJavascriptInterface(jsInterface, "Android");

        WebSettings settings = webView.getSettings();
        // Clearing the cache and every stored cookie means the page starts with no earlier
        // browsing state; the session reaches the server only through the headers above.
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();

        // Enable java script so that javascript code will execute inside webview
        settings.setJavaScriptEnabled(true);
        // Cookies are accepted again after the wipe, so the page can set fresh ones during this
        // visit.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                Logger.trace("com.ralvotor.app.core.UserDealsActivity", "onPageFinished : url= " + url);
                // The isShowing check lets onPageFinished fire several times, such as across
                // redirects, without dismissing a dialog that is already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                Logger.trace("com.ralvotor.app.core.UserDealsActivity", "onPageStarted : url= " + url);
            }
        });
        setContentView(webView);


        webView.loadUrl(url, extraHeaders);
    }


    /**
     * Called on exit from activity
     */
    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to the window of an activity that
        // is being destroyed.
        dismissProgress();
        super.onDestroy();
    }

}
