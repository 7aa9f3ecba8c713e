/*
 * Wraps one SharedPreferences file opened in private mode. Each put goes through apply, which
 * updates the in-memory values at once and writes to disk in the background.
 */
package com.android.viewerlib.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader library's settings store: one private SharedPreferences file. Absent keys read as
 * null, false or 0.
 */
public class PrefStore {

    private static final String PREFS_NAME = "viewer_settings_pref";
    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply returns before the disk write, yet a get right after this already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
