package com.android.viewerlib.serviceManager;

import com.android.viewerlib.network.ApiClient;
import com.android.viewerlib.pages.Page;
import com.android.viewerlib.utility.LibraryManager;
import com.android.viewerlib.utility.Logger;
import com.android.viewerlib.utility.Volume;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads volumes' pages, one volume after another on a background thread, from the page URLs
 * of the backend's page list (with the session's headers, see ApiClient) into the volume's folder.
 */
public class DownloadManager {

    private static final String TAG = "com.android.viewerlib.serviceManager.DownloadManager";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Raised by cancelAll; a download started under an older value stops before its next page.
     */
    private static volatile int generation = 0;

    public DownloadManager() {
    }

    /**
     * Queues the download of every missing page of the volume. A volume already waiting or being
     * downloaded is not queued twice.
     */
    public void download(Volume volume) {
        final String volumeId = volume.getVolumeId();
        if (!pending.add(volumeId))
            return;
        final int started = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAll(volumeId, started);
                } finally {
                    synchronized (pending) {
                        if (started == generation)
                            pending.remove(volumeId);
                    }
                }
            }
        });
    }

    /**
     * Whether the volume is waiting for, or in, a download.
     */
    public boolean isDownloading(String volumeId) {
        return pending.contains(volumeId);
    }

    /**
     * Blocking: the page's file, downloaded first when missing. Null when it cannot be had. One
     * page at a time, so the reader and a volume's download never write the same file at once.
     */
    public File downloadPage(Volume volume, Page page) {
        synchronized (DownloadManager.class) {
            File file = LibraryManager.getPageFile(volume, page);
            if (file.exists())
                return file;
            if (page.getUrl() == null || !ApiClient.download(page.getUrl(), file))
                return null;
            LibraryManager.updateDownloadedPages(volume);
            return file;
        }
    }

    /**
     * Stops every download after its current page.
     */
    public void cancelAll() {
        synchronized (pending) {
            generation++;
            pending.clear();
        }
    }

    /**
     * Stops every download and empties the download queue.
     */
    public void clearDownloads() {
        cancelAll();
        LibraryManager.clearQueue();
    }

    private void downloadAll(String volumeId, int started) {
        Volume volume = LibraryManager.getVolume(volumeId);
        if (volume == null || started != generation)
            return;
        if (volume.getTitle() == null)
            LibraryManager.loadDetails(volume);
        ArrayList<Page> pages = LibraryManager.loadPages(volume);
        if (pages == null) {
            Logger.error(TAG, "no page list for volume " + volumeId);
            return;
        }
        for (Page page : pages) {
            // stop when cancelled, or when the volume was removed from the library
            if (started != generation || LibraryManager.getVolume(volumeId) == null)
                return;
            if (downloadPage(volume, page) == null)
                Logger.error(TAG, "page " + page.getPageNum() + " of volume " + volumeId + " not downloaded");
        }
        LibraryManager.downloadFinished(volume);
    }
}
