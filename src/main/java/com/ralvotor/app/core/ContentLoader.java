/*
 * Issues publication and digicase requests through ApiClient and routes each reply, by its tag
 * string, to the matching callback on PublicationActivity, DigicaseDetailActivity or a
 * JsonListener. Successes arrive in onResponse and failures in onError, which passes null in place
 * of the reply for the same tags, so the callbacks take null as the failure signal. A full
 * publication reply is kept in publicationJson and handled by the TaskCallback hooks onWork and
 * onResult; a digicase detail reply is kept in digicaseDetailJson and parsed by the inner
 * ShelfLoadTask. The request methods need requestManager, which only the PublicationActivity
 * constructor and the two digicase entry methods create.
 */
package com.ralvotor.app.core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvotor.app.activity.DigicaseDetailActivity;
import com.ralvotor.app.activity.PublicationActivity;
import app.background.BackgroundLoadTask;
import app.background.TaskCallback;
import app.listener.JsonListener;
import app.parser.ItemListParser;
import app.parser.PublicationResponse;
import app.parser.SectionParser;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoader implements TaskCallback, ResponseCallback {
    /**
     * Replaced by initDigicaseCheckout and fetchDigicaseDetail, so after either call later
     * requests go through an ApiClient built on that digicase screen's context.
     */
    private ApiClient requestManager;
    private Activity activity;
    private Context context;
    private PublicationActivity publicationActivity;
    private DigicaseDetailActivity digicaseActivity;
    /**
     * Set on the first successful publication reply and never cleared, so from then on onWork and
     * onResult take the publication branch.
     */
    private JSONObject publicationJson;
    private JSONObject digicaseJson = null;
    /**
     * Set in onResponse just before loadDigicaseDetails starts ShelfLoadTask, which reads it in
     * doInBackground.
     */
    private JSONObject digicaseDetailJson;

    private OfferDetails publication;
    private SectionParser digicaseData;

    /**
     * Parses the stored publication reply into an OfferDetails or, when none is stored, the
     * digicase reply into a SectionParser; the publication reply wins whenever both are set.
     */
    @Override
    public void onWork() {
        if (publicationJson != null) {
            PublicationResponse response = new PublicationResponse(publicationActivity);
            response.parse(publicationJson);
            publication = response.getPublication();
        } else if (digicaseJson != null) {
            digicaseData = new SectionParser();
            digicaseData.parse(digicaseJson);
        }

    }

    /**
     * Delivers what onWork produced, checking the same fields in the same order, so it follows the
     * branch onWork took as long as neither field changes in between.
     */
    @Override
    public void onResult(Boolean result) {
        if (publicationJson != null) {
            publicationActivity.onPublicationLoaded(publication);
        } else if (digicaseJson != null) {

            publicationActivity.onParsed(digicaseData);
        }

    }

    /**
     * A null reply is dropped here with no callback at all, so the waiting screen hears nothing
     * for it.
     */
    @Override
    public void onResponse(JSONObject response, String tag) {
        if (response != null) {
            // Only this tag is matched case-sensitively; every other branch uses equalsIgnoreCase.
            if (tag.equals("volleytag.load.publication.tag")) {
                publicationJson = response;
                // Keeps the reply for onWork and hands this loader, as its TaskCallback, to a
                // BackgroundLoadTask.
                new BackgroundLoadTask(this);
            } else if (tag.equalsIgnoreCase("volleytag.check.favourite.url") || tag.equalsIgnoreCase("volleytag.do.favourite.url")) {
                publicationActivity.onFavouriteResult(response, tag);
            } else if (tag.equalsIgnoreCase("volleytag.check.subscribe.tag")) {
                publicationActivity.onSubscriptionStatus(response);
            } else if (tag.equalsIgnoreCase("volleytag.do.subscribe.tag")) {
                publicationActivity.onSubscribeResult(response);
            } else if (tag.equalsIgnoreCase("volleytag.check.inshelf.tag")) {
                publicationActivity.onShelfCheckResult(response);
            } else if (tag.equalsIgnoreCase("volleytag.do.rate.tag")) {
                publicationActivity.onRateResult(response);
            } else if (tag.equalsIgnoreCase("generate.digicase.checkout_link.volley.tag")) {
                ((JsonListener) activity).onJson(response);
            } else if (tag.equalsIgnoreCase("load.digicase.detail.volley.tag")) {
                try {

                    // The reply counts only if status exists and reads as true; a missing or false
                    // status, like a JSONException from a value getBoolean cannot read, leads to
                    // showIssues(null).
                    if (response != null && response.has("status") && response.getBoolean("status")) {
                        digicaseDetailJson = response;
                        loadDigicaseDetails();
                    } else {
                        digicaseActivity.showIssues(null);
                    }
                } catch (JSONException e) {
                    digicaseActivity.showIssues(null);

                }
            }
        }
    }

    /**
     * Reports failure per tag by passing null to the same callback a success would reach; an
     * unknown tag is ignored.
     */
    @Override
    public void onError(VolleyError error, String tag) {
        if (tag.equals("volleytag.load.publication.tag")) {
            publicationActivity.onPublicationLoaded(null);
        } else if (tag.equalsIgnoreCase("volleytag.check.favourite.url") || tag.equalsIgnoreCase("volleytag.do.favourite.url")) {
            publicationActivity.onFavouriteResult(null, tag);
        } else if (tag.equalsIgnoreCase("volleytag.check.subscribe.tag")) {
            publicationActivity.onSubscriptionStatus(null);
        } else if (tag.equalsIgnoreCase("volleytag.do.subscribe.tag")) {
            publicationActivity.onSubscribeResult(null);
        } else if (tag.equalsIgnoreCase("volleytag.check.inshelf.tag")) {
            publicationActivity.onShelfCheckResult(null);
        } else if (tag.equalsIgnoreCase("volleytag.do.rate.tag")) {
            publicationActivity.onRateResult(null);
        } else if (tag.equalsIgnoreCase("track.title.view.tag")) {
            publicationActivity.onRateResult(publicationJson);
        } else if (tag.equalsIgnoreCase("track.title.view.tag")) {
            publicationActivity.onRateResult(publicationJson);
        } else if (tag.equalsIgnoreCase("generate.digicase.checkout_link.volley.tag")) {
            ((JsonListener) activity).onJson(null);
        } else if (tag.equalsIgnoreCase("load.digicase.detail.volley.tag")) {
            digicaseActivity.showIssues(null);
        }
    }

    @Override
    public void onCancelled() {

    }


    /**
     * The activity serves as UI callback, checkout listener and context at once, so the
     * JsonListener cast in the checkout branch works only if this activity implements
     * JsonListener.
     */
    public ContentLoader(PublicationActivity activity) {
        this.publicationActivity = activity;
        this.activity = activity;
        this.context = activity;
        requestManager = new ApiClient(activity, this);
        LoginPrefs.getUserData(context);
    }

    /**
     * Leaves every field null; initDigicaseCheckout or fetchDigicaseDetail must run before any
     * other request method, since those all read requestManager.
     */
    public ContentLoader() {
    }

    /**
     * Points activity, context and requestManager at the digicase screen, then posts an empty
     * form; the reply is cast to JsonListener on that screen, so it must implement it.
     */
    public void initDigicaseCheckout(DigicaseDetailActivity digicaseDetailActivity) {
        this.context = digicaseDetailActivity;
        this.digicaseActivity = digicaseDetailActivity;
        this.activity = digicaseDetailActivity;
        HashMap<String, String> data = new HashMap<String, String>();
        requestManager = new ApiClient(context, this);
        requestManager.postRequest("https://api.library.example/v2/user/session/generatelink", "generate.digicase.checkout_link.volley.tag", data);

    }

    /**
     * For digicaseID "42" the request goes to .../digicase_id/42, the id appended as is. Unlike
     * initDigicaseCheckout it leaves activity unchanged.
     */
    public void fetchDigicaseDetail(DigicaseDetailActivity digicaseDetailActivity, String digicaseID) {
        this.context = digicaseDetailActivity;
        this.digicaseActivity = digicaseDetailActivity;

        String REQUEST_URL = "https://api.library.example/v2/digicase/detail/digicase_id/" + digicaseID;

        requestManager = new ApiClient(context, this);
        requestManager.requestWithSession(REQUEST_URL, true, "load.digicase.detail.volley.tag");
    }

    /**
     * Needs requestManager from a constructor or digicase call; titleId "7" gives
     * .../title_id/7/object/full.
     */
    public void loadPublication(String titleId) {
        String url = "https://api.library.example/v2/content/titledetail/title_id/" + titleId + "/object/full";
        requestManager.requestWithSession(url, true, "volleytag.load.publication.tag");
    }

    public void checkFavourite(String title_id) {
        String url = "https://api.library.example/v2/user/favourite/check/title_id/" + title_id;
        requestManager.requestWithCache(url, false, "volleytag.check.favourite.url");
    }

    public void checkSubscribe(String title_id) {
        String url = "https://api.library.example/v2/user/shelf/issubscribed/title_id/" + title_id;
        requestManager.requestWithCache(url, false, "volleytag.check.subscribe.tag");
    }

    /**
     * The numeric volume id becomes text through string concatenation, so 12 gives .../vol_id/12.
     */
    public void checkInShelf(int id) {
        String url = "https://api.library.example/v2/user/shelf/isissueexists/vol_id/" + id;
        requestManager.requestWithCache(url, false, "volleytag.check.inshelf.tag");
    }

    public void markFavourite(String title_id, Boolean flag) {
        String url;
        // flag true selects the unmark endpoint and false the mark one; a null flag throws
        // NullPointerException when unboxed.
        if (flag == true) {
            url = "https://api.library.example/v1/user/favourite/unmark/";
        } else {
            url = "https://api.library.example/v1/user/favourite/mark/";
        }
        HashMap<String, String> data = new HashMap<String, String>();
        // Null when no session is stored, since LoginPrefs.getUserData defaults to null; HashMap
        // accepts the null value.
        data.put("session_key", LoginPrefs.getUserData(context));
        // String.valueOf turns a null title_id into the text "null".
        data.put("title_id", String.valueOf(title_id));
        requestManager.postRequest(url, "volleytag.do.favourite.url", data);
    }

    public void rateTitle(String title_id, String rating) {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            data.put("session_key", LoginPrefs.getUserData(context));
            data.put("title_id", title_id);
            data.put("rating", rating);
            data.put("via", "mobile");
        } catch (Exception e) {
        }
        requestManager.postRequest("https://api.library.example/v1/user/activity/dorate/", "volleytag.do.rate.tag", data);
    }

    /**
     * Posts the caller's URL and params unchanged; the reply reaches onSubscribeResult through its
     * tag.
     */
    public void subscribe(String subscribeDoUrl, HashMap<String, String> params) {
        requestManager.postRequest(subscribeDoUrl, "volleytag.do.subscribe.tag", params);
    }

    /**
     * Same endpoint and tag as initDigicaseCheckout, but it reuses the current requestManager and
     * activity, so the reply goes to whichever activity is stored.
     */
    public void generateCheckoutLink() {
        HashMap<String, String> data = new HashMap<String, String>();
        requestManager.postRequest("https://api.library.example/v2/user/session/generatelink", "generate.digicase.checkout_link.volley.tag", data);
    }

    /**
     * Parses the digicase detail reply on an AsyncTask worker thread and hands the resulting list
     * to the digicase screen on the UI thread.
     */
    private class ShelfLoadTask extends AsyncTask<String, Void, Boolean> {
        private ArrayList<OfferDetails> shelves;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {


            ItemListParser parser = new ItemListParser(context);
            parser.parseTitlesResponse(digicaseDetailJson);
            shelves = parser.getItems();

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Runs on the UI thread after doInBackground, which only ever returns true, so shelves
            // is passed on whatever the parser produced.
            digicaseActivity.showIssues(shelves);
        }

    }

    /**
     * The null guard reports null to the screen instead of starting a task with nothing to parse.
     */
    private void loadDigicaseDetails() {
        if (digicaseDetailJson == null) {
            digicaseActivity.showIssues(null);
            return;
        }
        ShelfLoadTask task = new ShelfLoadTask();
        task.execute();
    }

}
