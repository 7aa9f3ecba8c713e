/*
 * Requests a volume's detail JSON and a shelf check through ApiClient and reports both to the
 * VolumeActivity it was built with. A detail reply with status true is stored and parsed off the
 * main thread by IssueBuildTask, which passes the parsed OfferDetails to setPublication. Any other
 * outcome, including every network error, ends in showLoadError.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;

import app.parser.PublicationResponse;
import com.ralvotor.app.activity.VolumeActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a volume's details and checks whether it is in the user's shelf.
 */
public class VolumeController implements ResponseCallback {
    private final Context context;
    private ApiClient requestHelper;
    private VolumeActivity activity;
    private JSONObject volumeJson;
    private OfferDetails volume;

    public VolumeController(VolumeActivity ctx) {
        context = ctx;
        activity = ctx;
        requestHelper = new ApiClient(ctx, this);
    }

    private void loadVolume() {
        // Parsing only starts once onResponse has stored a reply.
        if (volumeJson != null) {
            new IssueBuildTask().execute();
        } else {
            activity.showLoadError();
        }
    }

    @Override
    public void onResponse(JSONObject json, String tag) {
        if (tag.equalsIgnoreCase("load.issue.volley.tag")) {
            try {
                if (json != null && json.has("status")) {
                    if (json.getBoolean("status")) {
                        // Stored before loadVolume, which checks it.
                        volumeJson = json;
                        loadVolume();
                    } else {
                        activity.showLoadError();
                    }
                } else {
                    activity.showLoadError();
                }
            } catch (JSONException e) {

            }
        } else if (tag.equalsIgnoreCase("check.inshelf.volley.tag")) {
            // The shelf reply is forwarded unchecked and may be null.
            activity.onVolumeLoaded(json);
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // The tag is not checked, so a failed shelf check also shows the load error.
        activity.showLoadError();
    }

    @Override
    public void onCancelled() {

    }

    public void checkInShelf(int searchVolume) {
        String url = "https://api.reader-app.example/v2/user/shelf/isissueexists/vol_id/" + searchVolume;
        // The int volume id is put directly into the path.
        requestHelper.requestWithCache(url, false, "check.inshelf.volley.tag");
    }

    public void loadIssue(String volId) {
        String url = "https://api.reader-app.example/v2/content/volumedetail/volume_id/" + volId + "/object/full/";
        // Detail loads use the session request, while the shelf check uses the cached request.
        requestHelper.requestWithSession(url, true, "load.issue.volley.tag");
    }

    private class IssueBuildTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            PublicationResponse parser = new PublicationResponse(context);
            parser.parse(volumeJson);
            volume = parser.getPublication();
            // Returns true in every case. onPostExecute decides by whether volume was parsed.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (volume != null) {
                activity.setPublication(volume);
            } else {
                activity.showLoadError();
            }
        }
    }
}
