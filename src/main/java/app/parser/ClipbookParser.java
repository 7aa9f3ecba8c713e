/*
 * Turns clipbook JSON into SubscriptionInfo objects. parseClipbookList checks the response status
 * and passes the data array to parseClipbooks, which calls parseClipbook on each element and keeps
 * the non-null results. The resulting list is stored for getClipbooks.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.SubscriptionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClipbookParser {
    private ArrayList<SubscriptionInfo> clipbooks;

    public ClipbookParser(Context context){

    }

    public static ArrayList<SubscriptionInfo> parseClipbooks(JSONArray jsonArray) {

        ArrayList<SubscriptionInfo> infos = new ArrayList<>();
        try {
            // A non-object element ends the loop, and the clipbooks parsed before it are kept.
            for (int j = 0; j < jsonArray.length(); j++) {
                SubscriptionInfo clipbook = parseClipbook(jsonArray.getJSONObject(j));
                if (clipbook != null) {
                    infos.add(clipbook);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static SubscriptionInfo parseClipbook(JSONObject jsonObject) {
        SubscriptionInfo clipbook = null;
        // One try block covers every read, and the object is created first. A missing or mistyped
        // key therefore stops parsing at that key: earlier fields are set, later ones are not, and
        // the partly filled object is still returned. already_added must be a boolean.
        try {
            clipbook = new SubscriptionInfo();
            clipbook.setPlanId(jsonObject.getString("clipbook_id"));
            clipbook.setReceiptId(jsonObject.getString("name"));
            clipbook.setCurrencyCode(jsonObject.getString("slug"));
            clipbook.setOrderId(jsonObject.getString("description"));
            clipbook.setSku(jsonObject.getString("category_id"));
            clipbook.setActive(jsonObject.getBoolean("already_added"));
            clipbook.setPrice(jsonObject.getString("total_clips"));
            clipbook.setToken(jsonObject.getString("category_name"));
            clipbook.setExpiresAt(jsonObject.getString("latest_clip_thumburl"));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipbook;
    }

    public ArrayList<SubscriptionInfo> getClipbooks() {
        return clipbooks;
    }

    public void parseClipbookList(JSONObject jsonObject){
        // The list is reset before the status check, so a false status or a failure leaves an
        // empty list rather than the previous one. Before any call, getClipbooks returns null.
        clipbooks = new ArrayList<>();
        try {
            if(!(jsonObject.getBoolean("status"))){
                return;
            }
            clipbooks = parseClipbooks(jsonObject.getJSONArray("data"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
