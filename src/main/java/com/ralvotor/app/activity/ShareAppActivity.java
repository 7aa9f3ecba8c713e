/*
 * Offers several ways to share a download link to this app. onCreate calls setupShareContent,
 * which fills the inherited text, subject and image fields from the app's own package name. Each
 * public handler takes the clicked View, logs an analytics event and sends one of those fields.
 * shareToApp sends plain text straight to a given package when isAppInstalled finds it; otherwise
 * it shows a toast and falls back to shareViaIntents.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralvotor.app.R;

import app.account.RwHelper;
import util.image.ImageLoader;

public class ShareAppActivity extends MyActivity {

    /**
     * Both are set to this instance in onCreate.
     */
    private Context context;
    private ShareAppActivity activity;

    /**
     * The parameter is a package name. getPackageInfo throws NameNotFoundException for an unknown
     * package, so the result is true only when the lookup succeeds; any other exception also gives
     * false.
     */
    private boolean isAppInstalled(String uri) {

        PackageManager pm = getPackageManager();

        boolean app_installed = false;

        try {

            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);

            app_installed = true;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }


        return app_installed;
    }

    private void setupShareContent() {

        // The store link is built from getPackageName, so it always points at the listing of the
        // running app.
        String downloadText = "https://play.google.com/store/apps/details?id=" + getPackageName();

        StringBuilder sb = new StringBuilder();

        sb.append("Download newsleaf app & read newspapers, magazines, books & comics online & offline.\n");
        sb.append("Download now ! " + downloadText);

        // WhatsApp, SMS and the email body all share one message; only Twitter and Facebook get
        // their own wording.
        whatsappText = sb.toString();
        smsText = sb.toString();
        emailSubject = "Download newsleaf app";
        emailBody = sb.toString();

        twitterText = " Download @mynewsleaf app- " + downloadText + " and read newspapers, magazines, books & comics online & offline.";
        facebookText = "Download newsleaf app & read newspapers, magazines, books & comics online & offline.";

        shareCaption = "http://static.newsleaf.example/files/index_biglogo.png";

        shareImage = new ImageLoader(context).getShareImage(shareCaption, "android.png");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_app);
        super.initActivity("Share");

        context = this;
        activity = this;

        // setupShareContent must run before any share handler, since the handlers read the fields
        // it fills.
        setupDrawer();
        setupShareContent();

        RwHelper.logScreenView(context, "Share App");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if(menu.findItem(R.id.action_cart)!=null) {
            MenuItem item2 = menu.findItem(R.id.action_cart);
            item2.setVisible(false);
        }
        return true;
    }

    public void FBShare(View view) {

        RwHelper.logGaEvent(context, "Share : facebook", "clicked", ShareAppActivity.class.getSimpleName(), 0);

        // The content here is a web address rather than facebookText.
        shareToApp("com.facebook.katana", "Facebook", "http://www.newsleaf.example/");
    }

    public void GmailShare(View view) {
        RwHelper.logGaEvent(context, "Share : gmail", "clicked", ShareAppActivity.class.getSimpleName(), 0);

        Intent i = new Intent();
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. No recipient is set,
        // so the user enters one.
        i.setAction(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        i.putExtra(Intent.EXTRA_TEXT, emailBody);
        startActivity(Intent.createChooser(i, "Send email..."));
    }

    public void inviteFBFriends(View view) {


    }

    public void PinterestShare(View view) {

        RwHelper.logGaEvent(context, "Share : pinterest", "clicked", ShareAppActivity.class.getSimpleName(), 0);

        // Pinterest reuses the SMS text.
        shareToApp("com.pinterest", "Pinterest", smsText);
    }

    public void ShareAll(View view) {

        RwHelper.logGaEvent(context, "Share", "clicked", ShareAppActivity.class.getSimpleName(), 0);

        shareViaIntents();
    }

    public void TwitterShare(View view) {

        RwHelper.logGaEvent(context, "Share : twitter", "clicked", ShareAppActivity.class.getSimpleName(), 0);

        shareToApp("com.twitter.android", "Twitter", twitterText);
    }

    public void WhatsAppShare(View view) {

        RwHelper.logGaEvent(context, "Share : whatsapp", "clicked", ShareAppActivity.class.getSimpleName(), 0);

        shareToApp("com.whatsapp", "WhatsApp", smsText);
    }

    /**
     * When the package is installed, the intent targets it directly and no chooser appears. When
     * it is not, the fallback share does not receive the content prepared here; logShareEvent is
     * called with empty strings before it.
     */
    public void shareToApp(String packageName, String appName, String content) {


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);


        if (isAppInstalled(packageName)) {

            shareIntent.setPackage(packageName);
            startActivity(shareIntent);
        } else {
            showToastLong(appName + " is not installed on your phone.Please choose any other application to share ");
            logShareEvent("", "");
            shareViaIntents();
        }
    }

    private void setupDrawer() {
    }

}
