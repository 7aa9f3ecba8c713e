package com.android.viewerlib.activity;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.viewerlib.plugin.LinkOverlayView;
import com.android.viewerlib.plugin.PluginHandler;

/**
 * Stand-in for the PDF reader (see ReaderActivity): pages are shown as the images the backend
 * gives, with the page's plugin links drawn over them and answered on tap. The viewer_type extra
 * ("SD" when MuPDF cannot be loaded) changes nothing here, since no PDF is rendered.
 */
public class PdfViewerActivity extends ReaderActivity {

    private LinkOverlayView overlay;

    @Override
    protected String getViewerType() {
        return "pdf";
    }

    @Override
    protected void onPageShown(int pageNum) {
        if (overlay != null)
            pageFrame.removeView(overlay);
        overlay = new LinkOverlayView(this, pageNum);
        pageFrame.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onPageTapped(float x, float y) {
        PluginHandler.handlePdfClick(this, getCurrentPage(), x, y);
    }
}
