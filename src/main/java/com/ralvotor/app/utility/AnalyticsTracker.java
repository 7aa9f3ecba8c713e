package com.ralvotor.app.utility;

import android.content.Context;

import app.common.core.util.AppHelper;
import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.core.LoginPrefs;

/**
 * Static wrapper. Debuggable builds only log events and page views locally, but transactions are
 * always sent.
 */
public class AnalyticsTracker {

    private static com.google.android.gms.analytics.g_2 tracker; // GA tracker used to send events and screenviews
    private static Context appContext;
    private static String tag = "com.ralvotor.app.utility.Analytics";

    /**
     * Only the first call takes effect. Its context is kept in appContext for later lazy init and
     * debug checks.
     */
    public static void init(Context context) {
        if (tracker == null) {
            appContext = context;
            com.google.android.gms.analytics.b ga = com.google.android.gms.analytics.b.i(context);
            tracker = ga.k("UA-XXXXXXXX-X");
            tracker.f(true);
        }
    }

    public static void trackEvent(String category, String action, String label , int value) {

        if(AppHelper.isAppDebuggable(appContext)){
            Logger.d(tag,"Debug Tracked Event>>>>>>>>>>>>>>>>>>category= "+category + " action= "+action+ " label= "+label+" opt_value= "+value);
        }else{
            if(tracker == null){
                init(appContext);
            }
            // Build and send an Event.
            com.google.android.gms.analytics.c eventBuilder = new com.google.android.gms.analytics.c();
            eventBuilder.f(category);
            eventBuilder.e(action);
            eventBuilder.g(label);
            eventBuilder.h(value);
            tracker.h(eventBuilder.b());

            Logger.d(tag,"Tracked event::category= "+category + " action= "+action+ " label= "+label+" opt_value= "+value);
        }
    }


    public static void trackPageView(String screenName) {

        // Any exception here is logged and dropped, unlike trackEvent, whose exceptions reach the
        // caller.
        try {
            if(AppHelper.isAppDebuggable(appContext)){
                Logger.d(tag, "Debug Tracked pageviews >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + screenName);

            }else {
                if(tracker == null){
                    init(appContext);
                }

                // Sent as custom dimension 1: "registered" when a logged-in user exists, otherwise
                // "guest".
                String userValue= "guest";
                if(LoginPrefs.getLoggedInUser(appContext)!=null){
                    userValue= "registered";
                }
                tracker.j(screenName);
                tracker.i("&cd1",userValue);

                tracker.h(new com.google.android.gms.analytics.e_2().b());

                Logger.d(tag, "Tracked:: " + screenName);
            }
        } catch (Exception e) {
            Logger.d(tag, "EXCEPTION::" + e.toString());
        }
    }


    /**
     * There is no debuggable check here, so transactions are sent from debug builds too. The
     * currency is fixed to INR.
     */
    public static void trackTransaction(com.google.android.gms.analytics.h.a product, com.google.android.gms.analytics.h.b actionType) {

         if(tracker == null){
                init(appContext);
         }

        // Build and send the transaction
        com.google.android.gms.analytics.e_2 builder = new com.google.android.gms.analytics.e_2();

        builder.a(product);
        builder.d(actionType);

        tracker.j("transaction");
        tracker.i("&cu", "INR");
        tracker.h(builder.b());
        Logger.d(tag, "Tracked Transaction Event>>>>>>>>>>>>>>>>>>product = " + product.toString());
    }

}
