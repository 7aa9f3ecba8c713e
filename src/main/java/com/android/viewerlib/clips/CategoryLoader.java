/*
 * Fetches the clip category list in one blocking request through the library's ApiClient and
 * parses it into ClipCategory objects. A missing reply, a false status or malformed JSON comes
 * back as null instead of a partial list.
 */
package com.android.viewerlib.clips;

import android.content.Context;

import com.android.viewerlib.network.ApiClient;
import com.android.viewerlib.utility.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the clip categories ({status, data:[{id, name}]}). Blocking; call off the main thread.
 */
public class CategoryLoader {

    private static final String TAG = "com.android.viewerlib.clips.CategoryLoader";
    private final String url;

    public CategoryLoader(Context context, String url) {
        this.url = url;
    }

    /**
     * The categories, or null when the request or the reply fails.
     */
    public ArrayList<ClipCategory> fetch() {
        String reply = ApiClient.get(url);
        if (reply == null)
            return null;
        try {
            JSONObject json = new JSONObject(reply);
            // optBoolean gives false when status is absent or not a boolean, so such a reply
            // counts as failed.
            if (!json.optBoolean("status"))
                return null;
            JSONArray items = json.getJSONArray("data");
            ArrayList<ClipCategory> categories = new ArrayList<ClipCategory>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // getInt and getString throw JSONException on a missing id or name, so one bad
                // item discards the whole list.
                categories.add(new ClipCategory(item.getInt("id"), item.getString("name")));
            }
            return categories;
        } catch (JSONException e) {
            Logger.error(TAG, "categories: " + e.getMessage());
            return null;
        }
    }
}
