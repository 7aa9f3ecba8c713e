/*
 * Fetches the geo-location list with the user's session, parses the JSON reply in a background
 * task, and hands the parsed list to the host activity, which must implement ListItemsListener.
 * fetchLocations starts the request. onResponse keeps a successful payload in geoJson and starts a
 * BackgroundLoadTask with this loader as its callback. Its onWork hook fills the shared locations
 * field from geoJson, and its onResult hook reports that field. A failed request, a false status
 * or an empty parse result calls onLoading on the activity instead of onItems.
 */
package app.account;

import android.app.Activity;
import android.content.Context;

import app.background.BackgroundLoadTask;
import app.background.TaskCallback;
import app.listener.ListItemsListener;
import app.parser.LocationParser;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.GeoLocation;
import com.ralvotor.app.core.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads geo-locations.
 */
public class GeoLocationLoader implements ResponseCallback, TaskCallback {
  private final Context context;
  private Activity activity;
  private JSONObject geoJson;
  private ArrayList<GeoLocation> locations;

  /**
   * The activity is kept twice: as the Context for the API client and the parser, and as the
   * listener that each callback casts.
   */
  public GeoLocationLoader(Activity activity) {
    this.context = activity;
    this.activity = activity;
  }

  private void loadLocations() {
    if (geoJson == null) {
      ((ListItemsListener) activity).onLoading();
    } else {
      //start loading geo-locations.
      new BackgroundLoadTask(this);
    }
  }

  @Override
  public void onWork() {
    //parse geo-locations.
    LocationParser geoParser = new LocationParser(context);
    geoParser.parseLocationList(geoJson);
    // locations is written in onWork and read in onResult, so onResult must run after onWork has
    // finished.
    locations = geoParser.getLocations();
  }

  @Override
  public void onResult(Boolean success) {
    // The success flag is not consulted, and an empty list is treated like a failure. For example,
    // a parse that yields zero entries calls onLoading rather than onItems.
    if (locations != null && locations.size() > 0) {
      ((ListItemsListener) activity).onItems(locations);
    } else {
      ((ListItemsListener) activity).onLoading();
    }
  }

  public void fetchLocations() {
    new ApiClient(context, this).requestWithSession(
        "https://api.paperstand.example/v1/content/getgeolocations", Boolean.TRUE,
        "all.location.volley.tag");
  }

  @Override
  public void onResponse(final JSONObject response, final String volleyTag) {
    // Replies carrying other tags are ignored, so only the request made by fetchLocations is
    // handled here.
    if (volleyTag.equalsIgnoreCase("all.location.volley.tag")) {
      try {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          geoJson = response;
          loadLocations();
        } else {
          ((ListItemsListener) activity).onLoading();
        }
      } catch (JSONException e) {
      }
    }
  }

  @Override
  public void onCancelled() {
  }

  @Override
  public void onError(final com.android.volley.VolleyError error, final String volleyTag) {
    ((ListItemsListener) activity).onLoading();
  }
}
