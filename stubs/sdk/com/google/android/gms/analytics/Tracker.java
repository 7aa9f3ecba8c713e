// Stand-in for Google Analytics v4's Tracker (not served / cannot answer here): keeps the tracker's
// parameters and records each hit (the tracker's parameters plus the hit's) to Logcat only; with
// exception reporting on, an uncaught exception is recorded as an exception hit before the
// previous handler gets it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final Map<String, String> params = new LinkedHashMap<>();
    private Thread.UncaughtExceptionHandler previousHandler;

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        if (enable && previousHandler == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            previousHandler = previous;
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                Map<String, String> hit = new LinkedHashMap<>();
                hit.put("&t", "exception");
                hit.put("&exd", String.valueOf(error));
                hit.put("&exf", "1");
                send(hit);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        } else if (!enable && previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            previousHandler = null;
        }
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new LinkedHashMap<>(params);
        all.putAll(hit);
        Log.i(TAG, "Hit recorded (not sent): " + all);
    }
}
