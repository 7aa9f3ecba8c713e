/*
 * Loads the publications available for a map location for LocationDetailActivity.
 * fetchTitlesByLocation requests titles for the location's place id. A reply with a true status is
 * stored in locationJson and handed to a BackgroundLoadTask through this helper's TaskCallback
 * methods: onWork parses it into titles and onResult reports them to the activity. Network errors,
 * a false status and an empty parse result all end in onPublicationsUnavailable.
 */
package app.account;

import android.content.Context;

import com.ralvotor.app.activity.LocationDetailActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.GeoLocation;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ResponseCallback;
import app.background.BackgroundLoadTask;
import app.background.TaskCallback;
import app.parser.ItemListParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTitlesHelper implements ResponseCallback, TaskCallback {

    private final Context context;
    private LocationDetailActivity activity;
    private ArrayList<OfferDetails> titles;
    private JSONObject locationJson;

    public LocationTitlesHelper(LocationDetailActivity activity) {
        this.context = activity;
        this.activity = activity;
    }

    private void processLocationData() {
        if (locationJson == null) {
            this.activity.onPublicationsUnavailable();
        }
        else {
            // The task receives this helper as its TaskCallback, so parsing happens in onWork and
            // reporting in onResult.
            new BackgroundLoadTask(LocationTitlesHelper.this);
        }
    }

    @Override
    public void onWork() {
        // titles is written here and read in onResult, so onResult only sees parsed data once this
        // step has run.
        ItemListParser parser = new ItemListParser(context);
        parser.parseItemsResponse(locationJson);
        this.titles = parser.getItems();
    }

    @Override
    public void onResult(Boolean result) {
        // A null or empty titles list is reported the same way as a failed request.
        if (this.titles != null && this.titles.size() > 0) {
            activity.onPublicationsLoaded(titles);
        }
        else {
           activity.onPublicationsUnavailable();
        }
    }
        public void fetchTitlesByLocation(GeoLocation location) {
            ApiClient manager = new ApiClient(context, this);

            String locationId =location.getPlaceId();
            String URL_GET_ALL_LOCATION_DATA = "https://api.newsstand.example/v2/content/gettitlesbygeolocation/location_id/" + locationId + "/record/100";

            // This tag string must match the one onResponse checks, or the reply is ignored.
            manager.requestWithSession(URL_GET_ALL_LOCATION_DATA, Boolean.TRUE, "all.location.volley.tag");
        }

        @Override
        public void onResponse(JSONObject response, String tag) {
            if (tag.equalsIgnoreCase("all.location.volley.tag")) {
                JSONObject result = null;
                try {
                    // getBoolean throws JSONException when status cannot be read as a boolean.
                    // That exception lands in the empty catch below, and the activity is then told
                    // nothing.
                    if (response != null && response.has("status") && response.getBoolean("status")){
                        result = response;
                        this.locationJson = result;
                        processLocationData();
                    }
                    else {
                        activity.onPublicationsUnavailable();
                    }
                } catch (JSONException ex) {

                }
            }
        }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
       activity.onPublicationsUnavailable();
    }

    @Override
    public void onCancelled() {

    }
}
