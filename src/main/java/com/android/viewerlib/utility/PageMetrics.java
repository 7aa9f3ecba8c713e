package com.android.viewerlib.utility;

/**
 * Size and scroll offset of the page on screen, in pixels, as the open reader last drew it.
 * PluginHandler maps taps to page fractions with them.
 */
public class PageMetrics {
    public static float pageWidth;
    public static float pageHeight;
    public static float scrollX;
    public static float scrollY;
}
