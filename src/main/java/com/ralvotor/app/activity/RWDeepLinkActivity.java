/*
 * Routes an incoming link to an in-app screen. onCreate resolves a Firebase dynamic link from the
 * launching intent, and onNewIntent takes the raw data string of a later intent. In both cases a
 * non-empty URL is stored in deepLinkUrl and passed to a DeepLinkPresenter built with this
 * activity; an empty or missing link opens home instead. handleLinkData takes a JSON object whose
 * data.screen_name picks the target activity. When the data is missing, unknown or unparseable, it
 * falls back to opening deepLinkUrl in an outside app, so that field must be set before
 * handleLinkData runs.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.viewerlib.activity.PdfViewerActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.ralvotor.app.R;
import com.ralvotor.app.core.LoginPrefs;

import app.account.DeepLinkPresenter;
import app.account.RwHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RWDeepLinkActivity extends Activity {

    /**
     * Last URL taken from an intent; openWebUrl parses it for every fallback path.
     */
    private String deepLinkUrl;
    /**
     * Set to this activity in onCreate before anything else runs; every screen launch and
     * analytics call goes through it.
     */
    private Context context;

    /**
     * Logs the home event, starts HomeActivity and closes this routing screen.
     */
    private void openHome() {
        RwHelper.logGaEvent(context, "dl", "home", "HomeActivity", 0);
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        finish();
    }

    /**
     * Opens the deepLinkUrl field, which onNewIntent and resolveDynamicLink set. This method does
     * not finish the activity itself.
     */
    private void openWebUrl() {
        RwHelper.logGaEvent(context, "dl", "web", deepLinkUrl, 0);
        // ACTION_VIEW lets the system pick an installed app that handles the URL's scheme, such as
        // a browser for an https link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is blank because this activity shows nothing itself and only forwards to
        // another screen.
        setContentView(R.layout.blank);
        context = this;
        resolveDynamicLink();
    }

    private void resolveDynamicLink() {
        // The returned task may succeed with null data when the launching intent carries no
        // dynamic link, so the success path checks for null as well as failure.
        Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        // The listener is scoped to this activity, so the Task API drops it if the activity stops
        // before the lookup completes.
        task.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                Uri deepLinkUri = null;
                if (pendingDynamicLinkData != null) {
                    deepLinkUri = pendingDynamicLinkData.getLink();
                }
                Log.d("RWDeepLinkActivity", "deep link: " + deepLinkUri);
                // A null link or an empty string both count as having no link and lead to home.
                if (deepLinkUri != null && (!deepLinkUri.toString().isEmpty())) {
                    deepLinkUrl = deepLinkUri.toString();
                    new DeepLinkPresenter(RWDeepLinkActivity.this).requestDeepLink(deepLinkUrl);
                } else {
                    openHome();
                }
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed lookup is logged and then treated like having no link.
                Log.w("RWDeepLinkActivity", "getDynamicLink:onFailure", e);
                openHome();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        // Only the new intent's data string is read; setIntent is not called, so getIntent still
        // returns the original launch intent.
        deepLinkUrl = intent.getDataString();
        Log.d("rw_deeplink", "action>>" + action + "url>" + deepLinkUrl);
        if (deepLinkUrl != null && (!deepLinkUrl.isEmpty())) {
            new DeepLinkPresenter(this).requestDeepLink(deepLinkUrl);
        } else {
            openHome();
        }
    }

    /**
     * Expects an object shaped like {"data":{"screen_name":..., "target_id":...}}. Each recognised
     * branch only starts a screen, and the single finish at the bottom closes this activity
     * afterwards.
     */
    public void handleLinkData(JSONObject data) {
        if (data == null) {
            openWebUrl();
            finish();
            return;
        } else {
            try {
                // getJSONObject and getString throw JSONException when the key is absent, and the
                // catch below turns that into the web fallback.
                JSONObject linkData = data.getJSONObject("data");
                String screen_name = linkData.getString("screen_name");
                // target_id is optional and stays null when absent, so screens like "deal" or
                // "shelf" need no id, while the others receive a null extra.
                String target_id = null;
                if(linkData.has("target_id"))
                    target_id = linkData.getString("target_id");
                if (screen_name == null || screen_name.isEmpty()) {
                    openWebUrl();
                    finish();
                    return;
                } else {
                    // Screen names match case-insensitively, so "Publication" and "PUBLICATION"
                    // take the same branch.
                    if (screen_name.equalsIgnoreCase("home")) {
                        openHome();
                    } else if (screen_name.equalsIgnoreCase("publication")) {
                        RwHelper.logGaEvent(context, "dl", "goto t", target_id, 0);
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication_id", target_id);
                        context.startActivity(intent);
                    } else if (screen_name.equalsIgnoreCase("publisher")) {
                        RwHelper.logGaEvent(context, "dl", "goto p", target_id, 0);
                        Intent intent = new Intent(context, PublisherActivity.class);
                        intent.putExtra("publisher_id", target_id);
                        context.startActivity(intent);
                    } else if (screen_name.equalsIgnoreCase("all_issues")) {
                        RwHelper.logGaEvent(context, "dl", "goto i", target_id, 0);
                        Intent intent = new Intent(context, AllIssuesActivity.class);
                        intent.putExtra("title_id", target_id);
                        context.startActivity(intent);
                    } else if (screen_name.equalsIgnoreCase("volume")) {
                        RwHelper.logGaEvent(context, "dl", "goto v", target_id, 0);
                        // HomeActivity is started first so that it sits under VolumeActivity in
                        // the back stack, and Back from the volume lands on home.
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);

                        Intent volumeIntent = new Intent(context, VolumeActivity.class);
                        volumeIntent.putExtra("volume_id", target_id);
                        context.startActivity(volumeIntent);
                    } else if (screen_name.equalsIgnoreCase("type")) {
                        // The event label is built from the id, e.g. a target_id of "magazine"
                        // logs "goto magazines".
                        RwHelper.logGaEvent(context, "dl", "goto " + target_id + "s", target_id, 0);
                        Intent intent = new Intent(context, TypeActivity.class);
                        intent.putExtra("type", target_id);
                        context.startActivity(intent);
                    } else if (screen_name.equalsIgnoreCase("tag")) {
                        // tag_key is required here, so a tag link without it throws and falls back
                        // to the web URL. target_id fills both the "tag_type" and "type" extras.
                        String tag_key = linkData.getString("tag_key");
                        RwHelper.logGaEvent(context, "tag", "goto tag", tag_key, 0);
                        Intent intent = new Intent(context, TitleListActivity.class);
                        intent.putExtra("tag_type", target_id);
                        intent.putExtra("tag_key", tag_key);
                        intent.putExtra("type", target_id);
                        context.startActivity(intent);
                    } else if (screen_name.equalsIgnoreCase("deal")) {
                        RwHelper.logGaEvent(context, "dl", "goto deals", "deal", 0);
                        Intent intent = new Intent(context, DealActivity.class);
                        context.startActivity(intent);
                    } else if (screen_name.equalsIgnoreCase("viewer_read")) {
                        RwHelper.logGaEvent(context, "dl", "goto read", "viewer", 0);
                        Intent intent = new Intent(context, PdfViewerActivity.class);
                        intent.putExtra("volume_id", target_id);
                        context.startActivity(intent);
                    } else if (screen_name.equalsIgnoreCase("shelf")) {
                        // The shelf needs a logged-in user; with no stored user data the link
                        // opens in the outside app instead.
                        if (LoginPrefs.getUserData(context) == null) {
                            openWebUrl();
                        } else {
                            RwHelper.logGaEvent(context, "dl", "goto shelf", "shelf", 0);
                            Intent intent = new Intent(context, ShelfActivity.class);
                            context.startActivity(intent);
                        }
                    } else if (screen_name.equalsIgnoreCase("clip")) {
                        RwHelper.logGaEvent(context, "dl", "goto clips", "clip", 0);
                        Intent intent = new Intent(context, ClipImageActivity.class);
                        intent.putExtra("clip_id", target_id);
                        context.startActivity(intent);
                    } else {
                        // Any screen name not listed above opens the original URL outside the app.
                        openWebUrl();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed payloads still take the user somewhere by opening the original URL.
                openWebUrl();
            }
        }
        // Reached by every branch that did not return early, including home and shelf.
        finish();
    }
}
