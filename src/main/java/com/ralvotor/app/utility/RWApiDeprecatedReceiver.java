/*
 * Turns the incoming broadcast into a launch of the API-not-supported screen; the intent's action
 * and extras are not read.
 */
package com.ralvotor.app.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvotor.app.activity.HandleApiNotSupportedActivity;

/**
 * Broadcast receiver for "android.RWApiDeprecatedReceiver" (sent by core.ApiClient on error code
 * 1200). Launches HandleApiNotSupportedActivity.
 */
public class RWApiDeprecatedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent apiNotSupportedIntent = new Intent(context, HandleApiNotSupportedActivity.class);
        // The Context handed to onReceive is not an Activity, and starting an activity from such a
        // context needs FLAG_ACTIVITY_NEW_TASK.
        apiNotSupportedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(apiNotSupportedIntent);
    }
}
