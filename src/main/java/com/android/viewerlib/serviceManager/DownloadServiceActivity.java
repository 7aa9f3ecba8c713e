/*
 * onResume starts a self-rescheduling Runnable on the main looper that rebuilds the list every
 * 1000 ms, and onPause removes it, so no refresh runs while the screen is hidden. showDownloads
 * fills two lists in step: shown holds the Volume objects and the adapter holds their display text
 * at the same positions, which the click listener relies on. Each row's state comes from
 * DownloadManager's pending set and the volume's page counts.
 */
package com.android.viewerlib.serviceManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.viewerlib.R;
import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.activity.BaseActivity;
import com.android.viewerlib.utility.Volume;

import java.util.ArrayList;

/**
 * The downloads manager: the library's volumes that have downloaded pages or wait for download,
 * with their progress (refreshed every second while shown). A tap opens the volume.
 */
public class DownloadServiceActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index-aligned with the adapter's rows. Both are cleared and refilled together in
     * showDownloads.
     */
    private final ArrayList<Volume> shown = new ArrayList<Volume>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            showDownloads();
            // Re-posts itself, so a single post starts a loop that only removeCallbacks stops.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_downloads);
        setActionBarTitle(getString(R.string.viewer_downloads_title));
        ListView list = findViewById(R.id.viewer_downloads_list);
        emptyView = findViewById(R.id.viewer_downloads_empty);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shown directly, which works because showDownloads adds to shown
                // and to the adapter in the same order.
                Volume volume = shown.get(position);
                ViewerSettings.getInstance().openVolume(DownloadServiceActivity.this, volume.getFormat(),
                        volume.getVolumeId(), false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives a first refresh straight after resuming and starts the one-second loop.
        handler.post(refreshTask);
    }

    @Override
    protected void onPause() {
        // Stops the loop before the activity is paused, so no refresh touches a hidden screen.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    private void showDownloads() {
        // A fresh instance is enough here, because the pending set that isDownloading reads is
        // static.
        DownloadManager downloads = new DownloadManager();
        shown.clear();
        adapter.clear();
        for (Volume volume : Volume.getVolumes()) {
            // Hides volumes that have no downloaded pages unless they are queued.
            if (volume.getDownloadedPages() == 0 && !volume.isQueued())
                continue;
            shown.add(volume);
            String name = volume.getTitle() != null ? volume.getTitle() : getString(R.string.viewer_volume, volume.getVolumeId());
            if (volume.getVolumeName() != null)
                name = name + " - " + volume.getVolumeName();
            String state;
            // The checks run in order: running beats done, and done beats queued. For example, 40
            // of 40 pages with nothing pending shows as done, while 12 of 40 still pending shows
            // as running.
            if (downloads.isDownloading(volume.getVolumeId()))
                state = getString(R.string.viewer_download_running, volume.getDownloadedPages(), volume.getTotalPages());
            else if (volume.getTotalPages() > 0 && volume.getDownloadedPages() >= volume.getTotalPages())
                state = getString(R.string.viewer_download_done, volume.getTotalPages());
            else if (volume.isQueued())
                state = getString(R.string.viewer_download_queued, volume.getDownloadedPages(), volume.getTotalPages());
            else
                state = getString(R.string.viewer_download_partial, volume.getDownloadedPages(), volume.getTotalPages());
            adapter.add(name + "\n" + state);
        }
        // The empty text shows only when no volume passed the filter.
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
