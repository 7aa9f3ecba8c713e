/*
 * Saves a remote image into a file in the app's cache folder and returns that file, or null on
 * failure. getShareImage uses the external cache folder when there is one and otherwise the
 * internal cache folder. It runs download on a new thread and blocks the caller until that thread
 * ends, then reads the outcome that download reported through a one-element array.
 */
package util.image;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image to a file in the app's cache folder, for sharing.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Fetches imageUrl into fileName on a worker thread and waits for it. Returns the file, or
     * null when the download failed.
     */
    public File getShareImage(final String imageUrl, String fileName) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        final File file = new File(dir, fileName);
        // The anonymous Runnable cannot assign a local, so it writes into this array. join makes
        // that write visible here before it is read.
        final boolean[] done = new boolean[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                done[0] = download(imageUrl, file);
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and restores the flag. done[0] may still be false
            // then, so null is returned while the worker can keep downloading.
            Thread.currentThread().interrupt();
        }
        return done[0] ? file : null;
    }

    private boolean download(String imageUrl, File file) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Any status other than 200 counts as failure before the file is opened, so an
            // existing file with that name is left as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            Log.d("ImageLoader", "share image download failed: " + e);
            // On an error the written file is removed, so a partial image is never returned.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
