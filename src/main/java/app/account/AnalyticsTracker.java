/*
 * Connects the app to the viewer library. configureViewer loads app config and fixed values into
 * the ViewerSettings singleton. The instance methods open or download volumes, but first route
 * through a permission request on the hosting MyActivity when media or storage access is missing.
 * Opening a volume then branches on login state: a saved session logs the viewer in, a recent
 * login skip logs it out, and otherwise the login screen is started with the volume details as
 * extras. Building a tracker also registers an ActionReceiver on the application context, which
 * turns viewer broadcasts into activity launches or interest records.
 */
package app.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.broadcast.Actions;
import com.android.viewerlib.model.Issue;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.utility.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvotor.app.activity.ClipGalleryActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.MyActivity;
import com.ralvotor.app.core.AccountInfo;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.PublicationInfo;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.lastreads.LastReadWidgetUpdateService;
import com.ralvotor.app.utility.PreferenceStore;
import com.ralvotor.app.utility.UserInterestStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configures the viewer library, opens volumes in it and handles the viewer's broadcasts.
 */
public class AnalyticsTracker implements ResponseCallback {
    /**
     * Set to true the first time registerReceivers adds the clip gallery action. Nothing in this
     * class resets it, so that action is added at most once while the process lives.
     */
    public static boolean receiverRegistered;
    /** The application the receiver is registered on; further trackers in it register none. */
    private static Context registeredOn;
    /**
     * The context given to the constructor. It is used for permission checks, starting activities
     * and services, and it is cast to MyActivity when a permission is missing, so in that case it
     * must be a MyActivity.
     */
    private Context context;

