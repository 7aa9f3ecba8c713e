/*
 * Adapts a list of Clips for a grid. It inflates one cell layout per position and fills it with
 * the clip's thumbnail, loaded by Glide, and a text line whose source depends on the mode fixed at
 * construction.
 */
package com.android.viewerlib.clips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.viewerlib.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid cells of a clip list: the clip's image and its caption. In clipbook mode, where clips come
 * from several publications, the line shows the publication instead.
 */
public class ClipsAdapter extends BaseAdapter {

    private final Context context;
    private final Boolean clipbookMode;
    private ArrayList<Clips> clips;

    public ClipsAdapter(Context context, ArrayList<Clips> clips, Boolean clipbookMode) {
        this.context = context;
        this.clips = clips;
        this.clipbookMode = clipbookMode;
    }

    /**
     * Swaps the list that getCount, getItem and getView read from.
     */
    public void updateClips(ArrayList<Clips> clips) {
        this.clips = clips;
    }

    @Override
    public int getCount() {
        return clips.size();
    }

    @Override
    public Object getItem(int position) {
        return clips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can name a different clip after updateClips.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when given, and inflation happens only otherwise; the view
        // lookups below run either way.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.viewer_clip_item, parent, false);
        Clips clip = clips.get(position);
        ImageView image = convertView.findViewById(R.id.viewer_clip_image);
        TextView caption = convertView.findViewById(R.id.viewer_clip_caption);
        // In clipbook mode the summary is shown; otherwise the caption is.
        caption.setText(clipbookMode ? clip.getSummary() : clip.getCaption());
        // Glide cancels any earlier load into a recycled image view, so a reused cell does not end
        // up showing the previous clip's picture.
        Glide.with(context).load(clip.getThumbnailUrl()).into(image);
        return convertView;
    }
}
