/*
 * Turns an incoming push message bundle into a shown notification, a stored notification row and a
 * refresh broadcast. handleMessage filters messages by version and creates the builder. The
 * constructor reads the extras and, based on the message type, calls one show method, starts a
 * network fetch, or does nothing. Each show method wraps its extras in a PendingIntent aimed at
 * GCMNotificationActionHandler, then calls pushNotification, saveNotificationToDb and
 * sendRefreshBroadcast in that order. Shelf, title, in-app and cart types first fetch JSON through
 * fetchJson, whose Volley listener hands off to ParseTitleTask, ParseProfileTask or
 * showCartNotification before the same push path runs. The async tasks share state through
 * instance fields such as publication, volumeJson, profileJson, imageUrl and the notification
 * bitmap and style.
 */
package com.ralvotor.app.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.R;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.RequestQueueHelper;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.fcm.FcmHelper;
import com.ralvotor.app.utility.NotificationDao;
import com.ralvotor.app.utility.PreferenceStore;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.account.AnalyticsTracker;
import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.parser.PublicationResponse;
import app.parser.UserProfileParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles a single message: it is created only inside handleMessage, all work starts
 * from its constructor, and the caller keeps no reference to it.
 */
public class GCMNotificationBuilder {
	/**
	 * Log tag used for every Logger call in this class.
	 */
	private static final String TAG_GCM_NOTIFICATION_BUILDER = "com.ralvotor.app.v3.gcm.GCMNotificationBuilder";

	/**
	 * Message type values, compared case-insensitively against the "type" extra in the
	 * constructor; the same value later picks the notification channel.
	 */
	private static final String GCM_ADDED_TO_SHELF = "ADDED_TO_SHELF";
	private static final String GCM_GENERAL_APP_OPEN = "GENERAL_APP_OPEN";
	private static final String GCM_DEAL_FOR_TITLE = "DEAL_FOR_TITLE";
	private static final String GCM_DEALS_PROMOTION = "DEALS_PROMOTION";
	private static final String GCM_INAPP_WEB_PROMOTION = "INAPP_WEB_PROMOTION";
	private static final String GCM_WEB_PROMOTION = "WEB_PROMOTION";
	private static final String GCM_TITLE_PROMOTION = "TITLE_PROMOTION";
	private static final String GCM_IN_APP_PROMOTION = "IN_APP_PROMOTION";
	private static final String GCM_PUBLISHER_PROMOTION = "PUBLISHER_PROMOTION";
	private static final String GCM_TAG_PROMOTION = "TAG_PROMOTION";
	private static final String GCM_APP_UPDATE = "APP_UPDATE";
	private static final String GCM_GET_USER_PREFERENCES = "GET_USER_PREFERENCES";
	private static final String GCM_WALLET_TRANSACTION = "WALLET_TRANSACTION";
	private static final String GCM_REFER_AND_WIN_CREDITS = "REFER_AND_WIN_CREDITS";
	private static final String GCM_TYPE_PROMOTION = "TYPE_PROMOTION";
	private static final String GCM_CART_CHECKOUT = "CART_CHECKOUT";
	private static final String GCM_CLIP_PROMOTION = "CLIP_PROMOTION";
	private static final String GCM_LANGUAGE_PROMOTION = "LANGUAGE_PROMOTION";
	private static final String GCM_SERVER_UP_NOTIFY = "SERVER_UP_NOTIFY";

	/**
	 * Preference file names, plus the key that says whether the server was marked down;
	 * VIEWER_RETENTION_DAYS is the value handed to ViewerSettings in requestRatingPrompt.
	 */
	private static final String USER_PREF = "userPref";
	private static final String COM_RW_PREF = "RWPref";
	private static final String DON_PREF = "dvPref";
	private static final String SERVER_STATUS_KEY = "com.ralvotor.app.server.down";
	private static final int VIEWER_RETENTION_DAYS = 7;

	/**
	 * Endpoint bases: fetchVolume, fetchTitle and showCartLinkNotification append ids or the
	 * session key to them, and BUNDLE_OBJECT_FULL asks for the full object.
	 */
	private static final String URL_LOAD_PROFILE = "https://api.newsapp.example/v2/user/profile/get/";
	private static final String URL_CART_GET = "https://api.newsapp.example/v1/cart/get/";
	private static final String BUNDLE_SOURCE_VALUE = "?src=newsapp.android";
	private static final String URL_CONTENT_VOLUME = "https://api.newsapp.example/v2/content/volumedetail/";
	private static final String URL_TITLE_DETAIL = "https://api.newsapp.example/v2/content/titledetail/";
	private static final String BUNDLE_OBJECT_FULL = "object/full";

	/**
	 * Tags set on each Volley request; the response listener in fetchJson compares the tag
	 * case-insensitively to decide which parser or notification follows.
	 */
	private static final String VOLLEYTAG_LOAD_PROFILE = "load.profile.volley.tag";
	private static final String VOLLEYTAG_LOAD_CART_NOTI = "load.cart.for.noti";
	private static final String VOLLEYTAG_LOAD_VOLUME_FOR_NOTIFICATION = "load.volume.for.noti.tag";
	private static final String VOLLEYTAG_LOAD_TITLE_FOR_NOTIFICATION = "load.publication.for.noti.tag";

