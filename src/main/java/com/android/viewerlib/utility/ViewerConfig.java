package com.android.viewerlib.utility;

import android.os.Build;

/**
 * Fixed values of the reader library. userAgent is sent as the User-Agent header of its requests
 * and of the app's.
 */
public class ViewerConfig {
    public static String userAgent = "ViewerLib/1.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
}
