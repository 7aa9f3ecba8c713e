package com.android.viewerlib.clips;

/**
 * A category a new clip can be filed under.
 */
public class ClipCategory {

    private final int id;
    private final String name;

    public ClipCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
