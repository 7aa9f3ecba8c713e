/*
 * Reacts to Wi-Fi state broadcasts when the "dvPref" flag is set: disabling Wi-Fi calls release on
 * the downloader, and enabling it starts a retry task. That task polls every second until a Wi-Fi
 * network is connected, then calls flush and stops rescheduling. Context and downloader are
 * replaced on every broadcast, and the task reads them when it runs.
 */
package com.ralvotor.app.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.account.RwHelper;
import com.android.viewerlib.utility.Logger;

public class WifiReceiver extends BroadcastReceiver {

    private Context context;
    private app.account.AnalyticsTracker downloader;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the receiver, and
     * the retries run there.
     */
    private Handler handler = new Handler();
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {

            Logger.log("com.ralvotor.app.utility.WifiReceiver", "mUpdateTimeTask pagenum ");

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {
                Logger.log("com.ralvotor.app.utility.WifiReceiver", "mUpdateTimeTask :  NETWORK AVAILABLE ");
                RwHelper.stubMessage(" WifiReceiver mUpdateTimeTask starting download service");
                downloader.flush();

                // Drops any other queued run of the task, so polling stops after this flush.
                handler.removeCallbacks(retryTask);
            } else {

                Logger.log("com.ralvotor.app.utility.WifiReceiver", "mUpdateTimeTask : NO NETWORK AVAILABLE ");
                handler.postDelayed(retryTask, 1000);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.downloader = new app.account.AnalyticsTracker(context.getApplicationContext());
        PreferenceStore dvPref = new PreferenceStore(context.getApplicationContext(), "dvPref");

        // A missing extra reads as WIFI_STATE_UNKNOWN, which, like the enabling and disabling
        // states, matches no case and is ignored.
        int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

        switch (extraWifiState) {
            case WifiManager.WIFI_STATE_DISABLED: {
                Logger.log("Inetify", "WIFI STATE DISABLED");
                if (dvPref.getBoolean(PreferenceStore.dvKey)) {
                    downloader.release();
                }
                break;
            }
            case WifiManager.WIFI_STATE_ENABLED: {
                Logger.log("Inetify", "WIFI STATE ENABLED");
                if (dvPref.getBoolean(PreferenceStore.dvKey)) {
                    // Cancelling before posting keeps repeated enabled broadcasts from queuing
                    // parallel retry loops.
                    handler.removeCallbacks(retryTask);
                    handler.postDelayed(retryTask, 1);
                }
                break;
            }
        }
    }
}
