package com.android.viewerlib.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.utility.AnalyticsTracker;

import java.io.File;

/**
 * Small helpers of the reader library: network state, analytics hits, file deletion, the login
 * session, the media permission and the debuggable flag.
 */
public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void trackScreen(Context context, String screenName) {
        AnalyticsTracker.trackScreen(screenName);
    }

    public static void trackEvent(Context context, String category, String action, String label, int value) {
        AnalyticsTracker.trackEvent(category, action, label, value);
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursively(child);
        }
        file.delete();
    }

    /**
     * The token saved by ViewerSettings.doLogin, or null when the reader is logged out.
     */
    public static String getLoginSession(Context context) {
        return ViewerSettings.getInstance().getRWToken(context);
    }

    /**
     * Whether READ_MEDIA_IMAGES is granted.
     */
    public static boolean hasMediaPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
