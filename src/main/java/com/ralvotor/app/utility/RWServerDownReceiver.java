/*
 * Turns the incoming broadcast into a launch of the server-down screen; the intent's contents are
 * not read.
 */
package com.ralvotor.app.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvotor.app.activity.HandleServerDownActivity;

/**
 * Broadcast receiver for "android.RWServerDownReceiver" (sent by core.ApiClient on error code
 * 1000). Launches HandleServerDownActivity.
 */
public class RWServerDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serverDownIntent = new Intent(context, HandleServerDownActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's Context is not an Activity.
        serverDownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(serverDownIntent);
    }
}
