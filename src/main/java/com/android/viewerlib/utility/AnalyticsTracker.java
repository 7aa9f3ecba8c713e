package com.android.viewerlib.utility;

import android.content.Context;

import com.android.viewerlib.ViewerSettings;

/**
 * The reader's analytics. Hits carry the tracking id set through ViewerSettings.setAnalyticsId.
 * The analytics service is not available to this build, so each hit is recorded to Logcat in
 * measurement-protocol form (tid, t, ec/ea/el/ev or cd).
 */
public class AnalyticsTracker {

    private static final String TAG = "ViewerAnalytics";
    private static String trackingId;

    /**
     * Takes the tracking id that ViewerSettings holds at this moment; setAnalyticsId calls this
     * after storing a new id.
     */
    public static void init(Context context) {
        trackingId = ViewerSettings.getInstance().getAnalyticsId();
    }

    public static void trackEvent(String category, String action, String label, int value) {
        Logger.log(TAG, "tid=" + trackingId + "&t=event&ec=" + category + "&ea=" + action + "&el=" + label + "&ev=" + value);
    }

    public static void trackScreen(String screenName) {
        Logger.log(TAG, "tid=" + trackingId + "&t=screenview&cd=" + screenName);
    }
}
