/*
 * Turns a JSON array of banner objects into a list of AccountInfo3 values. parseBanners walks the
 * array and hands each element to parseBanner, which copies string keys into setters of a fresh
 * AccountInfo3. Each key is read in its own try block, so a missing key leaves only that one field
 * unset and the other keys are still copied.
 */
package app.parser;

import java.util.ArrayList;

import com.ralvotor.app.core.AccountInfo3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser2 {
    /**
     * Returns the new AccountInfo3 even when every key is missing. Keys map to setters by
     * position: for example, banner_url goes to setUserId, display_text to setEmail and id to
     * setToken.
     */
    private static AccountInfo3 parseBanner(JSONObject jObj) {
        AccountInfo3 banner = new AccountInfo3();
        try {
            banner.setUserId(jObj.getString("banner_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setEmail(jObj.getString("display_text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setFirstName(jObj.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setLastName(jObj.getString("background_color"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setPhone(jObj.getString("text_color"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setAddress(jObj.getString("target_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setCity(jObj.getString("target_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setState(jObj.getString("tag_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setZip(jObj.getString("content_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setCountry(jObj.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            banner.setToken(jObj.getString("id"));
            return banner;
        } catch (JSONException e) {
            e.printStackTrace();
            return banner;
        }
    }

    /**
     * The catch sits outside the loop, so parsing stops at the first element that is not a JSON
     * object, because getJSONObject throws there. For [obj, "x", obj] the list holds only the
     * first banner. A null array throws on length() and gives an empty list.
     */
    public static ArrayList<AccountInfo3> parseBanners(JSONArray array) {
        ArrayList<AccountInfo3> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AccountInfo3 till = parseBanner(array.getJSONObject(i));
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
