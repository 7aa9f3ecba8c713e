/*
 * Parses location JSON into GeoLocation objects. parseLocationList checks status and passes the
 * data array to parseLocations, which calls parseLocation on each element. Parse failures are
 * swallowed silently, except in parseLocationList, which reports them through RwHelper.stubNotice
 * with the stored context.
 */
package app.parser;

import android.content.Context;

import app.account.RwHelper;

import com.ralvotor.app.core.GeoLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser {

    private Context context;
    private ArrayList<GeoLocation> locations;

    public LocationParser(Context context) {
        this.context = context;
        locations = new ArrayList<>();
    }

    public static ArrayList<GeoLocation> parseLocations(JSONArray jsonArray) {

        ArrayList<GeoLocation> locations = new ArrayList<>();
        try {
            // Every parsed location is added, because parseLocation never returns null. A
            // non-object element silently ends the loop, and earlier locations are kept.
            for (int j = 0; j < jsonArray.length(); j++) {
                locations.add(parseLocation(jsonArray.getJSONObject(j)));
            }
        } catch (Exception e) {
        }
        return locations;
    }

    public static GeoLocation parseLocation(JSONObject jsonObject) {
        GeoLocation location = new GeoLocation();
        // One try block covers every read. The first missing key, or a latitude or longitude that
        // Double.parseDouble cannot read, stops parsing there. The location is still returned:
        // with a bad latitude, for example, the name is set but the coordinates, address and city
        // are not.
        try {
            location.setPlaceId(jsonObject.getString("location_id"));
            location.setName(jsonObject.getString("city"));
            location.setLatitude(Double.parseDouble(jsonObject.getString("latitude")));
            location.setLongitude(Double.parseDouble(jsonObject.getString("longitude")));
            location.setAddress(jsonObject.getString("title_count"));
            location.setCity(jsonObject.getString("city_image"));
        } catch (Exception e) {
        }
        return location;
    }

    public ArrayList<GeoLocation> getLocations() {
        return locations;
    }

    public void parseLocationList(JSONObject jsonObject) {
        try {
            // A false status returns early and keeps the previous list, which starts empty from
            // the constructor.
            if (!jsonObject.getBoolean("status")) {
                return;
            }
            locations = parseLocations(jsonObject.getJSONArray("data"));
        } catch (Exception e) {
            // The exception text is reported with the context given to the constructor.
            RwHelper.stubNotice(context, e.toString());
        }

    }
}
