/*
 * Handles queued work by passing a non-null, non-empty extras bundle to
 * GCMNotificationBuilder.handleMessage after a timestamped RwHelper message; work whose extras are
 * null or empty is dropped without any action.
 */
package com.ralvotor.app.gcm;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import app.account.RwHelper;

public class NotificationJobService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            RwHelper.stubContextMessage(this.getApplicationContext(),
                    "GcmIntentService :: sending to gcm builder >> " + RwHelper.currentTimestamp());
            GCMNotificationBuilder.handleMessage(this, extras);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
