/*
 * Keeps the reader's library in two places that must agree: a SQLite table of volume records and
 * the in-memory list held by Volume, with one folder of downloaded page files per volume. init
 * must run before the methods that touch the database or files, because they use the helper and
 * context it sets. reloadVolumes replaces the whole list from the table. save writes one row and
 * then swaps that volume into the list, so the list follows each change. Backend replies fill in
 * details and page lists, and the page list is also cached as JSON in the volume's folder for
 * offline use.
 */
package com.android.viewerlib.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.helpers.UrlConfig;
import com.android.viewerlib.network.ApiClient;
import com.android.viewerlib.pages.Page;
import com.android.viewerlib.serviceManager.DownloadManager;
import com.android.viewerlib.storage.PathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The reader's library: the volumes it knows (a table of a small SQLite database, mirrored in
 * Volume's list), their downloaded pages (files under PathUtils' storage folder, one folder per
 * volume) and their last reads.
 *
 * Volume details come from GET {base}v2/content/volumedetail/volume_id/{id}/object/full/ and the
 * page list from GET {base}v1/viewer/getpages/vol_id/{id}, which answers
 * {status, data:{pages:[{page_num, page_key, url, links:[...]}]}}; {base} is UrlConfig.getBaseUrl.
 */
public class LibraryManager {

    private static final String TAG = "com.android.viewerlib.utility.LibraryManager";
    private static final String TABLE = "volumes";
    private static final String PAGES_FILE = "pages.json";
    private static final String PAGE_FILE_PREFIX = "page_";
    /**
     * Set once by init, to the application context when there is one, so the static field does not
     * hold an activity.
     */
    private static Context appContext;
    /**
     * Null until init. init uses it as its already-done flag, and every database call goes through
     * it, so init must come first.
     */
    private static LibraryDb db;
    /**
     * Only setAutoDownload and isAutoDownload use it; dispatchVolumeToDb takes its own flag
     * instead.
     */
    private static boolean autoDownload = false;

