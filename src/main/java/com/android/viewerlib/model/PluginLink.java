package com.android.viewerlib.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A tappable area of a page. x0/y0/x1/y1 are fractions (0-1) of the page size, as text. type is
 * one of dest (value: a page number), uri, youtube-link, upload_video, audio (value: a URL or
 * video id) and gallery (galleryItems: image URLs).
 */
public class PluginLink {

    private final String x0, y0, x1, y1;
    private final String type;
    private final String value;
    private final ArrayList<String> galleryItems = new ArrayList<String>();

    /**
     * Reads one link of the page list: {type, value, x0, y0, x1, y1, gallery:[url]}.
     */
    public PluginLink(JSONObject json) {
        x0 = json.optString("x0", "0");
        y0 = json.optString("y0", "0");
        x1 = json.optString("x1", "0");
        y1 = json.optString("y1", "0");
        type = json.optString("type", "");
        value = json.optString("value", "");
        JSONArray gallery = json.optJSONArray("gallery");
        if (gallery != null) {
            for (int i = 0; i < gallery.length(); i++)
                galleryItems.add(gallery.optString(i));
        }
    }

    public String getX0() {
        return x0;
    }

    public String getY0() {
        return y0;
    }

    public String getX1() {
        return x1;
    }

    public String getY1() {
        return y1;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<String> getGalleryItems() {
        return galleryItems;
    }
}
