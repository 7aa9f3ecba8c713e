package com.ralvotor.app.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvotor.app.activity.SessionExpiredActivity;

/**
 * Broadcast receiver for session expiry.
 * Launches SessionExpiredActivity.
 */
public class SessionExpiredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Launch the session expired activity in a new task
        Intent sessionExpiredIntent = new Intent(context, SessionExpiredActivity.class);
        // A receiver's Context is not an Activity, so starting an activity without
        // FLAG_ACTIVITY_NEW_TASK throws an AndroidRuntimeException.
        sessionExpiredIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sessionExpiredIntent);
    }
}
