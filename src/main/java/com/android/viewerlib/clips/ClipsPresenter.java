/*
 * A worker thread fetches the URL with ApiClient.get, parse turns the reply into Clips objects,
 * and the result is posted to the main looper so the ClipListView is only touched on the main
 * thread. A null list is the one signal for showError, whether it comes from a failed request, a
 * false status or malformed JSON.
 */
package com.android.viewerlib.clips;

import android.os.Handler;
import android.os.Looper;

import com.android.viewerlib.network.ApiClient;
import com.android.viewerlib.utility.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a clip list ({status, data:{clips:[clip]}}) off the main thread and reports it to the
 * view on the main thread: showClips, or showError when the request or the reply fails.
 */
public class ClipsPresenter {

    private static final String TAG = "com.android.viewerlib.clips.ClipsPresenter";
    private final ClipListView view;
    /**
     * Bound to the main looper, so the view callbacks run on the UI thread even though loadClips
     * does its work on a new thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClipsPresenter(ClipListView view) {
        this.view = view;
    }

    public void loadClips(final String url, Boolean hasMore) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks on the network. ApiClient.get returns null on failure, and parse passes
                // that through as null.
                final ArrayList<Clips> clips = parse(ApiClient.get(url));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty clips array still gives an empty list, so showClips is called
                        // with no items rather than showError.
                        if (clips != null)
                            view.showClips(clips);
                        else
                            view.showError();
                    }
                });
            }
        }).start();
    }

    private ArrayList<Clips> parse(String reply) {
        if (reply == null)
            return null;
        try {
            JSONObject json = new JSONObject(reply);
            // A missing status reads as false, so such a reply counts as failed.
            if (!json.optBoolean("status"))
                return null;
            // getJSONObject and getJSONArray throw when data or clips is absent, which lands in
            // the catch below. A non-object element in the loop does the same, so one bad item
            // discards the whole list.
            JSONArray items = json.getJSONObject("data").getJSONArray("clips");
            ArrayList<Clips> clips = new ArrayList<Clips>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Clips clip = new Clips();
                // Each field falls back to null when absent. The keys map as follows: key to clip
                // id, created to date, title_name to summary and volume_name to subtitle.
                clip.setId(item.optString("id", null));
                clip.setClipId(item.optString("key", null));
                clip.setCaption(item.optString("caption", null));
                clip.setDate(item.optString("created", null));
                clip.setThumbnailUrl(item.optString("thumb_url", null));
                clip.setImageUrl(item.optString("original_url", null));
                clip.setSummary(item.optString("title_name", null));
                clip.setSubtitle(item.optString("volume_name", null));
                clips.add(clip);
            }
            return clips;
        } catch (JSONException e) {
            Logger.error(TAG, "clip list: " + e.getMessage());
            return null;
        }
    }
}
