package com.android.viewerlib;

/**
 * The reader library's drawables that are decoded as bitmaps (raster images).
 */
public class DrawableIds {
    public static final int play = R.drawable.viewer_play;
    public static final int ic_speaker_icon = R.drawable.viewer_speaker;
    public static final int gallery_icon = R.drawable.viewer_gallery;
}
