/*
 * Static helpers that keep the stored login email and session data in the private
 * SharedPreferences file "login_info_v3"; each getter returns null when its key is absent.
 */
package com.ralvotor.app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    /**
     * Removes every key in the file, so both email and session data read as null afterwards.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences("login_info_v3", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // commit writes to storage before returning; its boolean result is not checked.
        editor.commit();
    }

    public static String getUserEmail(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("login_info_v3", 0);
        return prefs.getString("prefsUserEmail", null);
    }

    public static String getUserData(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("login_info_v3", 0);
        return prefs.getString("prefsUserdata", null);
    }

    public static void setUserEmail(Context ctx, String userEmail) {
        SharedPreferences prefs = ctx.getSharedPreferences("login_info_v3", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefsUserEmail", userEmail);
        editor.commit();
    }

    /**
     * Stored under the key getUserData reads; ContentLoader sends that value as session_key.
     */
    public static void setUserData(Context ctx, String session_key) {
        SharedPreferences prefs = ctx.getSharedPreferences("login_info_v3", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefsUserdata", session_key);
        editor.commit();
    }
}
