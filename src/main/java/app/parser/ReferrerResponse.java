/*
 * Parses a referrer list response into Referrer objects. parse resets the list and, when status is
 * true, fills it through parseReferrers, which runs parseReferrer on each array element.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.Referrer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferrerResponse {
    private ArrayList<Referrer> referrers;

    /**
     * Returns null until parse has run.
     */
    public ArrayList<Referrer> getReferrers() {
        return this.referrers;
    }

    public ReferrerResponse(Context context) {
    }

    public static ArrayList<Referrer> parseReferrers(JSONArray array) {
        ArrayList<Referrer> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Referrer till = parseReferrer(array.getJSONObject(i));
                if (till != null) {
                    items.add(till);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * All four keys share one try, so the first missing key ends reading. For an object with
     * invitation_id and name but no image, the id and full name are set and the partly filled
     * Referrer is returned.
     */
    public static Referrer parseReferrer(JSONObject jObj) {
        Referrer referrer = null;
        try {
            referrer = new Referrer();
            referrer.setId(jObj.getString("invitation_id"));
            referrer.setFullName(jObj.getString("name"));
            referrer.setImage(jObj.getString("image"));
            referrer.setEmail(jObj.getString("email"));
            return referrer;
        } catch (Exception e) {
            e.printStackTrace();
            return referrer;
        }
    }

    public void parse(JSONObject json) {
        // Resetting first means a false status or a failed read leaves an empty list rather than
        // null or the previous result.
        this.referrers = new ArrayList<>();
        try {
            if (Boolean.valueOf(json.getBoolean("status"))) {
                this.referrers = parseReferrers(json.getJSONArray("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
