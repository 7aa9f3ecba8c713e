/*
 * Turns a JSON array of banner objects into a list of AccountInfo2 records. parseBanners walks the
 * array and hands each element to parseBanner, which copies seven keys into seven setters. Each
 * key is read in its own try block, so a missing key leaves only that one field unset.
 */
package app.parser;

import com.ralvotor.app.core.AccountInfo2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerItemParser{
    public static ArrayList<AccountInfo2> parseBanners(JSONArray jsonArray) {

        ArrayList<AccountInfo2> items = new ArrayList<>();
        try {
            // If an element is not a JSON object, getJSONObject throws and the loop ends. The
            // returned list keeps the banners parsed before that element, so a malformed array
            // still yields a list and never an exception.
            for (int j = 0; j < jsonArray.length(); j++) {
                AccountInfo2 item = parseBanner(jsonArray.getJSONObject(j));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    private static AccountInfo2 parseBanner(JSONObject jsonObject){
        // The mapping runs: banner_url, target_type, target_id, tag_type, content_type, name and
        // id go to name, phone, address, city, state, zip and country.
        AccountInfo2 obj = new AccountInfo2();
        try {
            obj.setName(jsonObject.getString("banner_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setPhone(jsonObject.getString("target_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setAddress(jsonObject.getString("target_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setCity(jsonObject.getString("tag_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setState(jsonObject.getString("content_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setZip(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setCountry(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