	/**
	 * Action values for the event logged once on arrival, in the constructor, and once when
	 * buildNotification posts.
	 */
	private static final String NOTIFICATION_RECEIVED = "received";
	private static final String NOTIFICATION_DISPLAYED = "displayed";

	/**
	 * Channel ids and their user-visible names, which getChannelId and getChannelName return in
	 * matching pairs.
	 */
	private static final String RW_TRANSACTIONS = "transactions";
	private static final String RW_UPDATES = "updates";
	private static final String RW_PROMOTIONS = "promotions";
	private static final String RW_TRANSACTIONS_CHANNEL_NAME = "Transactions";
	private static final String RW_UPDATES_CHANNEL_NAME = "Updates";
	private static final String RW_PROMOTIONS_CHANNEL_NAME = "Promotions";

	private Context context;
	
	/**
	 * notiId must parse as an int, because every show method uses it as the PendingIntent request
	 * code and buildNotification uses it as the default notification id.
	 */
	private String notiId;
	private String clickType;
	private String title;
	private String message;
	private String content;
	private String imageUrl;
	private String userId;
	/**
	 * Read only by the TAG_PROMOTION path, which parses its toString as a JSON object.
	 */
	private Serializable tag;
	/**
	 * Optional extras that the publisher and language promotions pass unchanged to the click
	 * intent; they stay null when absent.
	 */
	private final String contentType;
	private final String price;
	private final String order;
	private final String name;

	/**
	 * Set by LoadNotificationImageTask; a non-null bitmap makes createNotificationBuilder use
	 * notificationStyle instead of big text.
	 */
	private Bitmap notificationBitmap;
	private NotificationCompat.BigPictureStyle notificationStyle;
	/**
	 * Filled by ParseTitleTask from the fetched volume or title JSON; buildNotification,
	 * createNotificationBuilder, saveNotificationToDb and saveVolumeToDb read it afterwards.
	 */
	public OfferDetails publication;
	/**
	 * Hold the last fetched JSON so that the parse tasks, which take no arguments, can read it in
	 * the background.
	 */
	private JSONObject volumeJson;
	private JSONObject profileJson;
    /**
     * Types in transactionTypes go to the transactions channel, types in updateTypes go to
     * updates, and every other type goes to promotions. This lookup uses equals and is
     * case-sensitive, while the constructor's dispatch is not: a lower-case wallet_transaction is
     * still shown by showWalletNotification but lands in promotions.
     */
    String[] transactionTypes = {GCM_WALLET_TRANSACTION, GCM_CART_CHECKOUT, GCM_REFER_AND_WIN_CREDITS};
    String[] updateTypes = {GCM_SERVER_UP_NOTIFY, GCM_APP_UPDATE, GCM_ADDED_TO_SHELF};

	/**
	 * Reached only through handleMessage, which catches anything thrown while this constructor
	 * runs.
	 */
	private GCMNotificationBuilder(Context context, Bundle extras) {
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor ");
		this.context = context;
		this.notiId = extras.getString("id");
		// type, title and message are trimmed, so a missing key for any of them throws before the
		// checks below; a missing content or image reads as "".
		this.clickType = extras.getString("type").trim();
		this.title = extras.getString("title").trim();
		this.message = extras.getString("message").trim();
		this.content = extras.getString("content", "").trim();
		this.imageUrl = extras.getString("image", "").trim();
		this.userId = extras.getString("user_id");
		this.tag = extras.getSerializable("tag");
		contentType=extras.getString("content_type");
		price=extras.getString("price");
		order=extras.getString("order");
		name=extras.getString("name");
		// Logs the raw extras through RwHelper and Logger before any validation, so rejected
		// messages are still recorded.
		RwHelper.stubContextMessage(context, "GCMNotificationBuilder :: Constructor : _id "+notiId+">> _type " + clickType + ">> _title " + title + ">> _message " + message + ">> _content " + content + ">> _user_id " + userId + RwHelper.currentTimestamp());
		RwHelper.stubContextMessage(context, "\n\r");
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : type " + clickType);
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor : _id = " + notiId);
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor : _type = " + clickType);
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor : _title = " + title);
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor : _message = " + message);
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor : _content = " + content);
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor : _image = " + imageUrl);

        // Returning here skips the received event as well, so a message without an id leaves no
        // event, no notification and no stored row.
        if (notiId == null || title == null || message == null) {
            Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " Constructor : invalid data in extras");
            return;
        }

        // Event label is the raw type string, for example "Notification : WALLET_TRANSACTION".
        String gaLabel = "Notification : " + clickType;
        RwHelper.logGaEvent(context, gaLabel, NOTIFICATION_RECEIVED, notiId, 0);

