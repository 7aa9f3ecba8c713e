/*
 * Converts a JSON array of tags into KeyValuePair objects. parseTags walks the array and calls
 * parseTag on each element. parseTag reads each key in its own try block, so a missing key leaves
 * only that one field unset.
 */
package app.parser;

import com.ralvotor.app.core.KeyValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagParser {

    private static KeyValuePair parseTag(JSONObject JSONObjectItem) {
        // The mapping runs: name, image, tag_id, type, tag_key and updated_on go to key, value,
        // tooltip, hint, label and icon.
        KeyValuePair keyValuePair = new KeyValuePair();
        try {
            keyValuePair.setKey(JSONObjectItem.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            keyValuePair.setValue(JSONObjectItem.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            keyValuePair.setTooltip(JSONObjectItem.getString("tag_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            keyValuePair.setHint(JSONObjectItem.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            keyValuePair.setLabel(JSONObjectItem.getString("tag_key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            keyValuePair.setIcon(JSONObjectItem.getString("updated_on"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyValuePair;
    }

    public static ArrayList<KeyValuePair> parseTags(JSONArray jsonArray) {

        ArrayList<KeyValuePair> tags = new ArrayList<>();
        try {
            // A non-object element makes getJSONObject throw and ends the loop. The tags parsed
            // before it are kept, and the list is returned rather than an exception.
            for (int j = 0; j < jsonArray.length(); j++) {
                KeyValuePair keyValuePair = parseTag(jsonArray.getJSONObject(j));
                if (keyValuePair != null) {
                    tags.add(keyValuePair);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }
}
