/*
 * Extracts suggestion strings from a search response, falling back to the "dym" array when "data"
 * is empty. parse must run before getSuggestions, which returns null until a response with a true
 * status arrives.
 */
package app.search.parse;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionParser {
    ArrayList<String> suggestions;
    public SuggestionParser(Context context) {
    }

    public ArrayList<String> getSuggestions() {
        return suggestions;
    }

    public void parse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            Boolean status = Boolean.valueOf(jsonResponse.getBoolean("status"));
            if (!status)
                return;
            // A fresh list is made for each accepted response; if a later step throws, it stays
            // empty or partly filled.
            suggestions = new ArrayList<String>();
            JSONArray dataArray = jsonResponse.getJSONArray("data");
            if(dataArray.length()==0) {
                dataArray=jsonResponse.getJSONArray("dym");
            }
            addSuggestions(dataArray);
        } catch (Exception e) {
        }
    }

    private void addSuggestions(JSONArray suggArray) {
        try {
            for (int i = 0; i < suggArray.length(); i++) {
                // toString also turns numbers and nested values into text.
                suggestions.add(suggArray.get(i).toString());
            }
        } catch (Exception e) {
        }

    }
}
