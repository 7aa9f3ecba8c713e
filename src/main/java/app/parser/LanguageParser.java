/*
 * Builds Language objects from JSON. parseLanguageList checks the response status and passes the
 * data array to parseLanguages, which calls parseLanguage on each element and drops the null
 * results. Languages with no titles are filtered out this way. Every field is read in its own try
 * block, so a missing key leaves only that field unset.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.Language;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageParser {
    private ArrayList<Language> languages;

    public LanguageParser(Context context) {
    }

    private static Language parseLanguage(JSONObject jsonObject) {

        Language lang = new Language();
        try {
            // A titles_count equal to the string "0" makes the method return null, and
            // parseLanguages skips it: "0" is dropped and "3" is kept. A missing titles_count is
            // caught, and the language is kept with its other fields.
            if (jsonObject.getString("titles_count").equals("0"))
                return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            lang.setId(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            lang.setName(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            lang.setLocalName(jsonObject.getString("local_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            lang.setTitlesCount(jsonObject.getString("titles_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            lang.setTagType(jsonObject.getString("tag_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lang;
    }

    public static ArrayList<Language> parseLanguages(JSONArray jsonArray) {

        ArrayList<Language> languages = new ArrayList<>();
        try {
            // A non-object element ends the loop, and the languages parsed before it are kept.
            for (int j = 0; j < jsonArray.length(); j++) {
                Language language = parseLanguage(jsonArray.getJSONObject(j));
                if (language != null) {
                    languages.add(language);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languages;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public void parseLanguageList(JSONObject jsonObject) {
        // The list is reset first, so a false status or a failure yields an empty list.
        // getLanguages returns null only before this method runs.
        languages = new ArrayList<>();
        try {
            if (!(jsonObject.getBoolean("status"))) {
                return;
            }
            languages = parseLanguages(jsonObject.getJSONArray("data"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
