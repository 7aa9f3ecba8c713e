/*
 * Shows a "Please update app" dialog over an activity that sets no layout of its own. "Update"
 * opens this app's store listing through a market: URI and falls back to HomeActivity if no app
 * can handle it. "Later" opens HomeActivity and finishes.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.account.RwHelper;

public class HandleApiNotSupportedActivity extends Activity
{
    private Context context;
    private HandleApiNotSupportedActivity activity;
    /**
     * Non-null once the dialog has been built, which turns later calls to showUpdateDialog into
     * no-ops.
     */
    private AlertDialog.Builder dialogBuilder;

    private void openHome() {
        startActivity(new Intent(context, HomeActivity.class));
        finish();
    }

    private void showUpdateDialog() {
        if (null != dialogBuilder)
            return;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage("Please update app");
        RwHelper.logGaEvent(context, "api_not_supported_popup", "shown", "HandleApiNotSupportedActivity", 0);
        dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Builds the listing URI from this app's own package name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    // Only the fallback path finishes this activity; on success it stays behind
                    // the store app.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    openHome();
                }
            }
        });

        dialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                openHome();
            }
        });

        dialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this; activity = this;

        showUpdateDialog();
    }
}
