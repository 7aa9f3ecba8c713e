/*
 * Initialises the library, keeps only the volumes that have a last-read date, and sorts them
 * newest first by comparing the dates in reverse.
 */
package com.android.viewerlib.lastreads;

import android.content.Context;

import com.android.viewerlib.utility.LibraryManager;
import com.android.viewerlib.utility.Volume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The volumes of the library that have been read, the most recently read first.
 */
public class LastReadsLoader {

    private final Context context;

    public LastReadsLoader(Context context) {
        this.context = context;
    }

    public ArrayList<Volume> load() {
        // Runs on every call, before the volume list is read.
        LibraryManager.init(context);
        ArrayList<Volume> lastReads = new ArrayList<Volume>();
        for (Volume volume : Volume.getVolumes()) {
            if (volume.getLastReadDate() != null)
                lastReads.add(volume);
        }
        Collections.sort(lastReads, new Comparator<Volume>() {
            @Override
            public int compare(Volume a, Volume b) {
                // The swapped arguments (b before a) give descending order. The filter above
                // ensures neither date is null here.
                return b.getLastReadDate().compareTo(a.getLastReadDate());
            }
        });
        return lastReads;
    }
}
