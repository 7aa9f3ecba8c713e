package com.android.viewerlib.utility;

import com.android.viewerlib.model.Issue;

import java.util.ArrayList;
import java.util.Date;

/**
 * A volume (one issue) in the reader's library: what it is, how many of its pages are downloaded,
 * and when and where it was last read. LibraryManager keeps the list and stores it.
 */
public class Volume {

    /**
     * The library's volumes, as LibraryManager last loaded them.
     */
    static final ArrayList<Volume> volumes = new ArrayList<Volume>();

    String volumeId;
    String titleId;
    String title;
    String volumeName;
    /**
     * "" and "pdf" until the volume's details are known.
     */
    String category = "";
    String format = "pdf";
    String coverUrl;
    String thumbnailUrl;
    String price;
    String language;
    String tags;
    int totalPages;
    int downloadedPages;
    int lastPage;
    Date lastReadDate;
    long addedOn;
    boolean queued;

    Volume(String volumeId) {
        this.volumeId = volumeId;
    }

    /**
     * A copy of the library's volume list.
     */
    public static ArrayList<Volume> getVolumes() {
        synchronized (volumes) {
            return new ArrayList<Volume>(volumes);
        }
    }

    /**
     * Deletes the volume's downloaded files. It stays in the library (and in last reads) with no
     * page downloaded.
     */
    public void clear() {
        LibraryManager.clearDownloadedFiles(this);
    }

    /**
     * The document as the app records interests in it.
     */
    public Issue toIssue() {
        return new Issue(titleId, price, language, category, tags);
    }

    public String getVolumeId() {
        return volumeId;
    }

    public String getTitleId() {
        return titleId;
    }

    /**
     * The publication's name.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The issue's own name (usually its date).
     */
    public String getVolumeName() {
        return volumeName;
    }

    /**
     * newspaper, magazine, book, comic or journal.
     */
    public String getCategory() {
        return category;
    }

    /**
     * pdf or epub.
     */
    public String getFormat() {
        return format;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getDownloadedPages() {
        return downloadedPages;
    }

    /**
     * The page number last read, or 0 before any read.
     */
    public int getLastPage() {
        return lastPage;
    }

    /**
     * When the volume was last read, or null if it never was.
     */
    public Date getLastReadDate() {
        return lastReadDate;
    }

    /**
     * Whether its pages wait for download (see LibraryManager.reset).
     */
    public boolean isQueued() {
        return queued;
    }
}
