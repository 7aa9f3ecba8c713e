package com.android.viewerlib.pages;

import com.android.viewerlib.model.PluginLink;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a volume, from the page list the backend gives: {page_num, page_key, url, links}.
 * page_key names the page in clip requests; url is the page file to download.
 */
public class Page {

    private final int pageNum;
    private final String pageKey;
    private final String url;
    private final ArrayList<PluginLink> links = new ArrayList<PluginLink>();

    public Page(JSONObject json) {
        pageNum = json.optInt("page_num");
        pageKey = json.optString("page_key", null);
        url = json.optString("url", null);
        JSONArray linkArray = json.optJSONArray("links");
        if (linkArray != null) {
            for (int i = 0; i < linkArray.length(); i++) {
                JSONObject link = linkArray.optJSONObject(i);
                if (link != null)
                    links.add(new PluginLink(link));
            }
        }
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<PluginLink> getLinks() {
        return links;
    }
}