    /**
     * The first tracker of the application registers one receiver for four actions on the
     * application context. The clip gallery action is added only for the first tracker.
     */
    public AnalyticsTracker(Context context) {
        // Must be assigned before registerReceivers, which reads it to find the application
        // context.
        this.context = context;
        registerReceivers();
        // The returned analytics instance is not stored.
        FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * Delegates to the viewer library to clear its storage for this context.
     */
    public static void clearViewerData(Context context) {
        ViewerSettings.getInstance().clearStorage(context);
    }

    /**
     * Returns the viewer library's storage directory for this context. No setting is read here.
     */
    public static String readViewerSetting(Context context) {
        return ViewerSettings.getInstance().getStorageDir(context);
    }

    private void registerReceivers() {
        // Compares by identity. Only the first tracker created in an application gets past this
        // check; every later one returns with nothing registered.
        if (context.getApplicationContext() == registeredOn)
            return;
        // Must be stored before the registerAppReceiver calls below, since they register on
        // registeredOn.
        registeredOn = context.getApplicationContext();
        // A single receiver instance serves all actions, each added with its own filter.
        ActionReceiver receiver = new ActionReceiver();
        registerAppReceiver(receiver, Actions.ACTION_OPEN_LOGIN);
        registerAppReceiver(receiver, Actions.ACTION_PUBLICATION);
        registerAppReceiver(receiver, Actions.ACTION_IGNORED);
        registerAppReceiver(receiver, Actions.ACTION_DOCUMENT_ACTION_TAKEN);
        // the clip gallery action is registered only once per process
        if (!receiverRegistered) {
            receiverRegistered = true;
            registerAppReceiver(receiver, Actions.ACTION_OPEN_CLIP_GALLERY);
        }
    }

    /**
     * On Android 13 (TIRAMISU) and later the receiver is marked not exported, so broadcasts from
     * other apps do not reach it. Older versions use the call without a flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registeredOn.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registeredOn.registerReceiver(receiver, filter);
        }
    }

    /**
     * Must run before the viewer is used. It initialises ViewerSettings with ctx and then applies
     * every setting in sequence.
     */
    public static void configureViewer(Context ctx) {
        String analyticsId = "UA-XXXXXXXX-X";
        // The default id is kept only when AppConfig returns null.
        if(AppConfig.getInstance().getAnalyticsId() != null)
            analyticsId = AppConfig.getInstance().getAnalyticsId();
        ViewerSettings.getInstance();
        ViewerSettings.init(ctx);
        ViewerSettings.getInstance().setLoginEnabled(true);
        ViewerSettings.getInstance().setLoginClass(LoginActivity.class);
        ViewerSettings.getInstance().setAnalyticsId(ctx, analyticsId);
        ViewerSettings.getInstance().setSourceTag("newsreader");
        ViewerSettings.getInstance().setStorageFolder("external_storage");
        ViewerSettings.getInstance().setStorageFolderFallback("external_storage");
        ViewerSettings.getInstance().setClipbookEnabled(true);
        PreferenceStore dvPref = new PreferenceStore(ctx, "dvPref");
        boolean donPref = dvPref.getBoolean(PreferenceStore.donKey);
        // A retention of 7 days is set only when the donKey flag in the "dvPref" store is true.
        // Otherwise the library's own retention stays.
        if (donPref)
            ViewerSettings.getInstance().setRetentionDays(7);
        // The rating switch follows the app's notifications flag.
        ViewerSettings.getInstance().setRatingEnabled(AppConfig.getInstance().isNotifications());
        ViewerSettings.getInstance().setClipbookEnabled(true);
        ViewerSettings.getInstance().setHdButtonShown(false);
        ViewerSettings.getInstance().setEpaperBannerAdId(AppConfig.getInstance().getBannerAdId());
        ViewerSettings.getInstance().setEpaperInterstitialAdId(AppConfig.getInstance().getInterstitialAdId());
        // These setters take AppConfig values whose getter names differ from the setting: retry
        // count goes to ads per volume, page size to ads after swipe, refresh interval to ads
        // after seconds, ads enabled to trial mode, and tracking enabled to debug mode.
        ViewerSettings.getInstance().setInterstitialAdPerVolume(AppConfig.getInstance().getRetryCount());
        ViewerSettings.getInstance().setInterstitialAdAfterSwipe(AppConfig.getInstance().getPageSize());
        ViewerSettings.getInstance().setInterstitialAdAfterSeconds(AppConfig.getInstance().getRefreshInterval());
        ViewerSettings.getInstance().setTrialModeEnabled(AppConfig.getInstance().isAdsEnabled());
        ViewerSettings.getInstance().setDebugModeEnabled(AppConfig.getInstance().isTrackingEnabled());
        ViewerSettings.getInstance().setHdViewerEnabled(true);
        // This later call overrides the false set above, so the HD button ends up shown.
        ViewerSettings.getInstance().setHdButtonShown(true);
        // Separate API bases are set for guest, logged-in and post requests.
        ViewerSettings.getInstance().setGuestApiBase("https://apicdn.reader-app.example/");
        ViewerSettings.getInstance().setLoggedInApiBase("https://api.reader-app.example/");
        ViewerSettings.getInstance().setPostApiBase("https://api.reader-app.example/");
    }

    public void sendTrackingEvent (
            String imageUrl,
            String author,
            Boolean isVerified,
            String volumeId,
            String eMail,
            boolean isPaid,
            String _title,
            String _subtitle,
            String contentType,
            String contentjson) {
        // Forwards all ten arguments, in the same order, to the viewer library's
        // dispatchVolumeToDb, with no checks here.
        ViewerSettings.getInstance().dispatchVolumeToDb(imageUrl, author, isVerified, volumeId, eMail, isPaid, _title, _subtitle, contentType, contentjson);
    }

    public void openPurchaseFlow(
            String _title,
            String _subtitle,
            boolean isPaid,
            String imageUrl,
            String author,
            String volId,
            String eMail,
            String contentType,
            String contentjson) {
        // The same permission gate as in openVolume. On API 33 and above the media permission is
        // required. On API 23 to 32 (above LOLLIPOP_MR1, below TIRAMISU) the storage permission is
        // required. On API 22 and below nothing is checked. Example: on API 30 without storage
        // permission, the second clause is true and a permission request is made.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AppUtils.hasMediaPermission(context))
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && !RwHelper.hasStoragePermission(context))) {
            PublicationInfo publication = new PublicationInfo();
            publication.setName(_title);
            publication.setSubtitle(_subtitle);
            publication.setPaid(isPaid);
            publication.setCoverUrl(imageUrl);
            publication.setAuthor(author);
            // The PublicationInfo fields carry the arguments under other names: slug holds the
            // volume id, description the email, language the content type and issue date the
            // content JSON. Whatever reads them back after the permission result must use the same
            // mapping.
            publication.setSlug(volId);
            publication.setDescription(eMail);
            publication.setLanguage(contentType);
            publication.setIssueDate(contentjson);
            ((MyActivity)context).requestBatchDownloadPermission(publication);
        } else {
            // With permission in place, the arguments go to downloadViewer unchanged.
            ViewerSettings.getInstance().downloadViewer(_title, _subtitle, isPaid, imageUrl, author, volId, eMail, contentType, contentjson);
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // Title-view replies are only logged.
        if (tag.equalsIgnoreCase("track.title.view.tag")) {
            Logger.log("response", "" + response);
        }
        // isVolumeRead becomes true only when the response is non-null and has a status that reads
        // as true. If status cannot be read as a boolean, the catch logs false.
        if (tag.equalsIgnoreCase("track.volume.read.activity.volley.tag")) {
            Boolean isVolumeRead = false;
            try {

                if (response != null) {
                    if (response.has("status")) {
                        if (response.getBoolean("status")) {
                            isVolumeRead = true;
                        }
                    }
                }
                Log.d("activity tracked >> ", "volume_read " + isVolumeRead);
            } catch (JSONException ignored) {
                Log.d("activity tracked >> ", "volume_read " + isVolumeRead);
            }
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // Only these two tags are handled; errors for any other tag are dropped.
        if (tag.equalsIgnoreCase("track.title.view.tag")) {
            Logger.log("response", "" + error);
        } else if (tag.equalsIgnoreCase("track.volume.read.activity.volley.tag")) {
            Log.d("activity tracked >> ", "volume_read false");
        }
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Opens the requested volume in the viewer, or asks for permission or login first.
     */
    public void openVolume(
            String volId,
            Boolean isPaid,
            String contentType,
            String contentjson,
            String title) {
        // The same three-way API-level permission gate as in openPurchaseFlow. It runs before the
        // login check, so a missing permission takes priority over login state.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AppUtils.hasMediaPermission(context))
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && !RwHelper.hasStoragePermission(context))) {
            AccountInfo accountInfo = new AccountInfo();
            // The volume arguments are packed into AccountInfo fields: userId holds volId,
            // verified holds isPaid, avatarUrl holds the content type, email the content JSON and
            // display name the title.
            accountInfo.setUserId(volId);
            accountInfo.setVerified(isPaid);
            accountInfo.setAvatarUrl(contentType);
            accountInfo.setEmail(contentjson);
            accountInfo.setDisplayName(title);
            ((MyActivity)context).requestSingleDownloadPermission(accountInfo);
        } else if (LoginPrefs.getUserData(context) != null) { // if logged in
            // The stored session is passed to the viewer before the volume opens.
            ViewerSettings.getInstance().doLogin(context, LoginPrefs.getUserData(context));
            String viewerContentType = contentType;
            // A null or empty content type, or the text "null" in any case, becomes "pdf". For
            // example, "NULL" gives "pdf" and "epub" is kept.
            if (contentType == null || contentType.isEmpty() || contentType.equalsIgnoreCase("null"))
                viewerContentType = "pdf";
            // For free volumes this runs the RwHelper checks first. The last-read widget is then
            // refreshed, and only after that does the viewer open.
            resetPreferences(isPaid, title, contentjson);
            updateLastReadWidget();
            ViewerSettings.getInstance().openVolume(context, viewerContentType, volId, isPaid);
        } else { // if not logged in
            PreferenceStore skipPreference = new PreferenceStore(context, "skipPref");
            long saveTime = skipPreference.getLong("skipPref");
            long currentTime = System.currentTimeMillis();
            long currentDifference = currentTime - saveTime;
            // The skip time is read from key "skipPref" in the "skipPref" store. A stored 0, or a
            // skip older than 604,800,000 ms (7 days, which still fits in an int before widening),
            // shows the login screen. Example: a skip 8 days ago gives 691,200,000 ms, which is
            // over the limit, so login is shown.
            if (saveTime == 0 || currentDifference > 7 * 24 * 60 * 60 * 1000) {
                RwHelper.logFirebaseEvent(context, "login_open");
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("skip", true);
                // The extra holds the raw contentType, not the "pdf"-normalised value.
                intent.putExtra("vol_content_type", contentType);
                intent.putExtra("volumeId", volId);
                intent.putExtra("preview", isPaid);
                intent.putExtra("_type", title);
                intent.putExtra("_tagObject", contentjson);
                context.startActivity(intent);
            } else { // if user has skipped login
                String viewerContentType = contentType;
                if (contentType == null || contentType.isEmpty() || contentType.equalsIgnoreCase("null"))
                    viewerContentType = "pdf";
                // Unlike the logged-in branch, this one logs the viewer out before opening the
                // volume.
                ViewerSettings.getInstance().doLogout(context);
                resetPreferences(isPaid, title, contentjson);
                updateLastReadWidget();
                ViewerSettings.getInstance().openVolume(context, viewerContentType, volId, isPaid);
            }
        }
    }

