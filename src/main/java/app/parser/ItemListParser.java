/*
 * Parses lists of offer items by handing each array element to
 * PublicationResponse.parsePublication and skipping null results. The two response methods differ
 * only in where the array sits: data itself, or the titles array inside data.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.OfferDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListParser {

    private ArrayList<OfferDetails> items;

    public ItemListParser(Context context){

    }

    public static ArrayList<OfferDetails> parseItems(JSONArray jsonArray) {

        ArrayList<OfferDetails> items = new ArrayList<>();
        try {
            // A non-object element ends the loop, and the items parsed before it are kept.
            for (int j = 0; j < jsonArray.length(); j++) {
                OfferDetails item = PublicationResponse.parsePublication(jsonArray.getJSONObject(j));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public ArrayList<OfferDetails> getItems() {
        return items;
    }

    public void parseItemsResponse(JSONObject jsonObject){
        // The list is reset first, so a false status or a missing array leaves an empty list.
        // getItems returns null only before either response method has run.
        items = new ArrayList<>();
        try {
            if(!(jsonObject.getBoolean("status"))){
                return;
            }
            items = parseItems(jsonObject.getJSONArray("data"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseTitlesResponse(JSONObject jsonObject){
        // Same reset as above; the array is read from data.titles instead of data.
        items = new ArrayList<>();
        try {
            if(!(jsonObject.getBoolean("status"))){
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");

            items = parseItems(data.getJSONArray("titles"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
