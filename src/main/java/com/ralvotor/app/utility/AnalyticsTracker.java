/*
 * Sends Google Analytics events, screen views and ecommerce product hits through one static
 * tracker that every caller shares and that is built the first time it is needed. init must run
 * first with a context, because every later lazy re-initialisation reuses the context stored
 * there. trackEvent and trackPageView only write to the log when the app is debuggable, while
 * trackTransaction always sends. Screen name, custom dimension and currency are set on the shared
 * tracker, so they stay in place for later hits until something overwrites them.
 */
package com.ralvotor.app.utility;

import android.content.Context;

import app.account.RwHelper;
import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.core.LoginPrefs;

public class AnalyticsTracker {

    private static com.google.android.gms.analytics.Tracker tracker; // GA tracker used to send events and screenviews
    /**
     * Set only by the first init call and reused by each later lazy init, so it stays null until
     * init has been called once.
     */
    private static Context appContext;
    private static String tag = "com.ralvotor.app.utility.Analytics";

    /**
     * Once a tracker exists, later calls do nothing, even when given a different context.
     */
    public static void init(Context context) {
        if (tracker == null) {
            appContext = context;
            com.google.android.gms.analytics.GoogleAnalytics ga = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
            tracker = ga.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
        }
    }

    public static void trackEvent(String category, String action, String label , int value) {

        if(RwHelper.isAppDebuggable(appContext)){
            Logger.debug(tag,"Debug Tracked Event>>>>>>>>>>>>>>>>>>category= "+category + " action= "+action+ " label= "+label+" opt_value= "+value);
        }else{
            if(tracker == null){
                init(appContext);
            }
            // Build and send an Event.
            com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            eventBuilder.setCategory(category);
            eventBuilder.setAction(action);
            eventBuilder.setLabel(label);
            eventBuilder.setValue(value);
            tracker.send(eventBuilder.build());

            Logger.debug(tag,"Tracked event::category= "+category + " action= "+action+ " label= "+label+" opt_value= "+value);
        }
    }


    public static void trackPageView(String screenName) {

        try {
            if(RwHelper.isAppDebuggable(appContext)){
                Logger.debug(tag, "Debug Tracked pageviews >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + screenName);

            }else {
                if(tracker == null){
                    init(appContext);
                }

                // Custom dimension 1 is "registered" when a user email is stored and "guest" when
                // the lookup returns null.
                String userValue= "guest";
                if(LoginPrefs.getUserEmail(appContext)!=null){
                    userValue= "registered";
                }
                // The screen name is set on the tracker rather than on the hit, so later events
                // also carry it until the next page view or transaction replaces it.
                tracker.setScreenName(screenName);
                tracker.set("&cd1",userValue);

                tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

                Logger.debug(tag, "Tracked:: " + screenName);
            }
        } catch (Exception e) {
            Logger.debug(tag, "EXCEPTION::" + e.toString());
        }
    }


    public static void trackTransaction(com.google.android.gms.analytics.ecommerce.Product product, com.google.android.gms.analytics.ecommerce.ProductAction actionType) {

         // Unlike the event and page-view senders, this also runs in debuggable builds and lets
         // exceptions reach the caller.
         if(tracker == null){
                init(appContext);
         }

        // Build and send the transaction
        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();

        builder.addProduct(product);
        builder.setProductAction(actionType);

        tracker.setScreenName("transaction");
        // The currency stays on the shared tracker after this call, so later hits carry it too.
        tracker.set("&cu", "INR");
        tracker.send(builder.build());
        Logger.debug(tag, "Tracked Transaction Event>>>>>>>>>>>>>>>>>>product = " + product.toString());
    }

}
