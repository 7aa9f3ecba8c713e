/*
 * Background service that asks the server through ApiClient for the user's referrers, parses the
 * JSON reply off the main thread and, when at least one referrer is found, opens ReferralActivity
 * with that list. The reply is recognized by its request tag, and ReferralLoadTask carries the
 * parsed list from its worker step to the main thread. The service stops itself after an error or
 * once the task has finished.
 */
package com.ralvotor.app.core;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.ralvotor.app.activity.ReferralActivity;

import app.parser.ReferrerResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReferralService extends Service implements ResponseCallback{
    private ArrayList<Referrer> referrers;
    private ReferrerResponse referralDatabase;
    private JSONObject referralResponse;
    private ReferralLoadTask loadTask;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        intent.getStringExtra("user_token");
        requestReferrers();
        // If the process is killed, the system restarts the service with the same intent, so the
        // request is sent again.
        return START_REDELIVER_INTENT;
    }
    private void requestReferrers(){
        String url = "https://api.newsdesk.example/v2/user/invite/checkreferrel/";
        ApiClient client = new ApiClient(this.getApplicationContext(),this);
        // onResponse compares against this tag to recognize the reply.
        client.requestWithCache(url,Boolean.FALSE,"load.referrere.volley.tag");
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // Compared ignoring case; a reply under any other tag is ignored.
        if(tag.equalsIgnoreCase("load.referrere.volley.tag")){
            if(response!=null){
                referralResponse = response;
                loadTask = new ReferralLoadTask();
                loadTask.execute();
            }
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // On a failed request nothing is shown and the service stops.
        stopSelf();
    }

    @Override
    public void onCancelled() {

    }

    private class ReferralLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();

        }
        @Override
        protected Boolean doInBackground(String... params) {
            // True only for a non-null, non-empty list; an empty list leaves status false, so no
            // screen opens.
            Boolean status = false;
            // Parsing runs on the worker thread; the fields written here are visible in
            // onPostExecute, which AsyncTask runs on the main thread.
            referralDatabase = new ReferrerResponse(getApplicationContext());
            referralDatabase.parse(referralResponse);
            referrers = referralDatabase.getReferrers();
            if(referrers!=null && referrers.size()>0){
                status = true;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if(status){
                Intent intent = new Intent(getBaseContext(),ReferralActivity.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putParcelableArrayListExtra("referrer_list", referrers);
                getApplication().startActivity(intent);
            }
            // Runs in both outcomes, so the service stops after every parsed reply.
            stopSelf();
        }
    }



}
