package com.android.viewerlib.helpers;

import android.content.Context;

import com.android.viewerlib.ViewerSettings;

/**
 * API bases of the reader's requests, as set through ViewerSettings. Each ends with "/".
 */
public class UrlConfig {

    /**
     * Base for reads: the logged-in base while a login session exists, else the guest base.
     */
    public static String getBaseUrl(Context context) {
        if (AppUtils.getLoginSession(context) != null)
            return ViewerSettings.getInstance().getLoggedInApiBase();
        return ViewerSettings.getInstance().getGuestApiBase();
    }

    /**
     * Base for posts.
     */
    public static String getApiUrl() {
        return ViewerSettings.getInstance().getPostApiBase();
    }
}
