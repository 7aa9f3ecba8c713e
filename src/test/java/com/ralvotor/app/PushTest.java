/*
 * Drives the push, inbox, deep link, server status, about and feedback screens under Robolectric,
 * against the server that Net.server() starts before each test. push builds a data message, runs
 * it through RWFirebaseMessagingService and finds the resulting notification by its title. tap and
 * open replay a notification's intent through GCMNotificationActionHandler and return the screen
 * it starts, and screen reduces that screen to a bare class name. PushApi.seen reads what the
 * server recorded under a key, and PushApi.status switches its failure mode, which
 * serverStatusScreens resets in a finally block.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.account.LogoutHelper;
import com.ralvotor.app.activity.AboutActivity;
import com.ralvotor.app.activity.FeedbackActivity;
import com.ralvotor.app.activity.HandleApiNotSupportedActivity;
import com.ralvotor.app.activity.HandleServerDownActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.NotificationActivity;
import com.ralvotor.app.activity.RWDeepLinkActivity;
import com.ralvotor.app.activity.SettingsActivity;
import com.ralvotor.app.activity.WebActivity;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.fcm.FcmHelper;
import com.ralvotor.app.fcm.RWFirebaseMessagingService;
import com.ralvotor.app.gcm.GCMNotificationActionHandler;
import com.ralvotor.app.utility.NotificationDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import stubserver.PushApi;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so numbering restarts here each time; ++id makes
     * the first message 101, the next 102.
     */
    private int id = 100;

    @Before
    public void setUp() throws Exception {
        Net.server();
        new FcmHelper(app).setGcmEnabled(true); // as after a token was registered
    }

    /**
     * Static so other tests can reuse it; it fills the login form, taps the button and waits until
     * LoginPrefs holds user data, which tests needing a logged-in user require before pushing.
     */
    static void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("reader@paperstand.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("reader123");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Net.until(() -> LoginPrefs.getUserData(RuntimeEnvironment.getApplication()) != null));
    }

    /** Delivers a data message through the FCM stand-in; returns the notification shown for it, or null. */
    Notification push(String type, String content, String... more) throws Exception {
        Bundle b = new Bundle();
        String n = String.valueOf(++id);
        // Every message carries these six keys; its title is the type plus " title" (for example
        // "TITLE_PROMOTION title"), which is what shown matches on.
        for (String[] kv : new String[][] {{"id", n}, {"version", "2"}, {"type", type}, {"title", type + " title"},
                {"message", "msg"}, {"content", content}}) b.putString(kv[0], kv[1]);
        // Extras come as key, value pairs, so "content_type", "magazine" becomes one entry; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < more.length; i += 2) b.putString(more[i], more[i + 1]);
        Intent in = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(b);
        // The message number doubles as the service's start id.
        Robolectric.buildService(RWFirebaseMessagingService.class, in).create().startCommand(0, id);
        // The wait's result is ignored so that a message yielding no notification makes push
        // return null instead of failing; failedDetailShowsNoNotification depends on that.
        Net.until(() -> shown(type) != null);
        return shown(type);
    }

    Notification shown(String type) {
        // Scans every posted notification and returns the first whose title matches, so pushing
        // the same type twice in one test would match the earlier notification.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if ((type + " title").equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        return null;
    }

    /** Taps a notification's intent: the screen GCMNotificationActionHandler starts. */
    static Intent tap(android.app.PendingIntent pi) {
        // The saved intent is the one the notification would fire; it is handed to the action
        // handler rather than started directly.
        return open(shadowOf(pi).getSavedIntent());
    }

    static Intent open(Intent handlerIntent) {
        // The handler decides the target screen while it is set up, so after setup its next
        // started activity is the screen a tap opens.
        Activity h = Robolectric.buildActivity(GCMNotificationActionHandler.class, handlerIntent).setup().get();
        return shadowOf(h).getNextStartedActivity();
    }

    static String screen(Intent i) {
        // getShortClassName drops the package prefix, leaving for example
        // ".activity.PublicationActivity", and the replace strips ".activity." so assertions
        // compare the bare name.
        return i.getComponent().getShortClassName().replace(".activity.", "");
    }

    /** Title, publisher, web, clip and cart messages each show a notification that opens its screen with its item. */
    @Test
    public void messagesShowNotificationsThatOpenTheirScreens() throws Exception {
        logIn();
        Notification title = push("TITLE_PROMOTION", "1004");
        assertEquals("TITLE_PROMOTION title", title.extras.getString(Notification.EXTRA_TITLE));
        Intent i = tap(title.contentIntent);
        assertEquals("PublicationActivity", screen(i));
        // The title promotion's content 1004 reaches the screen as the name of the OfferDetails in
        // the publication extra.
        assertEquals("1004", ((OfferDetails) i.getSerializableExtra("publication")).getName());
        // A publisher message needs content_type, which arrives on the screen as the type extra
        // next to the publisher id from content.
        i = tap(push("PUBLISHER_PROMOTION", "101", "content_type", "magazine").contentIntent);
        assertEquals("PublisherTitleActivity 101 magazine", screen(i) + " " + i.getStringExtra("publisher_id") + " " + i.getStringExtra("type"));
        i = tap(push("WEB_PROMOTION", "https://www.paperstack.example/offer/1").contentIntent);
        assertEquals("WebActivity https://www.paperstack.example/offer/1", screen(i) + " " + i.getStringExtra("url"));
        // The web screen is built from the tapped intent and must stay open, showing the URL
        // inside the app rather than handing it off and finishing.
        assertTrue(!Robolectric.buildActivity(WebActivity.class, i).setup().get().isFinishing()); // in-app web view
        i = tap(push("CLIP_PROMOTION", "7").contentIntent);
        assertEquals("ClipGalleryActivity 7", screen(i) + " " + i.getStringExtra("clip_id"));
        // A cart message needs no item, so its content is empty and only the screen is checked.
        assertEquals("CartActivity", screen(tap(push("CART_CHECKOUT", "").contentIntent)));
        // Posting these notifications leaves a channel with id promotions registered.
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("promotions") != null);
    }

    /** A shelf message for this user fetches the issue; its Download and Read buttons keep their own actions. */
    @Test
    public void shelfNotificationButtonsKeepTheirOwnActions() throws Exception {
        logIn();
        // The user_id 1 is meant to match the user logIn signs in, as the test's description
        // requires.
        Notification n = push("ADDED_TO_SHELF", "50012", "user_id", "1");
        // The first button carries click_type download_btn and the second read_btn.
        assertEquals("download_btn", shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra("click_type"));
        assertEquals("read_btn", shadowOf(n.actions[1].actionIntent).getSavedIntent().getStringExtra("click_type"));
        // The Read button's intent carries the OfferDetails fetched for issue 50012.
        assertEquals(50012, ((OfferDetails) shadowOf(n.actions[1].actionIntent).getSavedIntent().getSerializableExtra("publication")).getOfferId());
    }

    /** A detail reply with status false (unknown title) shows nothing; a bad message neither. */
    @Test
    public void failedDetailShowsNoNotification() throws Exception {
        // The server answers status false for title 999999, so no notification appears and push
        // returns null.
        assertNull(push("TITLE_PROMOTION", "999999"));
        // A publisher id that is not a number also leaves no notification.
        assertNull(push("PUBLISHER_PROMOTION", "not-a-number"));
    }

    /** The inbox lists stored notifications; a row opens its click type; delete one, then clear all. */
    @Test
    public void inboxOpensDeletesAndClears() throws Exception {
        new NotificationDao().deleteAll(); // the store outlives a test's app on this host
        push("GENERAL_APP_OPEN", "");
        // Both messages are stored, so the inbox must list exactly two rows.
        push("TYPE_PROMOTION", "magazine");
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.lv_itemList);
        assertTrue(Net.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Row 0 is the message pushed last, so the inbox lists newest first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TYPE_PROMOTION title", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
        row.findViewById(R.id.rlContainer).performClick();
        // The inbox starts the action handler with the row's intent, and open replays it to reach
        // the type screen.
        Intent i = open(shadowOf(inbox).getNextStartedActivity());
        assertEquals("TypeActivity magazine", screen(i) + " " + i.getStringExtra("type"));
        row.findViewById(R.id.iv_delete).performClick();
        // Deleting a row updates the adapter at once, leaving one row.
        assertEquals(1, list.getAdapter().getCount());
        // Delete all asks for confirmation; only the dialog's positive button clears the store, so
        // the test waits on the store, not the list.
        shadowOf(inbox).clickMenuItem(R.id.menu_notification_delete_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Net.until(() -> new NotificationDao().getAll().getCount() == 0));
        // With the store empty, the inbox shows its no-data text.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tvNoData).getVisibility());
    }

    /** Notifications on in Settings register the token (tied to the user logged in); logout unties it, login ties it again. */
    @Test
    public void tokenRegisteredThenDissociatedAndAssociated() throws Exception {
        logIn();
        // Notifications are turned off first so that tapping the checkbox turns them on and starts
        // registration.
        new FcmHelper(app).setGcmEnabled(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.chkb_noti).performClick();
        SharedPreferences gcm = app.getSharedPreferences("gcm_data", Context.MODE_PRIVATE);
        // Registration has finished once gcm_data holds a non-empty registration_id.
        assertTrue(Net.until(() -> !gcm.getString("registration_id", "").isEmpty()));
        // The server records a device under "device:" plus its token, and PushApi.seen reads that
        // record.
        String device = "device:" + gcm.getString("registration_id", "");
        // The server records "0" while the token is tied to no user, so any other value means it
        // is tied to the logged-in user.
        assertTrue(Net.until(() -> !"0".equals(PushApi.seen(device))));
        new LogoutHelper(settings).logout();
        // Logging out must set the record back to "0".
        assertTrue(Net.until(() -> "0".equals(PushApi.seen(device))));
        logIn();
        // A second login ties the same token to the user again.
        assertTrue(Net.until(() -> !"0".equals(PushApi.seen(device))));
    }

    /** Opens a link in RWDeepLinkActivity; returns the screen it starts. */
    static Intent link(String url) throws Exception {
        Activity a = Robolectric.buildActivity(RWDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // The target screen may be started only after a server reply, so the test peeks until one
        // is queued before taking it.
        assertTrue(Net.until(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    /** A title link, a publisher dynamic link and an unknown link (opened as the URL itself). */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        Intent i = link("https://www.paperstack.example/goto/t/1004");
        assertEquals("PublicationActivity 1004", screen(i) + " " + i.getStringExtra("publication_id"));
        // A dynamic link carries the real address, URL-encoded, in its link parameter; its
        // /goto/p/101 path opens the publisher screen with id 101.
        i = link("https://ralvotor.page.link/?link=https%3A%2F%2Fwww.newsshelf.example%2Fgoto%2Fp%2F101");
        assertEquals("PublisherActivity 101", screen(i) + " " + i.getStringExtra("publisher_id"));
        i = link("https://www.paperstack.example/goto/nowhere");
        // A path with no known target is started as a plain ACTION_VIEW of the same URL.
        assertEquals(Intent.ACTION_VIEW + " https://www.paperstack.example/goto/nowhere", i.getAction() + " " + i.getDataString());
    }

    /** With the server set to "API deprecated" the update prompt shows; "server down" shows its screen, and "notify me" is kept. */
    @Test
    public void serverStatusScreens() throws Exception {
        try {
            // With the server reporting the API as deprecated, opening any link leads to
            // HandleApiNotSupportedActivity instead of the title.
            PushApi.status("deprecated");
            Intent i = startedAfterLink();
            assertEquals("HandleApiNotSupportedActivity", screen(i));
            Robolectric.buildActivity(HandleApiNotSupportedActivity.class, i).setup();
            // The unsupported screen shows its prompt in an alert dialog.
            assertEquals("Please update app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            PushApi.status("down");
            i = startedAfterLink();
            assertEquals("HandleServerDownActivity", screen(i));
            Activity down = Robolectric.buildActivity(HandleServerDownActivity.class, i).setup().get();
            // After Notify is pressed, the down screen replaces its message with a thank-you.
            down.findViewById(R.id.btnNotify).performClick();
            assertEquals("Thanks.We will notify you when we are up again", ((TextView) down.findViewById(R.id.tvMsg)).getText().toString());
        } finally {
            // The server status is reset even when an assertion fails, so later requests in this
            // test and the next get normal replies.
            PushApi.status(null);
        }
        // A server-up message sent once the status is reset must still show a notification.
        assertTrue(push("SERVER_UP_NOTIFY", "") != null);
    }

    private Intent startedAfterLink() throws Exception {
        // A title link is opened only to trigger a server call whose status reply sends the app to
        // a Handle screen.
        Robolectric.buildActivity(RWDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paperstack.example/goto/t/1004"))).setup();
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        // A one-slot array holds the match because the lambda can only capture effectively final
        // variables.
        Intent[] found = new Intent[1];
        assertTrue(Net.until(() -> {
            // Drains the application's started intents until one names a Handle screen; intents
            // without a component, such as a view intent, are skipped because screen would fail on
            // them.
            for (Intent i = sa.getNextStartedActivity(); i != null && found[0] == null; i = sa.getNextStartedActivity())
                if (i.getComponent() != null && screen(i).startsWith("Handle")) found[0] = i;
            return found[0] != null;
        }));
        return found[0];
    }

    /** About shows the app's version. */
    @Test
    public void aboutShowsVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the suffix is checked, so the text must end with "- 1.0".
        assertTrue(((TextView) about.findViewById(R.id.tvcontent)).getText().toString().endsWith("- 1.0"));
    }

    /** Feedback with an empty message is refused; filled, the server has it. */
    @Test
    public void feedbackEmptyRefusedThenSent() throws Exception {
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.et_email)).setText("asha@paperstand.example");
        // With an email but no message, Confirm is refused with a toast and nothing is sent.
        f.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.et_message)).setText("Pages load fast");
        f.findViewById(R.id.btnConfirm).performClick();
        // The thank-you toast appears only after the server replies, so the test waits for it.
        assertTrue(Net.until(() -> "Thanks for feedback".equals(ShadowToast.getTextOfLatestToast())));
        // The server keeps the feedback text under "feedback:" plus the sender's email.
        assertEquals("Pages load fast", PushApi.seen("feedback:asha@paperstand.example"));
    }
}
