/*
 * Shows the terms-of-use page in a full-screen WebView with a progress dialog. onCreate first sets
 * a toolbar layout as the action bar, then replaces the content with the WebView. PageLoadClient
 * dismisses the dialog when a page finishes and keeps the WebView from following tapped links.
 */
package com.ralvotor.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralvotor.app.R;

import app.account.RwHelper;

public class TermsConditionActivity extends AppCompatActivity {

    private WebView webView;
    private Context context;
    private TermsConditionActivity activity;
    private ProgressDialog loadingDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // The toolbar layout is only needed to set the support action bar; setContentView(webView)
        // below replaces it as the visible content.
        setContentView(R.layout.only_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading..");
        loadingDialog.show();
        // CookieSyncManager needs createInstance before cookies are used on older platform
        // versions.
        CookieSyncManager.createInstance(this);
        RwHelper.logScreenView(context, "Terms : ");
        webView = new WebView(this);
        CookieManager.getInstance().setAcceptCookie(true);

        webView.setWebViewClient(new PageLoadClient());
        setContentView(webView);
        webView.loadUrl("https://www.magstore.example/m/terms-of-use", null);
    }

    class PageLoadClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingDialog.isShowing()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true tells WebView the app has handled the URL, so tapped links are not loaded
         * and the view stays on the terms page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }
}
