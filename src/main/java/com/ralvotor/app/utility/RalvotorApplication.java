package com.ralvotor.app.utility;

import android.app.Application;

import com.ralvotor.app.R;

/**
 * The app's Application: holds the process-wide database and settings the screens read, and runs
 * the start-up calls.
 */
public class RalvotorApplication extends Application {

    public static AppDatabase cache;
    public static String currency = "INR";
    public static String facebookAppId;

    @Override
    public void onCreate() {
        super.onCreate();
        facebookAppId = getString(R.string.facebook_app_id);
        cache = AppDatabase.getInstance(this);
    }
}
