/*
 * Started service that keeps no state between starts. It scans the installed widget providers,
 * keeps those in this app's own package that have at least one placed widget, and sends each of
 * them an update broadcast listing its widget ids. It then stops itself.
 */
package com.ralvotor.app.lastreads;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.IBinder;

/**
 * Asks every placed home-screen widget of this app to update, so it shows the current last reads,
 * then stops.
 */
public class LastReadWidgetUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (manager != null) {
            for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
                // The null check comes first, so getPackageName() is never called on a missing
                // provider; providers from other packages are skipped.
                if (info.provider == null || !getPackageName().equals(info.provider.getPackageName())) {
                    continue;
                }
                int[] ids = manager.getAppWidgetIds(info.provider);
                if (ids.length == 0) {
                    continue;
                }
                // setComponent makes the broadcast explicit, so only this provider receives it,
                // with just its own ids.
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                update.setComponent(info.provider);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(update);
            }
        }
        // stopSelf(startId) stops the service only if no newer start has arrived; START_NOT_STICKY
        // keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
