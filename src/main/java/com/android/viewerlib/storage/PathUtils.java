package com.android.viewerlib.storage;

import android.content.Context;

import com.android.viewerlib.ViewerSettings;

import java.io.File;

/**
 * Where the reader library keeps files.
 */
public class PathUtils {

    /**
     * The app's native library folder, ending with "/".
     */
    public static String getLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir + "/";
    }

    /**
     * The folder of downloaded volumes (one sub-folder per volume id), created if needed. With
     * the storage folder "external_storage" it lies in the app's external files folder, else (or
     * when no external storage is mounted) in its internal files folder, under the folder name
     * set in ViewerSettings (the fallback name when external storage is missing).
     */
    public static String getStorageDir(Context context) {
        String folder = ViewerSettings.getInstance().getStorageFolder();
        File base = "external_storage".equals(folder) ? context.getExternalFilesDir(null) : context.getFilesDir();
        if (base == null) {
            folder = ViewerSettings.getInstance().getStorageFolderFallback();
            base = context.getFilesDir();
        }
        File dir = new File(base, folder);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The folder of one volume.
     */
    public static File getVolumeDir(Context context, String volumeId) {
        return new File(getStorageDir(context), volumeId);
    }
}
