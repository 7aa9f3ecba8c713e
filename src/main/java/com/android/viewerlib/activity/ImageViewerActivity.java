package com.android.viewerlib.activity;

import com.android.viewerlib.plugin.PluginHandler;

/**
 * Stand-in for the reader of image-page volumes (see ReaderActivity); taps go to the page's
 * plugin links.
 */
public class ImageViewerActivity extends ReaderActivity {

    @Override
    protected String getViewerType() {
        return "image";
    }

    @Override
    protected void onPageTapped(float x, float y) {
        PluginHandler.handleImageClick(this, getCurrentPage(), x, y);
    }
}
