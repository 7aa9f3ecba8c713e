/*
 * Runs checkout inside a full-screen WebView for a logged-in user and turns page events into app
 * navigation. onCreate sends a user without stored user data to login. Otherwise it either loads a
 * checkout URL passed in the extras or POSTs the stored session key to the fixed checkout page.
 * CheckoutWebViewClient hides the shared progress dialog when a page finishes, reports load errors
 * to a server endpoint and hands "smsto" links with a body to the SMS app. Page script calls the
 * JavaScriptInterface methods registered as "Android", which open the home or shelf screen and
 * finish this activity.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.viewerlib.utility.Logger;
import com.android.volley.VolleyError;
import org.apache.http.util.EncodingUtils;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import app.account.ProfilePresenter;
import app.account.RwHelper;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends Activity  {

    private Context context;
    /**
     * Same object as context; kept so the inner classes can start activities and call finish on
     * the outer activity.
     */
    private CheckoutActivity activity;
    private WebView webView;
    private ProgressDialog progressDialog;
    // purchase from digicase
    private boolean digiCaseCheckout = false;
    /**
     * Set only from the intent extras. When it is non-null and digiCaseCheckout is true, it
     * replaces the POST to the default checkout page.
     */
    private String checkoutUrl = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        //loading unauthorized error
        if (LoginPrefs.getUserData(this) == null)
        {
            // A null from LoginPrefs.getUserData is treated as logged out. The return after finish
            // is needed because finish does not end onCreate; without it the WebView would still
            // be built and would post "session_key=null".
            Toast.makeText(activity, "Please login to continue.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras both fields keep their defaults, so the page falls back to the POST
        // below.
        if (bundle != null){
            //fetch data
            digiCaseCheckout = bundle.getBoolean("digicase_checkout",false);
            checkoutUrl = bundle.getString("digicase_checkout_url", null);
        }

        // Stays up until the first onPageFinished or onPause; both check isShowing, so only the
        // first of them dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        // Creates the legacy cookie sync singleton; the deprecation suppression on onCreate covers
        // this call.
        CookieSyncManager.createInstance(this);

        //log Screen view
        ApiRequest profileRequest = ProfilePresenter.getProfile();
        String ga_label = "Checkout : ";
        // The analytics label stays "Checkout : " when ProfilePresenter.getProfile returns null;
        // otherwise that request's query string is appended.
        if (profileRequest!=null){
            ga_label = ga_label+profileRequest.getQueryString();
        }
        RwHelper.logScreenView(context, ga_label);

        webView = new WebView(this);
        final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this.getApplicationContext());
        // Exposes the JavaScriptInterface methods to page script as window.Android, e.g.
        // Android.continueShopping(). The constructor ignores the context it receives.
        webView.addJavascriptInterface(myJavaScriptInterface, "Android");
        WebSettings settings = webView.getSettings();
        // DOM storage and JavaScript are switched on before any load, so checkout scripts and the
        // bridge work on the first page.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Applied only on Lollipop and later, where setMixedContentMode exists; it lets an
            // https page load http sub-resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage( String message, int lineNumber, String sourceID) {
                Logger.log("onConsoleMessage ::", "message >>" + message);
            }
        });
        webView.setWebViewClient(new CheckoutWebViewClient());

        setContentView(webView);

        //post the data
        String postUrl = "https://www.paperstand.example/m/checkoutv2?src=paperstand.android";

        String sessionKey = LoginPrefs.getUserData(context);

        String queryString = "session_key=" + sessionKey;

        // The passed URL is used only when the flag is also set. A URL without the flag, or the
        // flag without a URL, falls through to the POST.
        if (digiCaseCheckout && checkoutUrl != null){
            webView.loadUrl(checkoutUrl);
        } else {
            // The session key is concatenated as-is, without URL encoding, and its UTF-8 bytes
            // form the whole POST body.
            webView.postUrl(postUrl, EncodingUtils.getBytes(queryString, "UTF-8"));

        }

    }

    @Override
    protected void onPause(){
        super.onPause();

        // Dismissing here as well covers leaving the screen before any page has finished; the
        // checks let this run whether or not a page already dismissed the dialog.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


    class CheckoutWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Uses the older four-argument error callback. Logs the failure, then posts a report with
         * the URL, code, description, package, version and device data. Every callback of the
         * ApiClient is empty, so the report's outcome has no visible effect.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.log("CheckoutActivity ::", "onReceivedError :: failingUrl url >>" + failingUrl + "->" +
                    view.toString());

            ApiClient client = new ApiClient(context, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject jsonResponse, String message) {

                }

                @Override
                public void onError(VolleyError response, String code) {

                }

                @Override
                public void onCancelled() {

                }
            });

            HashMap<String, String> params = new HashMap<>();
            // The try only guards building the map. If a RwHelper call throws, the keys added
            // before it are kept and the request is still sent.
            try {
                params.put("web_url", failingUrl);
                params.put("error_code", errorCode+"");
                params.put("description", description);
                params.put("app_package", context.getApplicationContext().getPackageName());
                params.put("app_version", RwHelper.getVersionName(context));
                params.put("device_data", RwHelper.getDeviceIdentifier(context));
            } catch (Exception e) {
                e.printStackTrace();
            }

            client.postRequest("https://api.paperstand.example/v2/device/reportwebpageerror", "send.webpageerror.volley.tag", params);

        }

        /**
         * Returning false lets the WebView load the URL itself; only "smsto" URLs that contain
         * "?body=" are taken over. E.g. "smsto:123?body=Hi%20there" opens the SMS app for
         * "smsto:123" with the body "Hi there". A URL without a scheme makes getScheme return
         * null, so equalsIgnoreCase throws and the catch falls through to false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri;

            uri = Uri.parse(url);

            String actionScheme = uri.getScheme();
            String actionHost = uri.getHost();

            try {
                Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
                String[] parsedUrl = url.split("\\?body=");
                if(actionScheme.equalsIgnoreCase("smsto") && parsedUrl.length > 1){
                    newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parsedUrl[0]));
                    // Single-argument URLDecoder.decode uses the platform default charset and
                    // turns "+" into a space.
                    newIntent.putExtra("sms_body", URLDecoder.decode(parsedUrl[1]));
                    view.getContext().startActivity(newIntent);
                    return true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return false;
        }

    }

    public class JavaScriptInterface {

        JavaScriptInterface(Context c) {

        }

        @JavascriptInterface
        public void continueShopping() {
            // Opens the home screen and closes checkout, so back does not return to the payment
            // page.
            Intent intent = new Intent(activity, HomeActivity.class);
            startActivity(intent);
            activity.finish();
        }

        @JavascriptInterface
        public void onDigiCasePurchase(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getBoolean("status")){
                    Toast.makeText(activity, "Purchase successful. "+ "Item(s) added to your shelf.", Toast.LENGTH_LONG).show();
                    //start shelf activity
                    Intent intent = new Intent(activity, ShelfActivity.class);
                    startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Unable to Purchase.", Toast.LENGTH_LONG).show();
                    activity.finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Unable to Purchase.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }

        @JavascriptInterface
        public void getUserData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getBoolean("status")){
                    Toast.makeText(activity, "Purchase successful. "+ "Item(s) added to your shelf.", Toast.LENGTH_LONG).show();
                    //start shelf activity
                    Intent intent = new Intent(activity, ShelfActivity.class);
                    startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Unable to Purchase.", Toast.LENGTH_LONG).show();
                    activity.finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Unable to Purchase.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }

    }
}
