/*
 * Builds ArchiveEntry records from category JSON. parseCategories checks the response status and
 * passes the data array to parseCategoryArray, which calls parseCategory on each element. Each
 * category's optional item_set array goes to ItemListParser.parseItems and becomes its entries.
 * Every key is read in its own try block, so a missing key leaves only that field unset.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.ArchiveEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {

    public CategoryParser(Context context){

    }

    private static ArchiveEntry parseCategory(JSONObject JSONObjectItem) {
        ArchiveEntry section = new ArchiveEntry();
        try {
            section.setId(JSONObjectItem.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            section.setName(JSONObjectItem.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            section.setDescription(JSONObjectItem.getString("tag_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            section.setImageUrl(JSONObjectItem.getString("background_image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // home_active is read as an int, so a value that is not numeric leaves the position
            // unset.
            section.setPosition(JSONObjectItem.getInt("home_active"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Entries are set only when item_set is present; otherwise the entry keeps whatever it
            // was created with.
            if (JSONObjectItem.has("item_set"))
                section.setEntries(ItemListParser.parseItems(JSONObjectItem.getJSONArray("item_set")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return section;
    }

    public static ArrayList<ArchiveEntry> parseCategoryArray(JSONArray jsonArray) {

        ArrayList<ArchiveEntry> categoryies = new ArrayList<>();
        try {
            // A non-object element ends the loop, and the categories parsed before it are kept.
            for (int j = 0; j < jsonArray.length(); j++) {
                ArchiveEntry category = parseCategory(jsonArray.getJSONObject(j));
                if (category != null) {
                    categoryies.add(category);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryies;
    }

    public ArrayList<ArchiveEntry> parseCategories(JSONObject jsonObject) {
        ArrayList<ArchiveEntry> categories = new ArrayList<>();
        try {
            // A false status, or a JSONException such as a missing data array, returns an empty
            // list, so the result is never null.
            if(!(jsonObject.getBoolean("status"))){
                return categories;
            }

            categories = parseCategoryArray(jsonObject.getJSONArray("data"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }




}