    public void flush() {
        // Delegates to the viewer library's resetLibrary.
        ViewerSettings.getInstance().resetLibrary();
    }

    public void release() {
        // Delegates to the viewer library's refreshLibrary.
        ViewerSettings.getInstance().refreshLibrary();
    }

    public void resetPreferences(
            Boolean isPaid,
            String title,
            String contentjson) {
        // Only free volumes are processed. isPaid is unboxed here, so it must not be null.
        if (!isPaid) {
            RwHelper.validateEmptyString(context, title, "");
            RwHelper.validateContentJson(context, contentjson, "");
        }
    }

    public void updateLastReadWidget() {
        // Starts LastReadWidgetUpdateService with the tracker's context.
        Intent service = new Intent(context, LastReadWidgetUpdateService.class);
        context.startService(service);
    }

    /**
     * Uses the ctx passed to onReceive, the application context it is registered on.
     */
    public static class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Each action is matched exactly with equals. Actions not listed fall through with no
            // effect.
            if (intent.getAction().equals(Actions.ACTION_OPEN_LOGIN)) {
                Intent intentLogin = new Intent(ctx, LoginActivity.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intentLogin);
            } else if (intent.getAction().equals(Actions.ACTION_PUBLICATION)) {
                intent.getStringExtra("publication_id");
            } else if (intent.getAction().equals(Actions.ACTION_IGNORED)) {
                // nothing to do for this action
            } else if (intent.getAction().equals(Actions.ACTION_OPEN_CLIP_GALLERY)) {
                Intent clipGalleryIntent = new Intent(ctx, ClipGalleryActivity.class);
                // The clip id defaults to null and the position to 0. getExtras must return
                // non-null for this action.
                clipGalleryIntent.putExtra("clip_id", intent.getExtras().getString("clip_id", null));
                clipGalleryIntent.putExtra("position", intent.getExtras().getInt("position", 0));
                // Required because the context used here is not an Activity.
                clipGalleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(clipGalleryIntent);
            } else if (intent.getAction().equals(Actions.ACTION_DOCUMENT_ACTION_TAKEN)) {
                Issue docObj = (Issue) intent.getExtras().getSerializable("docObj");
                // Without a document object, nothing is recorded.
                if (docObj == null)
                    return;
                String actionTaken = intent.getExtras().getString("action_taken");
                // Records the action_taken string against the document through UserInterestStore.
                new UserInterestStore().recordInterest(ctx, actionTaken, docObj);
            }
        }
    }

}
