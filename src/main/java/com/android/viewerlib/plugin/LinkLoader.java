package com.android.viewerlib.plugin;

import android.content.Context;

import com.android.viewerlib.model.PluginLink;
import com.android.viewerlib.pages.PageManager;
import com.android.viewerlib.utility.UnavailableException;

import java.util.ArrayList;

/**
 * The plugin links of a page of the open document, as its page list gave them.
 */
public class LinkLoader {

    /**
     * A new list (empty when the page has no links or is not in the open document).
     */
    public static ArrayList<PluginLink> loadLinks(Context context, int pageNo) {
        try {
            return new ArrayList<PluginLink>(PageManager.getPage(pageNo).getLinks());
        } catch (UnavailableException e) {
            return new ArrayList<PluginLink>();
        }
    }
}
