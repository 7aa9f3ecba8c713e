/*
 * Startup screen that either routes a tapped push notification straight to the matching content
 * screen or, for a normal launch, starts loading home data and then moves to HomeActivity.
 * onCreate logs the screen and loads remote config. It then calls handleNotification when the
 * intent carries extras, otherwise startLoading. Each open* helper starts its target activity and
 * finishes the splash so Back does not return here. startLoading hands this activity to
 * HomePresenter, and the SessionListener callbacks onHomeLoaded and onSessionExpired both open
 * HomeActivity. A loading toast is posted for five seconds later, and onPause removes it if the
 * splash is left first.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.core.SessionListener;
import com.ralvotor.app.core.HomePresenter;

import app.account.RwHelper;
import app.ads.RemoteConfigLoader;

import org.json.JSONObject;

public class SplashActivity extends Activity implements SessionListener {

    private Context context;

    private View splashView;

    private HomePresenter loader;

    /**
     * Stays null in this class, so loadHome always receives null.
     */
    private String sessionKey = null;

    private Handler handler;

    /**
     * Kept so showMessage can update a toast already on screen and onPause can cancel it.
     */
    public Toast toast;

    private void openClip(String clipId) {
        Intent intent = new Intent(context, ClipGalleryActivity.class);
        // Concatenating with an empty string stores the id as a String extra.
        intent.putExtra("clip_id", "" + clipId);
        context.startActivity(intent);
        finish();
    }

    private void openInvite() {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        startActivity(intent);
        finish();
    }

    private void openTagList(String key, String type, String orderBy, String price, String tagName) {
        Intent intent = new Intent(context, TitleListActivity.class);
        intent.putExtra("tag_key", key);
        intent.putExtra("type", type);
        // tag_type is fixed to language here, unlike openTagTitles, which takes it from the
        // notification. order_by and price are added only when non-empty, and the display name
        // only when non-null.
        intent.putExtra("tag_type", "language");

        if (orderBy != null && !orderBy.isEmpty()) {
            intent.putExtra("order_by", orderBy);
        }

        if (price != null && !price.isEmpty()) {
            intent.putExtra("price", price);
        }

        if (tagName != null) {
            intent.putExtra("tag_display_name", tagName);
        }

        startActivity(intent);
        finish();
    }

    private void openPublisher(String publisherId, String titleType, String publisherName) {
        // A non-empty content type opens the publisher's titles of that type, with the name when
        // given; otherwise the general publisher screen gets only the id.
        if (titleType != null && !titleType.isEmpty()) {
            Intent intent = new Intent(context, PublisherTitleActivity.class);
            intent.putExtra("publisher_id", publisherId);
            intent.putExtra("type", titleType);

            if (publisherName != null) {
                intent.putExtra("publisher_name", publisherName);
            }

            startActivity(intent);
        } else {
            Intent intent = new Intent(context, PublisherActivity.class);
            intent.putExtra("publisher_id", publisherId);
            context.startActivity(intent);
        }

        finish();
    }

    private void openTagTitles(String tagKey, String tag_type, String displayName, String titleType, String orderBy, String price) {
        Intent intent = new Intent(context, TitleListActivity.class);
        intent.putExtra("tag_type", tag_type);
        intent.putExtra("tag_key", tagKey);
        intent.putExtra("type", titleType);
        intent.putExtra("tag_display_name", displayName);

        if (orderBy != null && !orderBy.isEmpty()) {
            intent.putExtra("order_by", orderBy);
        }

        if (price != null && !price.isEmpty()) {
            intent.putExtra("price", price);
        }

        context.startActivity(intent);
        finish();
    }

    private void openTitle(String titleId) {
        Intent intent = new Intent(context, PublicationActivity.class);
        intent.putExtra("publication_id", titleId);
        context.startActivity(intent);
        finish();
    }

    private void openType(String type) {
        Intent intent = new Intent(context, TypeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
        finish();
    }

    private void openVolume(String volumeId) {
        Intent intent = new Intent(context, VolumeActivity.class);
        intent.putExtra("volume_id", volumeId);
        context.startActivity(intent);
        finish();
    }
    private void openWeb(String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        // This path always passes open_web_view as false.
        intent.putExtra("open_web_view", false);
        context.startActivity(intent);
        finish();
    }

    private void handleNotification() {
        Bundle extras = getIntent().getExtras();
        // Every field defaults to null when its key is absent, so the null checks below cover a
        // notification that lacks that key.
        String from = extras.getString("from", null);
        String type = extras.getString("type", null);
        String id = extras.getString("id", null);
        String tagKey = extras.getString("tag_key", null);
        String tagType = extras.getString("tag_type", null);
        String contentType = extras.getString("content_type", null);
        String tagName = extras.getString("display_name", null);
        String orderBy = extras.getString("order", null);
        String price = extras.getString("price", null);
        String publisherName = extras.getString("name", null);

        Log.d("firebase noti splas >> ", from + " >> " + type + ":" + id + " >> " + Build.VERSION.RELEASE);
        // String concatenation turns null fields into the text null in both the log line and the
        // analytics label, so missing fields do not throw here.
        RwHelper.logGaEvent(this, "rw_notification_open", type + ":" + id, "" + Build.VERSION.RELEASE, 0);

        // Routing happens only when the sender matches RwHelper's sender id, ignoring case, and a
        // type is present; anything else, including another sender, falls back to the normal home
        // load.
        if (from != null && from.equalsIgnoreCase(RwHelper.getSenderId(context)) && type != null) {
            // Types are compared ignoring case, in this order. Most need an id. tag needs tag key,
            // tag type and content type instead, language needs an id and content type, and invite
            // needs nothing. A known type missing a required field also lands in startLoading.
            if (type.equalsIgnoreCase("title") && id != null) {
                openTitle(id);

            } else if (type.equalsIgnoreCase("publisher") && id != null) {
                openPublisher(id, contentType, publisherName);

            } else if (type.equalsIgnoreCase("volume") && id != null) {
                openVolume(id);

            }else if (type.equalsIgnoreCase("web") && id != null) {
                openWeb(id);

            } else if (type.equalsIgnoreCase("type") && id != null) {
                openType(id);

            } else if (type.equalsIgnoreCase("tag") && tagKey != null && tagType != null && contentType != null) {
                openTagTitles(tagKey, tagType, tagName, contentType, orderBy, price);

            }else if (type.equalsIgnoreCase("clip") && id != null) {
                openClip(id);
            }else if (type.equalsIgnoreCase("language") && id != null && contentType != null) {
                // For language the notification id becomes the tag key and content_type becomes
                // the title type.
                openTagList(id, contentType, orderBy, price, tagName);
            } else if (type.equalsIgnoreCase("invite")) {
                openInvite();

            } else {
                startLoading();
            }
        } else {
            startLoading();
        }
    }

    private void startLoading() {
        loader = new HomePresenter(this);
        loader.loadHome(sessionKey);

        // Only startLoading creates the handler, so when a notification path finished the splash
        // instead, onPause finds it null and skips the cleanup.
        handler = new Handler();
        scheduleLoadingMessage();
    }

    private void scheduleLoadingMessage() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 5 * 1000 = 5000 ms ahead; it shows only if onPause has not removed it by
                // then.
                showMessage("Loading..Please wait.");
            }
        }, 5 * 1000);
    }

    /*****************************************************************************************************************
     * SessionListener Interface Implementation
     ****************************************************************************************************************/

    @Override
    public void onSessionExpired() {
        // Session expiry and onHomeLoaded both end on HomeActivity. The splash view is hidden first.
        if (splashView != null) {
            splashView.setVisibility(View.GONE);
        }

        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);

        overridePendingTransition(R.anim.right_in, R.anim.right_in);
        finish();
    }

    public void showMessage(String str) {
        // If the current toast's view is still showing, its text is replaced instead of stacking a
        // second toast; otherwise a new short toast is made.
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            toast.setText(str);
            return;
        }
        toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*****************************************************************************************************************
     * Activity Override Implementation Methods
     ****************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        context = this;

        RwHelper.logScreenView(this, "Splash");

        Bundle extras = getIntent().getExtras();

        RemoteConfigLoader.loadConfig(this, "");

        // A launch without extras skips notification routing entirely and goes straight to
        // loading.
        if (extras != null) {
            handleNotification();
        } else {
            startLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // the delayed loading toast.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(0);
        }

        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onHomeLoaded(Boolean isResult) {
        // isResult is not read, so home opens whether loading succeeded or not, with the same
        // transition as onSessionExpired.
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_in);
        finish();
    }

    @Override
    public void onBouquetChecked(JSONObject json) {

    }
}
