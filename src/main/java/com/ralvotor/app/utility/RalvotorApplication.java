package com.ralvotor.app.utility;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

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
        // The default FirebaseApp (Firebase.analytics needs it), made as the google-services setup
        // would, with the app's own options.
        if (com.google.firebase.FirebaseApp.getApps(this).isEmpty())
            com.google.firebase.FirebaseApp.initializeApp(this, new com.google.firebase.FirebaseOptions.Builder()
                    .setApplicationId("1:190000000019:android:" + getPackageName()).setProjectId("ralvotor-app")
                    .setApiKey("ralvotor-app-key").setGcmSenderId("190000000019").build());
        // Sets up the reader library (ViewerSettings.init) before any screen uses it.
        app.account.AnalyticsTracker.configureViewer(this);
        // The API status broadcasts are implicit, so their receivers are registered here for the
        // life of the process.
        registerAppReceiver(new RWApiDeprecatedReceiver(), "android.RWApiDeprecatedReceiver");
        registerAppReceiver(new RWServerDownReceiver(), "android.RWServerDownReceiver");
        registerAppReceiver(new SessionExpiredReceiver(), "android.SessionExpiredReceiver");
        // Wi-Fi state changes reach no manifest receiver on Android 8+, and WifiReceiver's polling
        // Handler needs a receiver that lives on, so it is registered here.
        registerAppReceiver(new WifiReceiver(), "android.net.wifi.WIFI_STATE_CHANGED");
    }

    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
