/*
 * Turns a JSON array of banner objects into a list of ArticleContent records. parseBanners walks
 * the array and hands each element to parseBanner, which copies seven keys into seven setters.
 * Each key is read in its own try block, so a missing key leaves only that one field unset.
 */
package app.parser;

import com.ralvotor.app.core.ArticleContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser{
    public static ArrayList<ArticleContent> parseBanners(JSONArray jsonArray) {

        ArrayList<ArticleContent> items = new ArrayList<>();
        try {
            // If an element is not a JSON object, getJSONObject throws and the loop ends. The
            // returned list keeps the banners parsed before that element, so a malformed array
            // still yields a list and never an exception.
            for (int j = 0; j < jsonArray.length(); j++) {
                ArticleContent item = parseBanner(jsonArray.getJSONObject(j));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    private static ArticleContent parseBanner(JSONObject jsonObject){
        // The mapping runs: banner_url, target_type, target_id, tag_type, content_type, name and
        // id go to author name, url, headline, subheading, body, caption and source.
        ArticleContent obj = new ArticleContent();
        try {
            obj.setAuthorName(jsonObject.getString("banner_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setUrl(jsonObject.getString("target_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setHeadline(jsonObject.getString("target_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setSubheading(jsonObject.getString("tag_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setBody(jsonObject.getString("content_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setCaption(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.setSource(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
