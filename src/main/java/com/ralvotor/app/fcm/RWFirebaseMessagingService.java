/*
 * Receives push messages and turns them into notifications. onMessageReceived passes each message
 * to showNotification, where a non-empty data payload is copied into a Bundle and handed to
 * GCMNotificationBuilder.handleMessage. A message with only a notification payload instead gets an
 * intent chosen from its type key, falling back to HomeActivity, wrapped in a PendingIntent and
 * posted as a notification that opens that screen. onNewToken triggers a forced re-registration
 * through FcmHelper when Play Services are available.
 */
package com.ralvotor.app.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.viewerlib.utility.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvotor.app.R;
import com.ralvotor.app.activity.ClipGalleryActivity;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.InviteFriendsActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.PublisherActivity;
import com.ralvotor.app.activity.PublisherTitleActivity;
import com.ralvotor.app.activity.TitleListActivity;
import com.ralvotor.app.activity.TypeActivity;
import com.ralvotor.app.activity.VolumeActivity;
import com.ralvotor.app.activity.WebActivity;
import com.ralvotor.app.gcm.GCMNotificationBuilder;

import app.account.RwHelper;

import java.util.Iterator;
import java.util.Map;

public class RWFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    /**
     * Any exception inside is printed and swallowed, so a malformed message produces no
     * notification instead of crashing the service.
     */
    private void showNotification(RemoteMessage remoteMessage) {

        try {
            Map<String, String> message = remoteMessage.getData();
            // HomeActivity is the fallback target when no routing branch below replaces this
            // intent.
            Intent intent = new Intent(this, HomeActivity.class);

            // data messages are handed to the GCM notification handler
            if (message != null && !message.isEmpty()) {
                // Each key and value of the data map becomes a string extra, so the handler
                // receives the same keys in a Bundle.
                Bundle b = new Bundle();
                //write back to bundle
                Iterator itr = message.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry) itr.next();
                    b.putString(pair.getKey(), pair.getValue());
                }

                //inorder to reuse the code
                Log.d(TAG, " forwarding to GCM >> " + b);
                GCMNotificationBuilder.handleMessage(this, b);
                // Returning here means a data message never also produces the notification built
                // below.
                return;
            }

            //extract notification body and open correct activities
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Without a notification payload there is no body to show, so nothing is posted.
            if (notification == null) {
                return;
            }

            String body = notification.getBody();
            String type = message.get("type");//title,volume,publisher
            String id = message.get("id");
            String displayName = message.get("display_name");
            String tagKey = message.get("tag_key");
            String tagType = message.get("tag_type");
            String contentType = message.get("content_type");

            String order = message.get("order");
            String price = message.get("price");
            String category_name = message.get("name");

            Log.d("firebase noti fun >>", " >> " + type + ":" + id + " >> " + Build.VERSION.RELEASE);
            // For example type title and id 42 give the label title:42; a missing key appears as
            // null in the label.
            String gaLabel = type + ":" + id;
            RwHelper.logGaEvent(this, "rw_notification_open", gaLabel, "" + Build.VERSION.RELEASE, 0);

            // Each branch needs its own keys to be non-null: id for most types, tagKey, tagType
            // and contentType for tag, id and contentType for language, and nothing extra for
            // invite. An unmatched type or a missing key leaves the HomeActivity intent in place.
            if (message != null && type != null) {
                if (type.equalsIgnoreCase("title") && id != null) {
                    intent = new Intent(this, PublicationActivity.class);
                    intent.putExtra("publication_id", id);
                } else if (type.equalsIgnoreCase("publisher") && id != null) {
                    // A non-empty content_type opens the publisher's titles of that type,
                    // otherwise the publisher page itself.
                    if (contentType != null && !contentType.isEmpty()) {
                        Intent publisherIntent = new Intent(this, PublisherTitleActivity.class);
                        publisherIntent.putExtra("publisher_id", id);
                        publisherIntent.putExtra("type", contentType);
                        if (category_name != null)
                            publisherIntent.putExtra("publisher_name", category_name);
                        intent = publisherIntent;
                    } else {
                        intent = new Intent(this, PublisherActivity.class).putExtra("publisher_id", id);
                    }

                } else if (type.equalsIgnoreCase("volume") && id != null) {
                    intent = new Intent(this, VolumeActivity.class);
                    intent.putExtra("volume_id", id);
                } else if (type.equalsIgnoreCase("web") && id != null) {
                    intent = new Intent(this, WebActivity.class);
                    // For web messages the id key carries the URL to open.
                    intent.putExtra("url", id);
                    intent.putExtra("open_web_view", false);

                } else if (type.equalsIgnoreCase("type") && id != null) {
                    intent = new Intent(this, TypeActivity.class);
                    intent.putExtra("type", id);
                } else if (type.equalsIgnoreCase("clip") && id != null) {
                    intent = new Intent(this, ClipGalleryActivity.class);
                    intent.putExtra("clip_id", id);
                } else if (type.equalsIgnoreCase("tag") && tagKey != null && tagType != null && contentType != null) {
                    intent = new Intent(this, TitleListActivity.class);
                    intent.putExtra("tag_type", tagType);
                    intent.putExtra("tag_key", tagKey);
                    intent.putExtra("type", contentType);
                    intent.putExtra("tag_display_name", displayName);
                    // Order and price are forwarded only when non-empty, so absent or empty values
                    // add no extra to the intent.
                    if (order != null && !order.isEmpty()) {
                        intent.putExtra("order_by", order);
                    }
                    if (price != null && !price.isEmpty()) {
                        intent.putExtra("price", price);
                    }
                } else if (type.equalsIgnoreCase("language") && id != null && contentType != null) {
                    intent = new Intent(this, TitleListActivity.class);
                    intent.putExtra("tag_key", id);
                    intent.putExtra("type", contentType);
                    intent.putExtra("tag_type", "language");
                    if (order != null && !order.isEmpty()) {
                        intent.putExtra("order_by", order);
                    }
                    if (price != null && !price.isEmpty()) {
                        intent.putExtra("price", price);
                    }
                    if (displayName != null) {
                        intent.putExtra("tag_display_name", displayName);
                    }
                } else if (type.equalsIgnoreCase("invite")) {
                    intent = new Intent(this, InviteFriendsActivity.class);
                }

            }

            // CLEAR_TOP brings an existing instance of the target activity forward and closes the
            // activities above it instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 is shared by every notification, so FLAG_UPDATE_CURRENT replaces the
            // extras of any matching pending intent still outstanding; FLAG_ONE_SHOT lets the
            // intent be used once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder;

            //DEFAULT notification icon
            if (Build.VERSION.SDK_INT < 21) {
                // Both branches set the same title, body, sound, auto-cancel and content intent;
                // they differ only in the large icon.
                notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setSmallIcon(R.drawable.rw_notification);

                notificationBuilder.setContentTitle("Paperdesk");
                notificationBuilder.setContentText(body);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);

                notificationBuilder.setContentIntent(pendingIntent);

            } else {
                //LOLLIPOP and above: large icon as well
                notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.rw_notification));
                notificationBuilder.setSmallIcon(R.drawable.rw_notification);

                notificationBuilder.setContentTitle("Paperdesk");
                notificationBuilder.setContentText(body);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);

                notificationBuilder.setContentIntent(pendingIntent);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 means each new notification replaces the previous one rather than
            // adding another.
            notificationManager.notify(0, notificationBuilder.build());

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //data
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        remoteMessage.getNotification();

        showNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        registerGcm();
    }

    private void registerGcm() {
        if (checkPlayServices(this)) {
            FcmHelper fcmHelper = new FcmHelper(this);
            fcmHelper.register(true); //force refresh
        } else {
            Logger.debug(TAG, "registerGCM : No valid Google Play Services APK found.");
        }
    }

    /**
     * Any result other than ConnectionResult.SUCCESS, including ones the user could resolve,
     * counts as unavailable and skips registration.
     */
    public boolean checkPlayServices(Context ctx) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

        Logger.debug(TAG, "checkPlayServices resultCode = " + resultCode);

        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }
}
