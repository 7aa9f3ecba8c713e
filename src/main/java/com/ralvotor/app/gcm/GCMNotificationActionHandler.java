/*
 * Turns a tapped notification into navigation. onResume reads the launching intent's click_type
 * extra, picks one private helper by a case-insensitive match, and then finishes. Each helper
 * reads further extras from the intent that onResume stored. Most start a target activity with
 * re-keyed extras; the shelf and download types instead hand an OfferDetails from the publication
 * extra to AnalyticsTracker without opening a screen. Each click is passed to RwHelper.logGaEvent
 * with the noti_id extra before dispatch, and any exception raised while routing is logged and
 * swallowed so finish still runs.
 */
package com.ralvotor.app.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.activity.CartActivity;
import com.ralvotor.app.activity.ClipGalleryActivity;
import com.ralvotor.app.activity.DealActivity;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.InviteFriendsActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.PublisherActivity;
import com.ralvotor.app.activity.PublisherTitleActivity;
import com.ralvotor.app.activity.TagActivity;
import com.ralvotor.app.activity.TitleListActivity;
import com.ralvotor.app.activity.TypeActivity;
import com.ralvotor.app.activity.WalletActivity;
import com.ralvotor.app.activity.WebActivity;
import com.ralvotor.app.core.OfferDetails;

import app.account.AnalyticsTracker;
import app.account.RwHelper;

/**
 * Runs as a short-lived activity whose two fields are shared by every helper, and the helpers
 * assume onResume has already stored the intent.
 */
public class GCMNotificationActionHandler extends Activity {
    /**
     * Always this activity itself, set in the constructor, so helpers can build explicit intents
     * and show toasts with it.
     */
    private Context context;
    /**
     * Launching intent, assigned at the start of each onResume; every helper reads its extras from
     * here, so none may run before that assignment.
     */
    private Intent intent;

    public GCMNotificationActionHandler() {
        this.context = GCMNotificationActionHandler.this;
    }

    private void openPlayStore() {
        // Builds a market details URI from this app's own package name and sends it as a VIEW
        // intent, so whichever app handles market links opens the listing.
        this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
    }

    private void openClipGallery() {
        Intent galleryIntent = new Intent(this.context, ClipGalleryActivity.class);
        // The long extra defaults to 0 when absent and is handed on as text, so 42L becomes "42"
        // and a missing id becomes "0".
        galleryIntent.putExtra("clip_id", "" + Long.valueOf(this.intent.getLongExtra("clip_id", 0L)));
        startActivity(galleryIntent);
    }

