/*
 * Wraps one named, private SharedPreferences file, opened in the constructor together with a
 * single editor that every write reuses. Each put or remove commits before returning. Reads fall
 * back to false, 0 or null when a key is absent. The public static key names are shared constants
 * for callers.
 */
package com.ralvotor.app.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static String userIdKey = "user_id";
    public static String dvKey = "dv_key";
    public static String donKey = "DON_key";
    public static String showNotiKey = "show_noti_key";
    public static String registerDeviceKey = "register_device_key";

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int version = 0;
    private String remoteVersionKey = "remote_version";


    public PreferenceStore(Context context, String prefsName) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Lets callers tell a stored false or 0 apart from an absent key, since getBoolean and getLong
     * return those same values when the key is missing.
     */
    public Boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public Boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void removeKey(String key) {
        // commit writes synchronously on the calling thread and returns only after the change is
        // stored.
        editor.remove(key).commit();
    }


    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Stored with putInt under remote_version, so reading it needs an int read. getLong on this
     * key would not match the stored type.
     */
    public void setRemoteVersion(int remoteVersion) {
        editor.putInt(remoteVersionKey, remoteVersion);
        editor.commit();
    }

}
