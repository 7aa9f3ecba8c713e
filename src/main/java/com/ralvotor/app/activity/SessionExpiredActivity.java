/*
 * Shows a "session expired" dialog as soon as it is created; its Ok button logs the user out,
 * wipes the cache directory and restarts the app. logout() clears static login state, the Facebook
 * session, web cookies, the stored profile, the push registration, the saved user id, login prefs
 * and the viewer library's session. restartApp() schedules SplashActivity about 100 ms ahead
 * through AlarmManager and then ends the process, so the alarm is what brings the app back.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.viewerlib.ViewerSettings;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.fcm.FcmHelper;
import com.ralvotor.app.utility.PreferenceStore;

import app.account.ProfilePresenter;
import app.account.RwHelper;

import java.io.File;

public class SessionExpiredActivity extends Activity {

    private Context appContext;

    private SessionExpiredActivity activity;

    /**
     * The SDK is initialized first because LoginManager needs it.
     */
    private void logOutFacebook() {
        FacebookSdk.sdkInitialize(appContext);
        LoginManager.getInstance().logOut();
    }

    /**
     * A CookieSyncManager instance is created before the legacy CookieManager removal calls are
     * made.
     */
    private void clearCookies() {
        CookieSyncManager.createInstance(appContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeExpiredCookie();
        cookieManager.removeSessionCookie();
    }

    /**
     * Deletes everything inside the cache directory but leaves the directory itself.
     */
    private void clearCache() {
        File tmpFile = appContext.getCacheDir();
        if (tmpFile.exists()) {
            String[] children = tmpFile.list();
            for (String child : children) {
                deleteRecursive(new File(tmpFile, child));
            }
        }
    }

    /**
     * Depth first: a directory's children go before the directory itself. Deletion stops and
     * returns false at the first child that cannot be deleted.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory,
                        children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code. Nothing
     * after System.exit runs, so cleanup must finish before this call.
     */
    private void restartApp() {

        Intent startAppIntent = new Intent(appContext, SplashActivity.class);
        startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(appContext, 123456, startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        System.exit(0);
    }

    private void showSessionExpiredDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
        dialog.setMessage("Your session has expired");
        RwHelper.logGaEvent(appContext, "session_expired_popup", "shown", "SessionExpiredReceiver", 0);
        dialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Log
                        RwHelper.logGaEvent(appContext, "session_expired_popup_ok_clicked", "clicked", "SessionExpiredReceiver", 0);
                        // App logout
                        logout();
                        // Clear app cache
                        clearCache();
                        // Restart app
                        restartApp();
                    }
                });
        dialog.show();
    }

    public void logout() {

        LoginActivity.clearStaticState();

        logOutFacebook();

        clearCookies();

        // Remove profile
        ProfilePresenter.clearProfile();

        FcmHelper fcmHelper = new FcmHelper(appContext);
        fcmHelper.dissociate();

        PreferenceStore preferenceStore = new PreferenceStore(appContext,
                "userPref");
        // Only writes when a user id is stored.
        String userId = preferenceStore.getString(PreferenceStore.userIdKey);
        if (userId != null) {
            preferenceStore.putString(PreferenceStore.userIdKey, null);
        }

        LoginPrefs.clearLoginInfo(appContext);
        ViewerSettings.getInstance().doLogout(appContext);
    }

    /**
     * Sets no layout; the dialog alone is shown, built on this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        activity = this;
        showSessionExpiredDialog();
    }
}