    private void openDeals() {
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " deals ");
        startActivity(new Intent(this.context, DealActivity.class));
    }

    private void downloadPublication() {
        // getExtras() returns null when the intent carries no extras, which makes this line throw;
        // onResume's catch logs that and still finishes.
        OfferDetails orderDetails = (OfferDetails) this.intent.getExtras().getSerializable("publication");
        if (orderDetails != null) {
            AnalyticsTracker tracker = new AnalyticsTracker(this.context);
            StringBuilder volumeId = new StringBuilder();
            volumeId.append("");
            volumeId.append(orderDetails.getOfferId());
            // Sends the offer's fields, with its id turned into text and the "600" size image,
            // plus the fixed Boolean.TRUE and false arguments, to the tracker; no screen is opened
            // for this click type.
            tracker.sendTrackingEvent(volumeId.toString(), orderDetails.getCategory(), Boolean.TRUE, orderDetails.getCode(), orderDetails.getImageForSize("600"), false, orderDetails.getName(), orderDetails.getTermsUrl(), orderDetails.getShortDescription(), orderDetails.getBannerUrl());
            tracker.flush();
        } else {
            // Without an OfferDetails the user sees a short toast instead of a silent close.
            Toast.makeText(this.context, "Please try later", Toast.LENGTH_SHORT).show();
        }
    }

    private void openHome() {
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " general ");
        startActivity(new Intent(this.context, HomeActivity.class));
    }

    private void openLanguageTitles() {
        String language = this.intent.getStringExtra("language");
        String contentType = this.intent.getStringExtra("content_type");
        String order = this.intent.getStringExtra("order");
        String price = this.intent.getStringExtra("price");
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " language >> " + language + ">>" + contentType);
        // Uses the same target and extra keys as the list branch of openTag, but tag_type is fixed
        // to "language" and the language extra is sent as tag_key; content_type goes on as type
        // and order as order_by.
        Intent intent = new Intent(this.context, TitleListActivity.class);
        intent.putExtra("tag_key", language);
        intent.putExtra("type", contentType);
        intent.putExtra("tag_type", "language");
        intent.putExtra("order_by", order);
        intent.putExtra("price", price);
        startActivity(intent);
    }

    private void openCart() {
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " cart ");
        startActivity(new Intent(this.context, CartActivity.class));
    }

    private void openPublisher() {
        // A missing publisher_id reads as 0 and is sent on as the string "0".
        int publisherId = this.intent.getIntExtra("publisher_id", 0);
        String contentType = this.intent.getStringExtra("content_type");
        String string = this.intent.getStringExtra("name");
        // Null or empty content_type picks the plain publisher screen with only the id; any other
        // value picks the per-type title screen and is forwarded as the type extra.
        if (contentType == null || contentType.isEmpty()) {
            Intent intent = new Intent(this.context, PublisherActivity.class);
            intent.putExtra("publisher_id", "" + publisherId);
            startActivity(intent);
            return;
        }
        Intent intent1 = new Intent(this.context, PublisherTitleActivity.class);
        intent1.putExtra("publisher_id", "" + publisherId);
        intent1.putExtra("type", contentType);
        // publisher_name is added only when the name extra is present.
        if (string != null) {
            intent1.putExtra("publisher_name", string);
        }
        startActivity(intent1);
    }

    private void openInviteFriends() {
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " refer_win_credits ");
        startActivity(new Intent(this.context, InviteFriendsActivity.class));
    }

    private void addToShelf() {
        OfferDetails orderDetails = (OfferDetails) this.intent.getExtras().getSerializable("publication");
        // Both branches write a timestamped RwHelper message and a debug log; a null offer returns
        // before any tracker is created.
        if (orderDetails != null) {
            RwHelper.stubContextMessage(this.context, "shelf :: check title obj >>>> volume id : " + orderDetails.getOfferId() + "  vol type  " + orderDetails.getShopName() + RwHelper.currentTimestamp());
            Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " shelf :: check title obj >>>> volume id : " + orderDetails.getOfferId() + "  vol type  " + orderDetails.getShopName());
        } else {
            RwHelper.stubContextMessage(this.context, "shelf :: Title is null" + RwHelper.currentTimestamp());
            Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " shelf :: Title is null");
            return;
        }
        AnalyticsTracker tracker = new AnalyticsTracker(this.context);
        StringBuilder volumeId = new StringBuilder();
        volumeId.append("");
        volumeId.append(orderDetails.getOfferId());
        // Passes the offer id as text with Boolean.FALSE, the shop name, availability and
        // category; like downloadPublication, no activity is started here.
        tracker.openVolume(volumeId.toString(), Boolean.FALSE, orderDetails.getShopName(), orderDetails.getAvailableOn(), orderDetails.getCategory());
    }

    private void openTag() {
        String order = this.intent.getStringExtra("order");
        String price = this.intent.getStringExtra("price");
        // home_active equal to 1 picks TagActivity; 0, a missing value or any other number picks
        // TitleListActivity. Both targets get the same extras, and the incoming type1 extra is
        // renamed to type.
        if (this.intent.getIntExtra("home_active", 0) == 1) {
            Intent intent = new Intent(this.context, TagActivity.class);
            intent.putExtra("tag_type", this.intent.getStringExtra("tag_type"));
            intent.putExtra("tag_key", this.intent.getStringExtra("tag_key"));
            intent.putExtra("type", this.intent.getStringExtra("type1"));
            intent.putExtra("tag_display_name", this.intent.getStringExtra("tag_display_name"));
            intent.putExtra("background_image", this.intent.getStringExtra("background_image"));
            intent.putExtra("order_by", order);
            intent.putExtra("price", price);
            startActivity(intent);
            return;
        }
        Intent intent1 = new Intent(this.context, TitleListActivity.class);
        intent1.putExtra("tag_type", this.intent.getStringExtra("tag_type"));
        intent1.putExtra("tag_key", this.intent.getStringExtra("tag_key"));
        intent1.putExtra("type", this.intent.getStringExtra("type1"));
        intent1.putExtra("tag_display_name", this.intent.getStringExtra("tag_display_name"));
        intent1.putExtra("background_image", this.intent.getStringExtra("background_image"));
        intent1.putExtra("order_by", order);
        intent1.putExtra("price", price);
        startActivity(intent1);
    }

    private void openPublicationPage() {
        OfferDetails orderDetails = (OfferDetails) this.intent.getExtras().getSerializable("publication");
        // The null check only chooses the log line; a null offer is still put into the intent and
        // the publication screen opens.
        if (orderDetails != null) {
            Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " title :: check title obj >>>> volume id : " + orderDetails.getOfferId() + "  vol type  " + orderDetails.getShopName());
        } else {
            Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "  title :: Title is null");
        }
        Intent intent = new Intent(this.context, PublicationActivity.class);
        intent.putExtra("publication", orderDetails);
        startActivity(intent);
    }

    private void openType() {
        Intent intent = new Intent(this.context, TypeActivity.class);
        // Passes the type extra through unchanged under the same key.
        intent.putExtra("type", this.intent.getStringExtra("type"));
        startActivity(intent);
    }

    private void openWallet() {
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " wallet ");
        startActivity(new Intent(this.context, WalletActivity.class));
    }

    private void openWebPage() {
        Intent intent = new Intent(this.context, WebActivity.class);
        intent.putExtra("url", this.intent.getStringExtra("url"));
        // The url extra is forwarded as is, whether or not it is present, together with
        // open_web_view set to true.
        intent.putExtra("open_web_view", true);
        startActivity(intent);
    }

    // Routes the notification click to the screen that matches its click_type, then closes.
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " onResume ");
        // Reads the intent on every resume, so each helper below sees the extras of the
        // notification that launched this activity.
        this.intent = getIntent();
        String clickType = this.intent.getStringExtra("click_type");
        String notiId = this.intent.getStringExtra("noti_id");
        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", " onResume :: click_type " + clickType);
        String str = "Notification : " + clickType;
        RwHelper.stubContextMessage(this.context, "GCMNotificationActionHandler onResume : >> click_type" + clickType + RwHelper.currentTimestamp());
        // Passes the text "Notification : " plus the click type and the noti_id extra to
        // logGaEvent before routing, so unknown or failing types are logged too.
        RwHelper.logGaEvent(this.context, str, "clicked", notiId, 0);
        if(clickType == null){
            finish();
        }
        try {
            // Comparisons ignore case, so general_app_open matches GENERAL_APP_OPEN. Each negated
            // pair below sends its two types to an else branch far down, e.g. DEAL_FOR_TITLE or
            // DEALS_PROMOTION end at openDeals.
            if (clickType.equalsIgnoreCase("GENERAL_APP_OPEN")) {
                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if GENERAL_APP_OPEN");
                openHome();
            } else if (!clickType.equalsIgnoreCase("DEAL_FOR_TITLE") && !clickType.equalsIgnoreCase("DEALS_PROMOTION")) {
                // ADDED_TO_SHELF and read_btn both go to addToShelf.
                if (!clickType.equalsIgnoreCase("ADDED_TO_SHELF") && !clickType.equalsIgnoreCase("read_btn")) {
                    // INAPP_WEB_PROMOTION and WEB_PROMOTION both open the web page;
                    // TITLE_PROMOTION and IN_APP_PROMOTION on the next line both open the
                    // publication page.
                    if (!clickType.equalsIgnoreCase("INAPP_WEB_PROMOTION") && !clickType.equalsIgnoreCase("WEB_PROMOTION")) {
                        if (!clickType.equalsIgnoreCase("TITLE_PROMOTION") && !clickType.equalsIgnoreCase("IN_APP_PROMOTION")) {
                            if (clickType.equalsIgnoreCase("PUBLISHER_PROMOTION")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if PUBLISHER_PROMOTION");
                                openPublisher();
                            } else if (clickType.equalsIgnoreCase("TAG_PROMOTION")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if TAG_PROMOTION");
                                openTag();
                            } else if (clickType.equalsIgnoreCase("APP_UPDATE")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if TAG_PROMOTION");
                                openPlayStore();
                            } else if (clickType.equalsIgnoreCase("GET_USER_PREFERENCES")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if GET_USER_PREFERENCES");
                            } else if (clickType.equalsIgnoreCase("WALLET_TRANSACTION")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if wallet");
                                openWallet();
                            } else if (clickType.equalsIgnoreCase("REFER_AND_WIN_CREDITS")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if wallet");
                                openInviteFriends();
                            } else if (clickType.equalsIgnoreCase("TYPE_PROMOTION")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if type promotion");
                                openType();
                            } else if (clickType.equalsIgnoreCase("download_btn")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if type promotion");
                                downloadPublication();
                            } else if (clickType.equalsIgnoreCase("CART_CHECKOUT")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if cart checkout");
                                openCart();
                            } else if (clickType.equalsIgnoreCase("CLIP_PROMOTION")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if clip promotion");
                                openClipGallery();
                            } else if (clickType.equalsIgnoreCase("LANGUAGE_PROMOTION")) {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if language promotion");
                                openLanguageTitles();
                            } else {
                                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : else ");
                                openHome();
                            }
                        } else {
                            Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if TITLE_PROMOTION IN_APP_PROMOTION");
                            openPublicationPage();
                        }
                    } else {
                        Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if INAPP_WEB_PROMOTION WEB_PROMOTION");
                        openWebPage();
                    }
                } else {
                    RwHelper.stubContextMessage(this.context, "GCMNotificationActionHandler onResume : >> if ADDED_TO_SHELF" + RwHelper.currentTimestamp());
                    Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if ADDED_TO_SHELF");
                    addToShelf();
                }
            } else {
                Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", "Constructor : if DEAL_FOR_TITLE DEALS_PROMOTION");
                openDeals();
            }
        } catch (NullPointerException e) {
            Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", e.toString());
        } catch (Exception e) {
            Logger.debug("com.ralvotor.app.v3.gcm.GCMNotificationActionHandler", e.toString());
        }

        // Closing here removes the handler from the back stack; any activity started above was
        // launched before this call.
        finish();
    }
}
