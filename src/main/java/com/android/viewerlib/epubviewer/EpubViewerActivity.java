package com.android.viewerlib.epubviewer;

import com.android.viewerlib.activity.ReaderActivity;

/**
 * Stand-in for the EPUB reader (see ReaderActivity): the volume's pages as the backend gives them.
 */
public class EpubViewerActivity extends ReaderActivity {

    @Override
    protected String getViewerType() {
        return "epub";
    }
}