		// A shelf message is shown only to the user it names. The id is matched first against the
		// stored preference, then against the in-memory profile tag, and the profile is fetched
		// from the server only when neither is available. Example: remote "42" and stored "42"
		// calls fetchVolume at once; stored "7" with no in-memory profile requests the profile,
		// and ParseProfileTask compares again.
		if (clickType.equalsIgnoreCase(GCM_ADDED_TO_SHELF)) {
			if (userId == null || userId.equals("0")) {
				RwHelper.stubContextMessage(context, "Constructor : returning >> user id null or 0 >>"+ RwHelper.currentTimestamp());
				Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : returning >> user id null or 0");
				return;
			}
			PreferenceStore userPref = new PreferenceStore(context, USER_PREF);
			String userIdPref = userPref.getString(PreferenceStore.userIdKey);
			RwHelper.stubContextMessage(context, "Constructor : remote user id >>" + userId + " In pref user_id >>" + userIdPref);
			// A stored id that differs does not end the flow; control falls through to the profile
			// checks.
			if (userIdPref != null && userId.equals(userIdPref)) {
				RwHelper.stubContextMessage(context, "Constructor : (user id in pref avail) remote user id >>" + userId + " In device user_id >>" + userIdPref);
				Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if ADDED_TO_SHELF");
				fetchVolume();
			}else if(ProfilePresenter.sProfile!=null){
				String userIdProfile = ProfilePresenter.sProfile.getTag();
				if (userIdProfile != null && userId.equals(userIdProfile)) {
					RwHelper.stubContextMessage(context, "Constructor : (user id in pref not avail but avail in profileObject) remote user id >>" + userId + " In device user_id >>" + userIdProfile);
					Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if ADDED_TO_SHELF");
					// Saving the matched id lets the next shelf message for this user take the
					// preference path without a profile lookup.
					RwHelper.saveUserPref(context, userIdProfile);
					fetchVolume();
				}else{
					RwHelper.stubContextMessage(context, "Constructor : user id in pref not avail but in profileObject remote user id >>" + userId + " In profile object user_id >>" + userIdProfile);
				}
			}else {
				RwHelper.stubContextMessage(context, "Constructor : (user id in pref,profileObject not avail >> trying to load  ) remote user id >>" + userId + " In device user_id >>" + userIdPref);
				// The profile reply goes through fetchJson to ParseProfileTask, which calls
				// fetchVolume only when the parsed tag matches userId.
				fetchJson(URL_LOAD_PROFILE, true, VOLLEYTAG_LOAD_PROFILE);
			}
		}
		else if (clickType.equalsIgnoreCase(GCM_GENERAL_APP_OPEN)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if GENERAL_APP_OPEN");
			showGeneralNotification();
		}
		else if (clickType.equalsIgnoreCase(GCM_DEAL_FOR_TITLE) || clickType.equalsIgnoreCase(GCM_DEALS_PROMOTION)) {
            Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if DEAL_FOR_TITLE DEALS_PROMOTION");
            showDealNotification();
		}
        else if (clickType.equalsIgnoreCase(GCM_INAPP_WEB_PROMOTION) || clickType.equalsIgnoreCase(GCM_WEB_PROMOTION)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if INAPP_WEB_PROMOTION WEB_PROMOTION");
			showWebNotification();
		}
		else if (clickType.equalsIgnoreCase(GCM_TITLE_PROMOTION) || clickType.equalsIgnoreCase(GCM_IN_APP_PROMOTION) ) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if TITLE_PROMOTION IN_APP_PROMOTION");
			fetchTitle();
		}
		else if (clickType.equalsIgnoreCase(GCM_PUBLISHER_PROMOTION)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if PUBLISHER_PROMOTION");
			showPublisherNotification();
		}
		else if (clickType.equalsIgnoreCase(GCM_TAG_PROMOTION)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if TAG_PROMOTION");
			showTagNotification();
		}
        else if (clickType.equalsIgnoreCase(GCM_APP_UPDATE)) {
            Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if APP_UPDATE");
            showAppUpdateNotification();
        }
        else if(clickType.equalsIgnoreCase(GCM_GET_USER_PREFERENCES))
		{
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if GET_USER_PREFERENCES");
			// This type shows nothing and stores no row; its only effect is the call to
			// LoginPrefs.getUserData.
			LoginPrefs.getUserData(context);
		}
		else if(clickType.equalsIgnoreCase(GCM_WALLET_TRANSACTION)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if WALLET_TRANSACTION");
			showWalletNotification();
		}
		else if(clickType.equalsIgnoreCase(GCM_REFER_AND_WIN_CREDITS)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if REFER_AND_WIN_CREDITS");
			showReferAndWinNotification();
		}
			else if (clickType.equalsIgnoreCase(GCM_TYPE_PROMOTION)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if TYPE PROMOTION");
			// List.contains is case-sensitive, so content must be one of these exact lower-case
			// words; "Magazine" or an empty content falls back to the general notification.
			String[] contentTypes = {"newspaper","magazine","book","comic"};
			List<String> contentTypesList = Arrays.asList(contentTypes);
			if(contentTypesList.contains(content))
				showTypePromotionNotification();
			else
				showGeneralNotification();
		}
		else if(clickType.equalsIgnoreCase(GCM_CART_CHECKOUT)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : CART_CHECKOUT");
			showCartLinkNotification();
		}
		else if(clickType.equalsIgnoreCase(GCM_CLIP_PROMOTION)){
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : CLIP_PROMOTION");
			showClipNotification();
		}
		else if (clickType.equalsIgnoreCase(GCM_LANGUAGE_PROMOTION)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : LANGUAGE_PROMOTION");
			showLanguageNotification();
		}
		else if (clickType.equalsIgnoreCase(GCM_SERVER_UP_NOTIFY)) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : SERVER_UP_NOTIFY");
			showServerUpNotification();
		}
		else {
			/*
			 * by default show general notification
			 */
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : else ");
			// An unknown type still produces a notification, using the general click intent.
			showGeneralNotification();
		}
	}

	/**
	 * Needs a session key; without one nothing is fetched or shown. The notification appears only
	 * after the cart reply reports status true, through showCartNotification.
	 */
	private void showCartLinkNotification() {
		if(LoginPrefs.getUserData(context)==null)
			return;
		// Example: session key abc gives URL_CART_GET + "session_key/abc" followed by the source
		// query string.
		String cartUrl=URL_CART_GET +"session_key/"+LoginPrefs.getUserData(context) +BUNDLE_SOURCE_VALUE;
		fetchJson(cartUrl, true, VOLLEYTAG_LOAD_CART_NOTI);
	}

	/**
	 * content carries the remote version code. With 120 installed, content "125" stores 125 in the
	 * RWPref file and shows the notification; "120" or lower does nothing, not even a stored row.
	 * A non-numeric content throws NumberFormatException.
	 */
	private void showAppUpdateNotification() {
	    int currentVersionCode = RwHelper.getVersionCode(context);
       int remoteVersionCode = Integer.parseInt(content);
       if(remoteVersionCode>currentVersionCode) {
           PreferenceStore versionPref = new PreferenceStore(context, COM_RW_PREF);
           versionPref.setRemoteVersion(remoteVersionCode);
           Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
           pushIntent.putExtra("click_type", clickType);
           pushIntent.putExtra("noti_id", notiId);
           pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           // With notiId as the request code and FLAG_UPDATE_CURRENT, a later message with the
           // same id updates this intent's extras instead of creating a second PendingIntent;
           // FLAG_IMMUTABLE keeps the extras fixed once they are handed to the system.
           PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
           pushNotification(pi);
           saveNotificationToDb();
           sendRefreshBroadcast();
       }
    }

	private void showClipNotification() {
		// content must be a numeric clip id; it is sent as a Long extra, and a non-numeric value
		// throws NumberFormatException.
		Long clipId =Long.parseLong(content);
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("clip_id", clipId);
		pushIntent.putExtra("noti_id", notiId);
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}


	/**
	 * Entry point for incoming message bundles: only a message that carries a "type" and whose
	 * "version" is "2" builds anything. Any exception thrown while the constructor reads extras,
	 * dispatches or builds is caught and logged here, so the caller never sees it. Work that runs
	 * later in the async tasks or Volley listeners is outside this catch.
	 */
	public static void handleMessage (Context context, Bundle extras){
		RwHelper.stubContextMessage(context, "GCMNotificationBuilder :: notify msg >> "+ RwHelper.currentTimestamp());
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " notify msg = " + extras);
		try{
			String msgType = extras.getString("type");
			String versionId = extras.getString("version");
			// When type is present, a missing version throws inside the try and is handled like
			// any other failure.
			if(msgType!=null && versionId.equalsIgnoreCase("2")){
				new GCMNotificationBuilder(context,extras);
			}
		}catch(Exception e){
			RwHelper.stubContextMessage(context, "GCMNotificationBuilder :: notify msg notify EXCEPTION >> "+RwHelper.currentTimestamp());
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER," notify EXCEPTION >> ");
			e.printStackTrace();
		}
	}

	/**
	 * setup the pending intent for clicking the notification for PUBLISHER_PROMOTION
	 * and push the notification to the user
	 */
	private void showPublisherNotification() {
		// content must be a numeric publisher id; it is passed as an int extra.
		int publisherId = Integer.parseInt(content);
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("publisher_id", publisherId);
		pushIntent.putExtra("content_type", contentType);
		pushIntent.putExtra("name", name);
		pushIntent.putExtra("noti_id", notiId);
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	/**
	 * content is sent as the language, together with the optional content_type, order and price
	 * extras.
	 */
	private void showLanguageNotification() {
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("language", content);
		pushIntent.putExtra("content_type", contentType);
		pushIntent.putExtra("order", order);
		pushIntent.putExtra("price", price);
		pushIntent.putExtra("noti_id", notiId);
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	/**
	 * Tag promotions ignore content and read their target from the tag extra.
	 */
	private void showTagNotification() {
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("noti_id", notiId);
		// These locals shadow the order and price fields, so the intent carries the values from
		// the tag JSON, not the message extras.
		String type1=null,keytag=null,tagDisplayName=null,tagType=null,backgroundImage=null,order=null,price=null;
		int home_active=0;
		// Keys are read in order, and the first missing one throws, so it and every later value
		// stay null while home_active stays 0. Example: JSON with key and name but no tag_type
		// sets only tag_key and tag_display_name. A null tag throws on toString and is caught by
		// the second handler, so all extras stay null and the notification is still shown.
		try {
			JSONObject jsonObject=new JSONObject(tag.toString());
			keytag= jsonObject.getString("key");
			tagDisplayName=jsonObject.getString("name");
			tagType=jsonObject.getString("tag_type");
			type1=jsonObject.getString("type");
			backgroundImage=jsonObject.getString("background_image");
			order=jsonObject.getString("order");
 			price=jsonObject.getString("price");
			home_active=jsonObject.getInt("home_active");

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}


		pushIntent.putExtra("tag_type", tagType);
		pushIntent.putExtra("tag_key", keytag);
		pushIntent.putExtra("type1", type1);
		pushIntent.putExtra("tag_display_name", tagDisplayName);
		pushIntent.putExtra("background_image", backgroundImage);
		pushIntent.putExtra("home_active", home_active);
		pushIntent.putExtra("order", order);
		pushIntent.putExtra("price", price);
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	/**
	 * Carries only the type and id, so GCMNotificationActionHandler decides what to open from the
	 * type alone. This method is also the fallback for unknown types and for type promotions that
	 * do not match.
	 */
	private void showGeneralNotification() {
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " general ");
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("noti_id", notiId);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}


	/**
	 * show the cart notification to the user
	 */
	private void showCartNotification() {
		// Reached only from the cart branch of the fetchJson listener, once status is true; the
		// cart JSON itself is not passed on.
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " load cart ");
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("noti_id", notiId);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	private void showWalletNotification() {
		// Wallet and refer-and-win intents carry only the type and id, and both types use the
		// transactions channel.
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " wallet ");
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("noti_id", notiId);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	private void showReferAndWinNotification() {
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " refer_win_credits ");
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("noti_id", notiId);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	private void showDealNotification() {
		// Deal intents carry only the type and id and use the promotions channel.
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " deals ");
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("noti_id", notiId);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	private void requestRatingPrompt() {
		// Sets the ViewerSettings singleton's retention to VIEWER_RETENTION_DAYS (7), and only
		// when the donKey flag in dvPref is true; it runs right after saveVolumeToDb for shelf
		// messages.
		PreferenceStore donPref = new PreferenceStore(context, DON_PREF);
		boolean ratingPromptRequired = donPref.getBoolean(PreferenceStore.donKey);
		if (ratingPromptRequired) {
			ViewerSettings viewerSettings = ViewerSettings.getInstance();
			viewerSettings.setRetentionDays(VIEWER_RETENTION_DAYS);
		}
	}

	/**
	 * show the server up notification once, only if the server was marked as down
	 */
	private void showServerUpNotification() {
		PreferenceStore donPref = new PreferenceStore(context, DON_PREF);
		// Proceeds only when the server-down flag is true; the flag is never set in this class.
		if(!donPref.getBoolean(SERVER_STATUS_KEY)){
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " server_up_notify returning ");
			return;
		}
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " server_up_notify building notification");
		// Removing the key before showing means a repeated up message finds the flag false and
		// returns, so only one notification appears per down period.
		donPref.removeKey(SERVER_STATUS_KEY);
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		// The click opens the app (GENERAL_APP_OPEN), while clickType itself stays SERVER_UP_NOTIFY,
		// so the channel is still updates.
		pushIntent.putExtra("click_type", GCM_GENERAL_APP_OPEN);
		pushIntent.putExtra("noti_id", notiId);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	/**
	 * get web address of the content URL and open it
	 */
	private void showWebNotification() {
		// content goes into the url extra as it is; nothing here checks that it is a valid
		// address.
		String url = content;
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		pushIntent.putExtra("url", url);
		pushIntent.putExtra("noti_id", notiId);
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	private void showTypePromotionNotification() {
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " type promotion ");
		/*
		 * setup pending intent with the type of the title obtained from content
		 */
		Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
		pushIntent.putExtra("click_type", clickType);
		// Reached only when content matched one of the four type words; content travels as the
		// "type" extra.
		pushIntent.putExtra("type", content);
		pushIntent.putExtra("noti_id", notiId);
		PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId),
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pushNotification(pi);
		saveNotificationToDb();
		sendRefreshBroadcast();
	}

	/**
	 * show the notification to the user
	 * track a GA event for notification displayed
	 * @param pItent
	 */
	private void buildNotification(PendingIntent pItent) {
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " buildNotification>> ");
		// The id must be numeric here as well; parsing fails for a non-numeric id.
		int notiIdInt=Integer.parseInt(notiId);

		// Shelf notifications use the publication's offer id instead of notiId, so a second shelf
		// message for the same volume replaces the earlier one; other types replace only a
		// notification with the same notiId.
		int pushId=notiIdInt;
		if(clickType.equalsIgnoreCase(GCM_ADDED_TO_SHELF)){
			pushId=publication.getOfferId();
		}
		NotificationCompat.Builder notification = createNotificationBuilder(pItent);

		NotificationManager notificationManager;
		// On O and later a notification needs a channel, so the channel id is set on the builder
		// and the channel is registered on every build; registering an existing id again does not
		// reset an importance the user has changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Register the channel with the system
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " buildNotification setting channel for android O>> ");
			notification.setChannelId(getChannelId());
			notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(getChannelId(), getChannelName(),
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		} else {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.notify(pushId, notification.build());
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " push  notification build");
		// The displayed event fires only here, so a message whose notifications are disabled logs
		// received but not displayed.
		String gaLabel = "Notification : " + clickType;
		RwHelper.logGaEvent(context,gaLabel, NOTIFICATION_DISPLAYED, notiId, 0);
	}

	/**
	 * Example: CART_CHECKOUT returns transactions, APP_UPDATE returns updates, and DEAL_FOR_TITLE
	 * returns promotions.
	 */
	private String getChannelId() {
		if(Arrays.asList(transactionTypes).contains(clickType)){
			return RW_TRANSACTIONS;
		}
		if(Arrays.asList(updateTypes).contains(clickType)) {
			return RW_UPDATES;
		}
		return RW_PROMOTIONS;
	}

	/**
	 * Must return the name that pairs with getChannelId for the same type, because
	 * buildNotification uses both together when creating the channel.
	 */
	private String getChannelName(){
		if(Arrays.asList(transactionTypes).contains(clickType)){
			return RW_TRANSACTIONS_CHANNEL_NAME;
		}
		if(Arrays.asList(updateTypes).contains(clickType)) {
			return RW_UPDATES_CHANNEL_NAME;
		}
		return RW_PROMOTIONS_CHANNEL_NAME;
	}

	/*
	 * Fetch volume using Volley (to enable caching)
	 */
	public void fetchJson(String strurl, Boolean isCachable, final String volleyTag) {
		// Sends a GET for strurl and routes the reply by volleyTag. Volume or title replies go to
		// ParseTitleTask, profile replies with status true go to ParseProfileTask, and cart
		// replies with status true go to showCartNotification; any other tag only logs.
		Request<JSONObject> downloadRequest = new JsonObjectRequest(Request.Method.GET, strurl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject joVolumeTemp) {
						if((volleyTag.equalsIgnoreCase(VOLLEYTAG_LOAD_VOLUME_FOR_NOTIFICATION) || volleyTag.equalsIgnoreCase(VOLLEYTAG_LOAD_TITLE_FOR_NOTIFICATION)) && joVolumeTemp != null){
							// Stored in a field because ParseTitleTask reads volumeJson instead of
							// taking a parameter.
							volumeJson = joVolumeTemp;
							RwHelper.stubContextMessage(context, "volley response : call to parse volume >>" + RwHelper.currentTimestamp());
							new ParseTitleTask().execute();
                        }
                        else if(volleyTag.equalsIgnoreCase(VOLLEYTAG_LOAD_PROFILE)){
							try {
								if(joVolumeTemp != null && joVolumeTemp.has("status") && joVolumeTemp.getBoolean("status")) {
									RwHelper.stubContextMessage(context, "volley response :VOLLEYTAG_LOAD_PROFILE:  call to parse profile >>");
									profileJson = joVolumeTemp;
									new ParseProfileTask().execute();
								} else {
									RwHelper.stubContextMessage(context, "ERROR getCachedJsonObject : (else if) VOLLEYTAG_LOAD_PROFILE response>> " + joVolumeTemp);
								}
							}catch (JSONException e){
								RwHelper.stubContextMessage(context,"ERROR getCachedJsonObject : VOLLEYTAG_LOAD_PROFILE JSONException e >> " + e.getMessage());
								e.printStackTrace();
							}
						}else if(volleyTag.equalsIgnoreCase(VOLLEYTAG_LOAD_CART_NOTI) ){
							/*
							 * call the object parser for cart here, for now just show notification
							 */
							try {
								if(joVolumeTemp!=null && joVolumeTemp.has("status") && joVolumeTemp.getBoolean("status")){
									showCartNotification();
								}
							}catch (JSONException e) {

							}
						}
                        else{
                            RwHelper.stubContextMessage(context, "volley response : call to parse volume else >>" + RwHelper.currentTimestamp());
                        }
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures only log, so fetched types produce no
						// notification and no stored row.
						RwHelper.stubContextMessage(context,"ERROR getCachedJsonObject : onErrorResponse >> "+error.getMessage());
					}
				}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Headers are built when the request is sent. session-key is added only when a
				// session exists, so requests without a session go without it.
				HashMap<String, String> params = new HashMap<String, String>();
				String sessionkey = LoginPrefs.getUserData(context);
				if (sessionkey!=null)
					params.put("session-key", sessionkey);
				return params;
			}
		};
		// isCachable lets Volley answer a repeated URL from its cache.
		downloadRequest.setShouldCache(isCachable);
		downloadRequest.setTag(volleyTag);
		// 20000 ms timeout with one retry and the default backoff multiplier.
		downloadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestQueueHelper.getInstance(context).addToQueue(downloadRequest,strurl);
	}

    public NotificationCompat.Builder createNotificationBuilder( PendingIntent pItent){
        // Both branches set the same title, ticker, icons and text; only Lollipop and later also
        // get the accent colour.
        NotificationCompat.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification=new NotificationCompat.Builder(context);
            notification.setContentTitle(title);
            notification.setTicker(title);
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.rw_notification));
            notification.setSmallIcon(R.drawable.rw_notification);
            notification.setContentText(message);
            notification.setColor(context.getResources().getColor(R.color.owl_color));
        } else {
            notification=new NotificationCompat.Builder(context);
            notification.setContentTitle(title);
            notification.setTicker(title);
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.rw_notification));
            notification.setSmallIcon(R.drawable.rw_notification);
            notification.setContentText(message);
        }
        notification.setAutoCancel(true);
        // Shelf notifications gain Download and Read actions, each carrying the publication and
        // its own click type.
        if(clickType.equalsIgnoreCase(GCM_ADDED_TO_SHELF)) {

            Intent downloadIntent = new Intent(context, GCMNotificationActionHandler.class);
            downloadIntent.putExtra("publication", publication);
            downloadIntent.putExtra("click_type", "download_btn");
            // Request codes taken from the clock, plus one for the second action, keep the two
            // PendingIntents distinct so that FLAG_UPDATE_CURRENT does not make one overwrite the
            // other's extras; the long is truncated to int.
            PendingIntent downloadPention = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent read = new Intent(context, GCMNotificationActionHandler.class);
            read.putExtra("publication",  publication);
            read.putExtra("click_type", "read_btn");
            PendingIntent readPention = PendingIntent.getActivity(context, (int) System.currentTimeMillis() + 1,
                    read, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notification.addAction(R.drawable.ic_file_download_black, "Download", downloadPention);
            notification.addAction(R.drawable.ic_book, "Read", readPention);
        }
        notification.setContentIntent(pItent);
        // The picture style is used only when the image task decoded a bitmap; a failed download
        // or a build without an image falls back to big text showing the full message.
        if (notificationBitmap==null) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            notification.setStyle(bigStyle);
        }
        else {
            notification.setStyle(notificationStyle);
        }
        return notification;
    }

	/**
	 * notify listeners that the stored notifications changed
	 */
	public void sendRefreshBroadcast() {
		// Sent right after saveNotificationToDb with no extras, so receivers learn only that the
		// stored list changed.
		Intent refreshIntent = new Intent();
		refreshIntent.setAction("com.ralvotor.app.notification");
		context.sendBroadcast(refreshIntent);
	}


	/**
	 * Load the bitmap of notification image and create big style notification
	 * when the async task finishes execution, the notification is built and pushed to user
	 */
	class LoadNotificationImageTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Kept for onPostExecute, which builds the notification whether or not the download
		 * worked.
		 */
		private final PendingIntent pendingIntent;

		public LoadNotificationImageTask(PendingIntent pendingIntent){
			this.pendingIntent = pendingIntent;
		}
		@Override
		protected void onPreExecute() {
			/*
			 * nothing to do here
			 */
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Async_loadNotiPic doInBackground>>");
			Boolean res = false;
			// The style is created before the download, so it exists even when the download fails;
			// the bitmap field decides whether it is used.
			notificationStyle = new NotificationCompat.BigPictureStyle();
			notificationStyle.setBigContentTitle(title);
			notificationStyle.setSummaryText(message);
			try {
				// Fetches imageUrl on the background thread; try-with-resources closes the stream
				// even if decoding throws.
				try (InputStream imageStream = (InputStream)new URL(imageUrl).getContent()) {
					notificationBitmap = BitmapFactory.decodeStream(imageStream);
				}
				// If cropping returns null, the whole bitmap is shown instead.
				Bitmap croppedBmp = RwHelper.cropBitmapHalf(notificationBitmap);
				if (croppedBmp==null)
					notificationStyle.bigPicture(notificationBitmap);
				else
					notificationStyle.bigPicture(croppedBmp);
				res = true;
			} catch (IOException e) {
				Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Async_loadNotiPic IOException>>"+e.getMessage());
				e.printStackTrace();
			}catch (Exception e){
				Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Async_loadNotiPic Exception>>"+e.getMessage());
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Async_loadNotiPic onPostExecute>>");
			// Runs on the main thread and ignores res, so a failed image still yields a text-only
			// notification.
			buildNotification(pendingIntent);
		}
	}

	class ParseProfileTask extends AsyncTask<String,Integer,Boolean> {

		/**
		 * Set in doInBackground and read in onPostExecute only when the parse produced a profile.
		 */
		private ApiRequest profile;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Parses profileJson off the main thread; the parser needs the context.
			UserProfileParser userProfileParser = new UserProfileParser(context);
			userProfileParser.parse(profileJson);
			profile = userProfileParser.getProfile();
			if(profile!=null)
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				String userIdProfile = profile.getTag();
				// Repeats the constructor's user-id match; only a match saves the preference and
				// moves on to fetchVolume, and a mismatch ends the shelf flow with a log line.
				if (userIdProfile != null && userId.equals(userIdProfile)) {
					Logger.log(TAG_GCM_NOTIFICATION_BUILDER, "Constructor : if ADDED_TO_SHELF");
					RwHelper.saveUserPref(context, userIdProfile);
					fetchVolume();
				}else{
					RwHelper.stubContextMessage(context, "AsyncParseProfileData : onPostExecute returning  >>remote user id >>" + userId + " after loading profile object user_id >>" + userIdProfile);
				}
			}else{
				RwHelper.stubContextMessage(context, "AsyncParseProfileData : onPostExecute : userProfileObj == NULL");
			}
		}
	}

	class ParseTitleTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean res = false;
			// Runs in the background and writes the shared publication field, which onPostExecute,
			// buildNotification and saveNotificationToDb read later on the main thread.
			PublicationResponse prObj = new PublicationResponse(context);
			prObj.parse(volumeJson);
			// res is true only for a reply with status true (a parsed publication), so onPostExecute
			// can use it without a check.
			publication = prObj.getPublication();
			if(publication!=null && volumeJson.optBoolean("status")){
				res = true;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			super.onPostExecute(res);
			if(res) {
           // Volume and title replies are pushed only for title, in-app and shelf types, and the
           // click intent carries the parsed publication.
           if (clickType.equalsIgnoreCase(GCM_TITLE_PROMOTION) ||
                   clickType.equalsIgnoreCase(GCM_IN_APP_PROMOTION) ||
                   clickType.equalsIgnoreCase(GCM_ADDED_TO_SHELF)) {
               Intent pushIntent = new Intent(context, GCMNotificationActionHandler.class);
			   // Replacing imageUrl before pushNotification makes the notification load the
			   // publication's image instead of the message's, and the stored row keeps this new
			   // value.
			   imageUrl = publication.getImageForSize("600");
               pushIntent.putExtra("click_type", clickType);
               pushIntent.putExtra("publication", publication);
               pushIntent.putExtra("noti_id", notiId);
               if (publication != null) {
                   Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " onPostExecute :: check title obj >>>>" + " volume id : " + publication.getOfferId() + "  vol type  " + publication.getShopName()+ "click type " + clickType);
               } else {
                   RwHelper.stubContextMessage(context, "parse title : title is null >>" + RwHelper.currentTimestamp());
                   Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " onPostExecute :: Title is null");
               }
               pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(notiId), pushIntent,
                       PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
               // saveNotificationToDb runs as soon as pushNotification returns, so when an image
               // is being fetched, the row is stored before the picture notification appears.
               pushNotification(pi);
               saveNotificationToDb();
               sendRefreshBroadcast();
               if(clickType.equalsIgnoreCase(GCM_ADDED_TO_SHELF)) {
				   int sdk = Build.VERSION.SDK_INT;
				   // Example: SDK 34 needs media permission, SDK 30 needs storage permission, and
				   // SDK 22 or lower never saves the volume or changes the viewer settings.
				   if ((sdk >= 33 && AppUtils.hasMediaPermission(context)) || (sdk > 22 && sdk < 33 && RwHelper.hasStoragePermission(context))){
					   saveVolumeToDb();
					   requestRatingPrompt();
				   }

			   }
           }
       }
		}
	}

	/**
	 * show the notification to the user if notifications are enabled,
	 * loading the notification image first when one is set
	 * @param pItent
	 */
	private void pushNotification(PendingIntent pItent) {
		RwHelper.stubContextMessage(context,"push : >>" + RwHelper.currentTimestamp());
		Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " push  >>> ");
		FcmHelper fcmHelper = new FcmHelper(context);
		// When FcmHelper reports notifications disabled, nothing is shown, yet every caller still
		// stores the row and sends the broadcast.
		if (fcmHelper.getGcmEnabled()) {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " notification showing to user ");
			// A null or empty imageUrl builds at once on the calling thread; otherwise the image
			// is fetched first, and the build happens in the task's onPostExecute.
			if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equalsIgnoreCase("")) {
				RwHelper.stubContextMessage(context, "push : call to load notification image >>" + RwHelper.currentTimestamp());
				loadNotificationImage(pItent);
			}else{
				RwHelper.stubContextMessage(context, "push : call to build notification >>" + RwHelper.currentTimestamp());
				buildNotification(pItent);
			}
		} else {
			Logger.log(TAG_GCM_NOTIFICATION_BUILDER, " notification not shown to user ");
		}
	}

	private void saveVolumeToDb() {
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network's state is read; it decides whether the tracker is flushed right
		// away.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		PreferenceStore donPref = new PreferenceStore(context, DON_PREF);
		AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
		//store id of the volume in the database if the right key exists
		if(donPref.getBoolean(PreferenceStore.dvKey)){
			RwHelper.stubMessage(" DownloadViewer key name exists >> Calling dispatchVolumetoDB");
			analyticsTracker.sendTrackingEvent(""+publication.getOfferId(), publication.getCategory(), true, publication.getCode(), imageUrl, false, publication.getName(), publication.getTermsUrl(), publication.getShortDescription(), publication.getSessionKey());
			if(info.isConnected()) {
				analyticsTracker.flush();
			}
		}
	}

	/**
	 * store the notification in the database for future reference
	 */
	private void saveNotificationToDb() {
		// volContentType is filled only when a publication was loaded, so every other type stores
		// null there.
		String volType=null;
        if(publication!=null)
            volType=publication.getShopName();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", title);
		contentValues.put("message", message);
		contentValues.put("content", content);
		contentValues.put("volContentType", volType);
		contentValues.put("notitype", clickType);
		contentValues.put("image", imageUrl);
		// New rows start unread, and created_on holds epoch milliseconds.
		contentValues.put("isread", 0);
		contentValues.put("created_on",new Date().getTime());
		NotificationDao notificationDao = new NotificationDao();
		notificationDao.insert(contentValues);

	}

	private void loadNotificationImage(PendingIntent pendingIntent) {
		// Each call starts a new task, which owns the pending intent until it builds.
		new LoadNotificationImageTask(pendingIntent).execute();
	}

	/*
	 * function to fetch the volume
	 */
	private void fetchVolume() {
		// content carries the volume id. Example: content 55 requests URL_CONTENT_VOLUME +
		// "volume_id/55/object/full/".
		RwHelper.stubContextMessage(context, "shelf : volley call to load volume >>"+ RwHelper.currentTimestamp());
		String strurl = URL_CONTENT_VOLUME + "volume_id/" + content + "/"+ BUNDLE_OBJECT_FULL + "/";
		RwHelper.stubContextMessage(context, "shelf : volley call to load volume url >>"+ strurl);
		fetchJson(strurl,true, VOLLEYTAG_LOAD_VOLUME_FOR_NOTIFICATION);
	}

	private void fetchTitle() {
        // content carries the title id, and ParseTitleTask parses the reply the same way as a
        // volume reply.
        String strurl = URL_TITLE_DETAIL + "title_id/" + content + "/"+ BUNDLE_OBJECT_FULL;
        fetchJson(strurl,true, VOLLEYTAG_LOAD_TITLE_FOR_NOTIFICATION);
    }
}