    /**
     * Opens viewer_library.db at schema version 1; onCreate runs only when that database does not
     * exist yet.
     */
    private static class LibraryDb extends SQLiteOpenHelper {
        LibraryDb(Context context) {
            super(context, "viewer_library.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // volume_id is the primary key, which lets save replace a whole row by id. Dates are
            // epoch milliseconds and queued is stored as 0 or 1.
            db.execSQL("CREATE TABLE " + TABLE + " (volume_id TEXT PRIMARY KEY, title_id TEXT, title TEXT,"
                    + " volume_name TEXT, category TEXT, format TEXT, cover_url TEXT, thumbnail_url TEXT,"
                    + " price TEXT, language TEXT, tags TEXT, total_pages INTEGER, downloaded_pages INTEGER,"
                    + " last_page INTEGER, last_read INTEGER, added_on INTEGER, queued INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Opens the library and loads its volumes. Later calls do nothing.
     */
    public static synchronized void init(Context context) {
        // Because the method is synchronized, two first calls cannot open two helpers.
        if (db != null)
            return;
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        db = new LibraryDb(appContext);
        // Fills Volume's list, so getVolume and openVolume see the stored volumes.
        reloadVolumes();
    }

    /**
     * Reloads the volumes and starts the download of every queued one.
     */
    public static void reset() {
        reloadVolumes();
        // One DownloadManager is used for all the queued volumes in this pass.
        DownloadManager downloads = new DownloadManager();
        for (Volume volume : Volume.getVolumes()) {
            // Only the queued flag decides. A volume stays queued until downloadFinished finds all
            // its pages on disk.
            if (volume.queued)
                downloads.download(volume);
        }
    }

    /**
     * Stops the running downloads (queued volumes stay queued for the next reset) and reloads
     * the volumes.
     */
    public static void refresh() {
        new DownloadManager().cancelAll();
        reloadVolumes();
    }

    /**
     * Removes the volumes (files and records) not read, or when never read not added, within
     * ViewerSettings' retention days.
     */
    public static void purgeExpiredVolumes() {
        // retentionDays is turned into milliseconds, and 24L makes the product a long. For
        // example, 30 days gives 2,592,000,000 ms, which is beyond int range.
        long cutoff = System.currentTimeMillis() - ViewerSettings.getInstance().retentionDays * 24L * 60 * 60 * 1000;
        ArrayList<String> expired = new ArrayList<String>();
        for (Volume volume : Volume.getVolumes()) {
            // A read date takes precedence over the added time, so a volume added long ago but
            // read yesterday is kept.
            long lastUse = volume.lastReadDate != null ? volume.lastReadDate.getTime() : volume.addedOn;
            if (lastUse < cutoff)
                expired.add(volume.volumeId);
        }
        // saveVolumeList removes the listed ids; an empty list only reloads.
        saveVolumeList(expired);
    }

    public static synchronized void reloadVolumes() {
        ArrayList<Volume> loaded = new ArrayList<Volume>();
        // All rows, oldest added_on first.
        Cursor cursor = db.getReadableDatabase().query(TABLE, null, null, null, null, null, "added_on");
        try {
            while (cursor.moveToNext())
                loaded.add(fromCursor(cursor));
        } finally {
            // Closed in finally, so a row that fails to convert does not leave the cursor open.
            cursor.close();
        }
        // The new list is built before the lock is taken, so readers of Volume.volumes never see
        // it half filled.
        synchronized (Volume.volumes) {
            Volume.volumes.clear();
            Volume.volumes.addAll(loaded);
        }
    }

    /**
     * Removes the given volumes from the library: their records, their downloaded files and so
     * their last reads. A download under way stops after its current page.
     */
    public static synchronized void saveVolumeList(ArrayList<String> volumeIds) {
        // An id that is not in the library deletes no row, but its folder is still removed if it
        // exists.
        for (String volumeId : volumeIds) {
            db.getWritableDatabase().delete(TABLE, "volume_id = ?", new String[]{volumeId});
            AppUtils.deleteRecursively(PathUtils.getVolumeDir(appContext, volumeId));
        }
        // One reload after all deletions brings Volume's list in line with the table.
        reloadVolumes();
    }

    /**
     * Records a volume in the library and queues its download: at once when autoDownload is
     * true, else at the next reset. The encrypted flag and the description are not kept.
     */
    public static void dispatchVolumeToDb(String volumeId, String category, boolean encrypted, String volumeName,
                                          String coverUrl, boolean autoDownload, String titleId, String titleName,
                                          String description, String price) {
        Volume volume;
        synchronized (LibraryManager.class) {
            // openVolume creates and stores the volume when it is new, with addedOn set to now, so
            // the lines below always update an existing record.
            volume = openVolume(volumeId);
            // A null argument leaves the stored value as it is, so a later call with fewer details
            // does not erase earlier ones.
            if (category != null) volume.category = category;
            if (volumeName != null) volume.volumeName = volumeName;
            if (coverUrl != null) volume.coverUrl = coverUrl;
            if (titleId != null) volume.titleId = titleId;
            if (titleName != null) volume.title = titleName;
            if (price != null) volume.price = price;
            // The volume is queued even when the download starts at once, so reset picks it up
            // again if it is not finished.
            volume.queued = true;
            save(volume);
        }
        // The download is started after the class lock is released.
        if (autoDownload)
            new DownloadManager().download(volume);
    }

    /**
     * Records a volume and starts downloading it; the arguments are those of dispatchVolumeToDb.
     */
    public static void downloadVolume(String volumeId, String category, boolean encrypted, String volumeName,
                                      String coverUrl, boolean autoDownload, String titleId, String titleName,
                                      String description, String price) {
        // Passes true for autoDownload whatever the caller gave, so the download starts at once.
        dispatchVolumeToDb(volumeId, category, encrypted, volumeName, coverUrl, true, titleId, titleName,
                description, price);
    }

    /**
     * Whether the reader downloads all pages of the volume it opens (true) or each page as it is
     * shown (false).
     */
    public static void setAutoDownload(Boolean download) {
        // The Boolean is unboxed, so a null argument throws NullPointerException.
        autoDownload = download;
    }

    public static boolean isAutoDownload() {
        return autoDownload;
    }

    public static Volume getVolume(String volumeId) {
        // Searches a copy of the list, so no lock is needed. An id that has not been loaded gives
        // null.
        for (Volume volume : Volume.getVolumes()) {
            if (volume.volumeId.equals(volumeId))
                return volume;
        }
        return null;
    }

    /**
     * The library's volume with this id, recorded first if it is new.
     */
    public static synchronized Volume openVolume(String volumeId) {
        // Synchronized, so two callers asking for the same new id cannot both create it.
        Volume volume = getVolume(volumeId);
        if (volume == null) {
            volume = new Volume(volumeId);
            volume.addedOn = System.currentTimeMillis();
            save(volume);
        }
        return volume;
    }

    /**
     * Fills the volume's details from the backend. Returns false when they cannot be had.
     */
    public static boolean loadDetails(Volume volume) {
        String reply = ApiClient.get(UrlConfig.getBaseUrl(appContext) + "v2/content/volumedetail/volume_id/"
                + volume.volumeId + "/object/full/");
        // With no reply, the volume keeps all its old fields.
        if (reply == null)
            return false;
        try {
            JSONObject json = new JSONObject(reply);
            // A missing status counts as false.
            if (!json.optBoolean("status"))
                return false;
            JSONObject data = json.getJSONObject("data");
            // Fields are set under the class lock, so they do not mix with a concurrent save of
            // the same object.
            synchronized (LibraryManager.class) {
                // text keeps the old value when the key is missing, null or empty, so a sparse
                // reply does not blank fields.
                volume.titleId = text(data, "t_id", volume.titleId);
                volume.title = text(data, "t_name", volume.title);
                volume.volumeName = text(data, "v_name", volume.volumeName);
                volume.category = text(data, "type", volume.category);
                // Unlike the other fields, format falls back to pdf rather than to its old value.
                volume.format = text(data, "v_content_type", "pdf");
                volume.price = text(data, "price", volume.price);
                volume.language = text(data, "language", volume.language);
                JSONObject cover = data.optJSONObject("coverimage");
                if (cover != null) {
                    volume.coverUrl = text(cover, "600", volume.coverUrl);
                    volume.thumbnailUrl = text(cover, "300", volume.thumbnailUrl);
                }
                // A thumbpath in data overrides the 300 size from the cover. With no cover URL at
                // all, the thumbnail serves as the cover.
                volume.thumbnailUrl = text(data, "thumbpath", volume.thumbnailUrl);
                if (volume.coverUrl == null)
                    volume.coverUrl = volume.thumbnailUrl;
                JSONObject tags = data.optJSONObject("tags");
                // Tags come from tags.content when tags is an object, or else from a plain tags
                // array. They are stored as JSON text, or as [] when there are none.
                JSONArray tagList = tags != null ? tags.optJSONArray("content") : data.optJSONArray("tags");
                volume.tags = tagList != null ? tagList.toString() : "[]";
                save(volume);
            }
            return true;
        } catch (JSONException e) {
            // Only parsing the reply or reading its data object can throw here, so no field has
            // changed by this point.
            Logger.error(TAG, "volume detail: " + e.getMessage());
            return false;
        }
    }

    /**
     * The volume's pages from the backend, kept in the volume's folder; the kept list when the
     * backend cannot be reached. Null when neither is there.
     */
    public static ArrayList<Page> loadPages(Volume volume) {
        // The cached page list is kept as pages.json inside the volume's folder.
        File pagesFile = new File(PathUtils.getVolumeDir(appContext, volume.volumeId), PAGES_FILE);
        String data = null;
        String reply = ApiClient.get(UrlConfig.getBaseUrl(appContext) + "v1/viewer/getpages/vol_id/" + volume.volumeId);
        try {
            if (reply != null) {
                JSONObject json = new JSONObject(reply);
                if (json.optBoolean("status")) {
                    data = json.getJSONObject("data").toString();
                    // A good reply overwrites the cache, so a later offline call reads the latest
                    // list. writeText creates the volume folder.
                    writeText(pagesFile, data);
                }
            }
            // The cache is read only when the reply was absent or its status was false.
            if (data == null && pagesFile.exists())
                data = readText(pagesFile);
            if (data == null)
                return null;
            // The cache holds the data object as it came, so fresh and cached data have the same
            // {pages:[...]} shape.
            JSONArray pageArray = new JSONObject(data).getJSONArray("pages");
            ArrayList<Page> pages = new ArrayList<Page>();
            for (int i = 0; i < pageArray.length(); i++)
                pages.add(new Page(pageArray.getJSONObject(i)));
            synchronized (LibraryManager.class) {
                // totalPages follows the list size: 24 entries give 24. downloadFinished later
                // compares that number with the page files on disk.
                volume.totalPages = pages.size();
                // Saved only while the volume is still in the library, so loading the pages of a
                // removed volume does not bring its record back.
                if (getVolume(volume.volumeId) != null)
                    save(volume);
            }
            return pages;
        } catch (JSONException | IOException e) {
            // JSON errors in either source and file errors on write or read all give null.
            Logger.error(TAG, "page list: " + e.getMessage());
            return null;
        }
    }

    /**
     * Where the page's file is, or will be once downloaded.
     */
    public static File getPageFile(Volume volume, Page page) {
        // Files are named page_ plus the page number, for example page_7. countPageFiles counts on
        // this prefix.
        return new File(PathUtils.getVolumeDir(appContext, volume.volumeId), PAGE_FILE_PREFIX + page.getPageNum());
    }

    /**
     * Counts the volume's downloaded page files and stores the count (unless the volume has left
     * the library meanwhile).
     */
    public static synchronized void updateDownloadedPages(Volume volume) {
        // A volume removed meanwhile is not saved, because saving would re-insert its row.
        if (getVolume(volume.volumeId) == null)
            return;
        volume.downloadedPages = countPageFiles(volume);
        save(volume);
    }

    /**
     * Takes the volume off the queue once all its pages are downloaded.
     */
    public static synchronized void downloadFinished(Volume volume) {
        if (getVolume(volume.volumeId) == null)
            return;
        volume.downloadedPages = countPageFiles(volume);
        // Both checks are needed. With totalPages 0 (no page list loaded yet) the volume stays
        // queued; with 24 total and 24 files it leaves the queue.
        if (volume.totalPages > 0 && volume.downloadedPages >= volume.totalPages)
            volume.queued = false;
        save(volume);
    }

    /**
     * Records that the page is being read now.
     */
    public static synchronized void recordRead(Volume volume, int page) {
        volume.lastPage = page;
        // purgeExpiredVolumes measures age from this date, so reading a volume postpones its
        // removal.
        volume.lastReadDate = new Date();
        save(volume);
    }

    /**
     * Empties the download queue.
     */
    public static synchronized void clearQueue() {
        ContentValues values = new ContentValues();
        values.put("queued", 0);
        // One UPDATE clears every row. The reload then builds new Volume objects, so instances
        // held from before still show queued.
        db.getWritableDatabase().update(TABLE, values, null, null);
        reloadVolumes();
    }

    /**
     * Only Volume.clear calls this here. The record stays, with downloadedPages set to 0 while
     * totalPages and the read position are kept.
     */
    static synchronized void clearDownloadedFiles(Volume volume) {
        AppUtils.deleteRecursively(PathUtils.getVolumeDir(appContext, volume.volumeId));
        volume.downloadedPages = 0;
        save(volume);
    }

    private static int countPageFiles(Volume volume) {
        // list() gives null when the folder does not exist, which counts as zero.
        String[] names = PathUtils.getVolumeDir(appContext, volume.volumeId).list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                // Files ending in .part are not counted as downloaded pages.
                if (name.startsWith(PAGE_FILE_PREFIX) && !name.endsWith(".part"))
                    count++;
            }
        }
        return count;
    }

    /**
     * Writes the volume's record and puts it in Volume's list in place of the old one.
     */
    private static void save(Volume volume) {
        ContentValues values = new ContentValues();
        // Every column is written, so the row always matches the whole object.
        values.put("volume_id", volume.volumeId);
        values.put("title_id", volume.titleId);
        values.put("title", volume.title);
        values.put("volume_name", volume.volumeName);
        values.put("category", volume.category);
        values.put("format", volume.format);
        values.put("cover_url", volume.coverUrl);
        values.put("thumbnail_url", volume.thumbnailUrl);
        values.put("price", volume.price);
        values.put("language", volume.language);
        values.put("tags", volume.tags);
        values.put("total_pages", volume.totalPages);
        values.put("downloaded_pages", volume.downloadedPages);
        values.put("last_page", volume.lastPage);
        // A null read date is stored as SQL NULL, which fromCursor turns back into null.
        values.put("last_read", volume.lastReadDate != null ? volume.lastReadDate.getTime() : null);
        values.put("added_on", volume.addedOn);
        values.put("queued", volume.queued ? 1 : 0);
        // CONFLICT_REPLACE makes this an insert-or-overwrite keyed on volume_id.
        db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        synchronized (Volume.volumes) {
            // Replacing in place keeps the list order, and a new volume goes to the end, which
            // matches added_on order for a newly created one.
            for (int i = 0; i < Volume.volumes.size(); i++) {
                if (Volume.volumes.get(i).volumeId.equals(volume.volumeId)) {
                    Volume.volumes.set(i, volume);
                    return;
                }
            }
            Volume.volumes.add(volume);
        }
    }

    private static Volume fromCursor(Cursor cursor) {
        // Columns are looked up by name, so their order in the table does not matter; a missing
        // column throws.
        Volume volume = new Volume(cursor.getString(cursor.getColumnIndexOrThrow("volume_id")));
        volume.titleId = cursor.getString(cursor.getColumnIndexOrThrow("title_id"));
        volume.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        volume.volumeName = cursor.getString(cursor.getColumnIndexOrThrow("volume_name"));
        volume.category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        volume.format = cursor.getString(cursor.getColumnIndexOrThrow("format"));
        volume.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover_url"));
        volume.thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url"));
        volume.price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
        volume.language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
        volume.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
        volume.totalPages = cursor.getInt(cursor.getColumnIndexOrThrow("total_pages"));
        volume.downloadedPages = cursor.getInt(cursor.getColumnIndexOrThrow("downloaded_pages"));
        volume.lastPage = cursor.getInt(cursor.getColumnIndexOrThrow("last_page"));
        int lastRead = cursor.getColumnIndexOrThrow("last_read");
        volume.lastReadDate = cursor.isNull(lastRead) ? null : new Date(cursor.getLong(lastRead));
        volume.addedOn = cursor.getLong(cursor.getColumnIndexOrThrow("added_on"));
        // Any value other than 1 reads as not queued.
        volume.queued = cursor.getInt(cursor.getColumnIndexOrThrow("queued")) == 1;
        return volume;
    }

    private static String text(JSONObject json, String key, String fallback) {
        // Returns fallback for a missing key, JSON null or an empty string. A number comes back as
        // its text, so price 49 gives "49".
        if (json.isNull(key))
            return fallback;
        String value = json.optString(key, "");
        return value.isEmpty() ? fallback : value;
    }

    private static void writeText(File file, String text) throws IOException {
        // Creates the volume folder on the first write.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        // The buffer is sized from the file length. Reading stops early at end of stream, and only
        // the bytes read are decoded.
        byte[] bytes = new byte[(int) file.length()];
        int read = 0;
        while (read < bytes.length) {
            int n = in.read(bytes, read, bytes.length - read);
            if (n < 0)
                break;
            read += n;
        }
        in.close();
        return new String(bytes, 0, read, "UTF-8");
    }
}
