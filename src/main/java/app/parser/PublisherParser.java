/*
 * Converts publisher JSON into PublicationDetail objects. parsePublishers walks an array and
 * passes each element to parsePublisher, which copies keys into setters of a fresh
 * PublicationDetail. Every key is read in its own try block that catches JSONException, so a
 * missing key leaves just that field unset.
 */
package app.parser;

import java.util.ArrayList;

import com.ralvotor.app.core.PublicationDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherParser {
    /**
     * Returns the new PublicationDetail even when every key is missing. Keys map to setters by
     * position: for example, id goes to setAuthorName, name to setTitleId and featured_logo to
     * setDescription. Only JSONException is caught, so a null jObj throws NullPointerException out
     * of this method.
     */
    public static PublicationDetail parsePublisher(JSONObject jObj) {
        PublicationDetail item = new PublicationDetail();
        try {
            item.setAuthorName(jObj.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setTitleId(jObj.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setSource(jObj.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setSubtitle(jObj.getString("nick"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setStatus(jObj.getString("created"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setYear(jObj.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setUrl(jObj.getString("fb_link"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setEdition(jObj.getString("twt_link"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setTag(jObj.getString("logo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setThumbnail(jObj.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setRating(jObj.getString("bg_image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setCategory(jObj.getString("language"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setCoverUrl(jObj.getString("total_publications"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setLanguage(jObj.getString("total_issues"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setPublisher(jObj.getString("total_views"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // available_types must be a JSON object, and it is passed on as a JSONObject rather
            // than as text.
            item.setRawJson(jObj.getJSONObject("available_types"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setPrice(jObj.getString("android_dl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setIsbn(jObj.getString("web_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setDescription(jObj.getString("featured_logo"));
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return item;
        }
    }

    /**
     * The catch is outside the loop, so parsing stops at the first element that is not an object
     * or that makes parsePublisher throw. Publishers parsed before that element are kept. A null
     * array gives an empty list.
     */
    public static ArrayList<PublicationDetail> parsePublishers(JSONArray array) {
        ArrayList<PublicationDetail> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                PublicationDetail till = parsePublisher(array.getJSONObject(i));
                if (till != null) {
                    items.add(till);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
