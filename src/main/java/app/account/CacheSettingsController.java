/*
 * Measures two cache directories off the main thread, reports their sizes to the settings screen,
 * and reads and writes two boolean flags in the "dvPref" preference store. loadCacheSizes passes
 * this controller, as a TaskCallback, to a new BackgroundLoadTask. The onWork callback fills both
 * size fields and onResult passes them to SettingsActivity.updateUsage. The two fields are shared
 * between those callbacks, so onResult reports whatever onWork last stored.
 */
package app.account;

import android.content.Context;

import app.background.BackgroundLoadTask;
import app.background.TaskCallback;
import com.ralvotor.app.activity.SettingsActivity;
import com.ralvotor.app.utility.PreferenceStore;

import java.io.File;

public class CacheSettingsController implements TaskCallback {
    private final Context context;
    private SettingsActivity settingsActivity;
    /**
     * Kilobytes, from integer division in computeInternalCacheSize.
     */
    long internalCacheSize;
    /**
     * Bytes; stays 0 when the configured path can't be read.
     */
    long externalCacheSize;

    public CacheSettingsController(SettingsActivity activity) {
        this.context = activity;
        settingsActivity = activity;
    }

    private long computeExternalCacheSize() {
        long size = 0;
        try {
            // The directory path comes from AnalyticsTracker.readViewerSetting; any exception from
            // that call or from the walk leaves the size at 0.
            File baseDir = new File(AnalyticsTracker.readViewerSetting(context));
            size = computeDirSize(baseDir);
        } catch (Exception e) {
        }
        return size;
    }

    private long computeInternalCacheSize() {
        File baseDir = settingsActivity.getCacheDir();
        // Integer division: 1536 bytes gives 1, and anything under 1024 bytes gives 0.
        long size = computeDirSize(baseDir) / 1024;
        return size;
    }


    private long computeDirSize(File baseDir) {
        long size = 0;
        // listFiles returns null for a path that isn't a directory or can't be read, which counts
        // as 0. Subdirectories recurse, so the total is the length of every file beneath baseDir.
        if (baseDir.listFiles() != null) {
            for (final File f : baseDir.listFiles()) {
                size += f.isFile() ? f.length() : computeDirSize(f);
            }
        }
        return size;
    }

    @Override
    public void onWork() {
        externalCacheSize = computeExternalCacheSize();
        internalCacheSize = computeInternalCacheSize();
    }

    @Override
    public void onResult(Boolean success) {
        settingsActivity.updateUsage(internalCacheSize, externalCacheSize);
    }

    /**
     * Each accessor opens the "dvPref" store afresh. This one reads donKey, while getDvFlag reads
     * dvKey.
     */
    public boolean isDvEnabled() {
        PreferenceStore store = new PreferenceStore(
                context, "dvPref");
        return store.getBoolean(PreferenceStore.donKey);
    }

    public Boolean getDvFlag() {
        PreferenceStore store = new PreferenceStore(
                context, "dvPref");
        return store.getBoolean(PreferenceStore.dvKey);
    }

    public void setDvEnabled(boolean donEnabled) {
        PreferenceStore store = new PreferenceStore(
                context, "dvPref");
        store.putBoolean(PreferenceStore.donKey, donEnabled);
    }

    public void setDvFlag(boolean dvFlag) {
        PreferenceStore store = new PreferenceStore(
                context, "dvPref");
        store.putBoolean(PreferenceStore.dvKey, dvFlag);
    }

    public void loadCacheSizes() {
        new BackgroundLoadTask(this);
    }
}
