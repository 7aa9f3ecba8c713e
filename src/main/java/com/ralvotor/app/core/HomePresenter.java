/*
 * Loads the home screen's sections and reports the outcome to the hosting activity, which must
 * implement SessionListener because each callback casts it. loadHome builds the request URL and
 * sends it through ApiClient with this presenter as callback. A successful reply is stored in
 * homeData and handed to a BackgroundLoadTask: onWork parses it with SectionParser into
 * ItemCache.items, and onResult forwards the flag. Network errors fall back to the cached reply
 * for the same URL. Deal check and session validation replies arrive through the same callback,
 * told apart by tag.
 */
package com.ralvotor.app.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.ItemCache;
import app.parser.SectionParser;
import app.background.BackgroundLoadTask;
import app.background.TaskCallback;

public class HomePresenter implements TaskCallback, ResponseCallback {
    private Activity activity;
    private JSONObject homeData;
    private boolean hasMore = true;
    private String requestUrl;
    /**
     * Public page counter; loadHome increments it before use when paging, so the first paged
     * request asks for page 2.
     */
    public int page = 1;

    /**
     * With data, the parse is handed to a BackgroundLoadTask built with this presenter as its
     * callback; without data, the activity is told the load failed.
     */
    private void processHomeData() {
        if (homeData != null) {
            new BackgroundLoadTask(this);
        } else {
            SessionListener sessionListener = (SessionListener) activity;
            sessionListener.onHomeLoaded(false);
        }
    }

    public HomePresenter(Activity activity) {
        this.activity = activity;
        page = 1;
    }

    @Override
    public void onResult(Boolean result) {

        SessionListener sessionListener = (SessionListener) activity;
        sessionListener.onHomeLoaded(result);

    }

    @Override
    public void onWork() {
        SectionParser sectionParser = new SectionParser();
        sectionParser.parse(homeData);
        ItemCache.items = sectionParser.getSections();
    }

    public void loadHome(String lastId) {
        requestUrl = "https://api.newsstand.example/v2/homesections/";
        // With lastId "abc" and page 1, last_id/abc/page/2 is appended and page becomes 2; a null
        // lastId requests the first sections and leaves page unchanged.
        if (lastId != null) {
            requestUrl = requestUrl + "last_id/" + lastId;
            requestUrl = requestUrl + "/page/" + (++page);
            Log.d("record", requestUrl);
        }
        if (LoginPrefs.getUserData(activity) != null) {
            // Adds a slash only when the URL lacks one: a paged URL ending in page/2 gets
            // /session_key/<key>, while the bare base, which ends in a slash, just gets
            // session_key/<key>.
            requestUrl = requestUrl + (requestUrl.endsWith("/") ? "" : "/") + "session_key/" + LoginPrefs.getUserData(activity);
        }
        ApiClient client = new ApiClient(activity,this);
        client.requestWithSession(requestUrl,true,"volleytag.load.home.url");
    }

    public Boolean hasMore() {
        return hasMore;
    }

    @Override
    public void onResponse(JSONObject response, String tag) {

        if (tag.equalsIgnoreCase("volleytag.load.home.url")){
            try {
                // A failed response with error code 1102 stops further paging and reports an
                // expired session. Any other failure reports onHomeLoaded(false) to the activity.
                if (response == null || !response.has("status") || response.getBoolean("status") == false) {
                    if (response != null && response.has("error")) {
                        JSONObject error = response.getJSONObject("error");
                        if (error.has("code") && error.getInt("code") == 1102) {
                            hasMore = false;
                            ((SessionListener)activity).onSessionExpired();
                            return;
                        }
                    }
                    ((SessionListener)activity).onHomeLoaded(false);
                    return;
                } else {
                    homeData = response;
                    processHomeData();
                }
            } catch (JSONException e) {
                // A JSONException while reading status or error is only logged, so the activity
                // then gets no callback for this load.
                e.printStackTrace();
            }
        }
        else if (tag.equalsIgnoreCase("volley.tag.check.bouquet")){
            ((SessionListener)activity).onBouquetChecked(response);
        }
        else if (tag.equalsIgnoreCase("volley.tag.validate.token")){
            try {
                // A missing status key throws JSONException and is only logged; an explicit false
                // broadcasts the SessionExpiredReceiver action, and true does nothing.
                if (!response.getBoolean("status")) {
                    Intent intent = new Intent();
                    intent.setAction("android.SessionExpiredReceiver");
                    activity.sendBroadcast(intent);
                }
            }
            catch (JSONException je){
                je.printStackTrace();
            }
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // Only the home request falls back to the cached copy of the last home URL (a GET is
        // cached under its bare URL).
        if (!tag.equalsIgnoreCase("volleytag.load.home.url")) return;
        String cache = RequestQueueHelper.getInstance(activity).getCachedResponse(requestUrl, activity,0);
        if (cache != null) {
            try {
                homeData = new JSONObject(cache);
                processHomeData();
                return;
            } catch (JSONException e) {
                // Invalid cached JSON reports onSessionExpired and then still falls through to
                // onHomeLoaded(false), since this catch does not return.
                e.printStackTrace();
                ((SessionListener) activity).onSessionExpired();
            }
        }
        ((SessionListener)activity).onHomeLoaded(false);
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Asks whether the logged-in reader has a deal to show on Home's banner, newer than the
     * deal_timestamp stored when the banner was last closed (0 when never).
     */
    public void checkBouquet() {
        long timestamp = activity.getSharedPreferences("deal_pref", 0).getLong("deal_timestamp", 0);
        ApiClient client = new ApiClient(activity, this);
        client.requestWithSession("https://api.newsstand.example/v2/user/deals/check/session_key/"
                + LoginPrefs.getUserData(activity) + "/timestamp/" + timestamp, false, "volley.tag.check.bouquet");
    }

    public void validateSession(String token){
        // A null or empty token returns before any request is made, so no validation reply
        // arrives.
        if(token==null || token.isEmpty())
            return;
        ApiClient client = new ApiClient(activity, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", token);
        client.postRequest("https://api.newsstand.example/v2/user/session/validate", "volley.tag.validate.token", params);
    }
}
