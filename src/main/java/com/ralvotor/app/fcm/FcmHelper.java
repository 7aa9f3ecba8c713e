/*
 * Manages this device's push token with the backend and keeps it locally. register fetches a token
 * from FirebaseMessaging when no usable one is stored or a refresh is forced. registerInBackground
 * then posts it to the device registration endpoint on an AsyncTask and, only on a successful
 * reply, saves it with the current app versionCode in the private gcm_data preferences. Later
 * calls read it back through getStoredRegistrationId, which treats a version mismatch as no token,
 * and associate and dissociate link it to or unlink it from the logged-in session. A separate
 * gcmPref flag records whether notifications are enabled.
 */
package com.ralvotor.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.viewerlib.network.ApiClient;
import com.android.viewerlib.utility.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.utility.PreferenceStore;

import app.account.RwHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmHelper {

    private static final String TAG = "RWFCMHelper";

    /**
     * Set by isRegistered, register, unregister, associate and dissociate, and by the token
     * callback; associateUser and dissociateUser read it when their task runs.
     */
    String registrationId;
    Context context;

    AtomicInteger msgId = new AtomicInteger();

    public FcmHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the installed versionCode, used to tie a stored ID to the build that saved it; a
     * NameNotFoundException for the app's own package is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Private preferences file holding registration_id and appVersion; getStoredRegistrationId,
     * storeRegistrationId and clearRegistrationId all go through here so they share one file.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("gcm_data", Context.MODE_PRIVATE);
    }

    /**
     * Returns the saved ID, or an empty string when none is saved or it was saved under another
     * versionCode; callers test isEmpty rather than null.
     */
    private String getStoredRegistrationId() {

        final SharedPreferences prefs = getGcmPreferences(context);
        final String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Logger.debug(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // The Integer.MIN_VALUE default read just above cannot equal a positive versionCode, so an
        // ID saved without a version counts as stale; likewise an ID stored under 12 returns empty
        // once 13 is installed.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.debug(TAG, "App version changed.");
            return "";
        }

        Logger.debug(TAG, " existing regID " + registrationId);
        return registrationId;

    }

    /**
     * Writes the ID and the current versionCode together with a synchronous commit, so the version
     * check in getStoredRegistrationId matches this ID once the method returns.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.debug(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Posts the ID, a device identifier and type fcm, and returns true only when the reply parses
     * and its status is true; an error reply, an unparseable body or any exception yields false.
     * It makes a blocking network call and is invoked only from the worker thread in
     * registerInBackground.
     */
    private boolean sendRegistrationIdToBackend(String registrationId) {
        Logger.debug(TAG, " sendRegistrationIdToBackend regiID = " + registrationId);
        boolean status = false;
        String sessionKey = LoginPrefs.getUserData(context);
        String url = "https://api.paperdesk.example/v1/gcm/registerdevice";
        // With a non-empty session key the key is appended as a path segment, tying the device to
        // the logged-in user; otherwise the endpoint without a session is used.
        if (sessionKey != null && sessionKey.length() > 0) {
            url = "https://api.paperdesk.example/v1/gcm/registerdevice/session_key/" + sessionKey;
            Logger.debug(TAG, " sendRegistrationIdToBackend url = " + url.replace(sessionKey, "***"));
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>(1);

        params.add(new BasicNameValuePair("regId", registrationId));
        params.add(new BasicNameValuePair("device_info", RwHelper.getDeviceIdentifier(context)));
        params.add(new BasicNameValuePair("type", "fcm"));

        String response = ApiClient.post(url, params);
        try {
            JSONObject jObj = new JSONObject(response);

            // getBoolean throws when status is missing, which the catch blocks below turn into a
            // false result.
            boolean success = jObj.getBoolean("status");

            if (success) {
                status = true;
            } else {
                JSONObject err = jObj.getJSONObject("error");
                String errMesp = err.getString("message");
                status = false;
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "JSONException " + e.getMessage());
        } catch (Exception ex) {
            Logger.debug(TAG, "JSONException " + ex.getMessage());
        }

        Logger.debug(TAG, "sendRegistrationIdToBackend status" + status);

        return status;
    }

    /**
     * Copies the field into a final local before starting, so a later write to registrationId does
     * not change what this task sends.
     */
    private void registerInBackground() {
        final String regId = registrationId;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    msg = "Device registered, registration ID=" + regId;

                    Logger.debug(TAG, msg);
                    // Persist the regID once the backend has it - no need to register again.
                    if (sendRegistrationIdToBackend(regId)) {
                        // A failed send stores nothing, so getStoredRegistrationId stays empty and
                        // the next register call fetches and sends the token again.
                        storeRegistrationId(context, regId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Refreshes registrationId from storage as a side effect; true means a token exists and was
     * saved under the current versionCode.
     */
    public boolean isRegistered() {
        registrationId = getStoredRegistrationId();
        Logger.debug(TAG, "checkRegister >> regid = " + registrationId);
        if (registrationId.isEmpty()) {
            Logger.debug(TAG, "checkRegister >> false");
            return false;
        } else {
            Logger.debug(TAG, "checkRegister >> true");
            return true;
        }
    }

    public Boolean getGcmEnabled() {
        PreferenceStore ps = new PreferenceStore(context, "gcmPref");
        return ps.getBoolean(PreferenceStore.showNotiKey);
    }

    /**
     * Reuses a valid stored ID unless forceRefresh is true; otherwise the token arrives later in
     * the completion callback, which sends it through registerInBackground. The enabled flag is
     * set right away, before and regardless of that asynchronous outcome. A null forceRefresh
     * throws when the stored ID is non-empty, because the boxed value is then unboxed.
     */
    public void register(Boolean forceRefresh) {

        registrationId = getStoredRegistrationId();
        Log.d(TAG, " doRegister GCM regid " + registrationId);

        if (registrationId.isEmpty() || forceRefresh) {
            Log.d(TAG, " regid is empty, getting fresh token from fcm ");
            FirebaseMessaging.getInstance().getToken().
                    addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            Log.d(TAG, " FirebaseMessaging Oncomplete task ");
                            // On failure nothing is sent or stored, and the stored ID stays as it
                            // was.
                            if (!task.isSuccessful()) {
                                Log.d(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            String token = task.getResult();
                            // A null or empty token is ignored, leaving registrationId as read
                            // from storage.
                            if (token != null && !token.isEmpty()) {
                                Log.d(TAG, " FirebaseMessaging token is >> " + token);

                                registrationId = token;
                                registerInBackground();
                            }
                        }
                    });


        }
        setGcmEnabled(true);
    }

    /**
     * Kept in the separate gcmPref file under showNotiKey, which getGcmEnabled reads back.
     */
    public void setGcmEnabled(boolean status) {
        PreferenceStore ps = new PreferenceStore(context, "gcmPref");
        ps.putBoolean(PreferenceStore.showNotiKey, status);
    }

    /**
     * Checks only that the registration_id key exists; clearRegistrationId keeps the key with an
     * empty value, so after unregister this still returns false.
     */
    public boolean isUnregistered() {
        final SharedPreferences prefs = getGcmPreferences(context);
        if (prefs.contains("registration_id")) {
            return false;
        }

        return true;
    }

    /**
     * Local only: disables notifications and blanks the stored ID without contacting the backend.
     * Does nothing when no valid ID is stored, which includes an ID saved under another
     * versionCode.
     */
    public void unregister() {
        registrationId = getStoredRegistrationId();
        if (registrationId.isEmpty()) {
            return;
        }
        setGcmEnabled(false);
        clearRegistrationId();
    }

    /**
     * Writes an empty string rather than removing the key, which getStoredRegistrationId reads as
     * not registered.
     */
    private void clearRegistrationId() {
        SharedPreferences.Editor prefs = getGcmPreferences(context).edit();
        prefs.putString("registration_id", "");
        prefs.commit();
    }

    /**
     * Links the stored ID to the logged-in session on a worker thread; skipped when no valid ID is
     * stored.
     */
    public void associate() {

        registrationId = getStoredRegistrationId();
        if (registrationId.isEmpty()) {
            return;
        }

        associateUser();

    }

    // Associate User in background.
    private void associateUser() {
        // Reads registrationId when the task runs, not when it is queued. Without a session key
        // nothing is posted, yet onPostExecute still enables notifications, as it does after an
        // error reply.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    Logger.debug(TAG, " associateInBackground regiID = " + registrationId);

                    String sessionKey = LoginPrefs.getUserData(context);
                    if (sessionKey != null && sessionKey.length() > 0) {
                        String url = "https://api.paperdesk.example/v1/gcm/associateuser/session_key/" + sessionKey;
                        Logger.debug(TAG, " associateInBackground url = " + url.replace(sessionKey, "***"));

                        List<NameValuePair> params1 = new ArrayList<NameValuePair>(1);

                        params1.add(new BasicNameValuePair("regId", registrationId));
                        params1.add(new BasicNameValuePair("device_info", RwHelper.getDeviceIdentifier(context)));
                        params1.add(new BasicNameValuePair("type", "fcm"));

                        String jsonResponse = ApiClient.post(url, params1);
                        Logger.debug(TAG, " associateInBackground response = " + jsonResponse);

                        JSONObject jObj = new JSONObject(jsonResponse);

                        Logger.debug(TAG, " loadLookupdata jObj " + jObj);

                        boolean success = jObj.getBoolean("status");

                        if (!success) {
                            JSONObject err = jObj.getJSONObject("error");
                            msg = err.getString("message");
                        }
                    } else {
                        Logger.debug(TAG, " associateInBackground USER NOT FOUND ");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                setGcmEnabled(true);
            }
        }.execute(null, null, null);
    }

    /**
     * Mirror of associate: needs a valid stored ID, posts to the disassociate endpoint and then
     * turns the enabled flag off.
     */
    public void dissociate() {
        registrationId = getStoredRegistrationId();
        if (registrationId.isEmpty()) {
            return;
        }

        dissociateUser();
    }

    // Dissociate User in background.
    private void dissociateUser() {

        // Same steps as associateUser against the disassociate endpoint; onPostExecute sets the
        // flag to false whatever the reply was.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    Logger.debug(TAG, " dissociateInBackground regiID = " + registrationId);

                    String sessionKey = LoginPrefs.getUserData(context);
                    if (sessionKey != null && sessionKey.length() > 0) {
                        String url = "https://api.paperdesk.example/v1/gcm/disassociateuser/session_key/" + sessionKey;

                        Logger.debug(TAG, " dissociateInBackground url = " + url.replace(sessionKey, "***"));

                        List<NameValuePair> params1 = new ArrayList<NameValuePair>(1);

                        params1.add(new BasicNameValuePair("regId", registrationId));
                        params1.add(new BasicNameValuePair("device_info", RwHelper.getDeviceIdentifier(context)));
                        params1.add(new BasicNameValuePair("type", "fcm"));

                        Logger.debug(TAG, " API params " + params1);

                        String jsonResponse = ApiClient.post(url, params1);
                        Logger.debug(TAG, " dissociateInBackground response = " + jsonResponse);

                        JSONObject jObj = new JSONObject(jsonResponse);

                        Logger.debug(TAG, " loadLookupdata jObj " + jObj);

                        boolean success = jObj.getBoolean("status");

                        if (!success) {
                            JSONObject err = jObj.getJSONObject("error");
                            msg = err.getString("message");
                        }
                    } else {
                        Logger.debug(TAG, " dissociateInBackground USER NOT FOUND ");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                setGcmEnabled(false);
            }
        }.execute(null, null, null);
    }
}
