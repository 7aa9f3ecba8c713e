/*
 * Serializable record of one archive item: image URL, name, description, id and an int position,
 * held through plain getters and setters. Its serialVersionUID is pinned to 1, so Java
 * serialization does not derive a new one when the fields change.
 */
package com.ralvotor.app.core;

import java.io.Serializable;
import java.util.ArrayList;

public class ArchiveEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imageUrl,name,description,id;
    /**
     * Defaults to 0 until setPosition is called.
     */
    private int position;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEntries(ArrayList<OfferDetails> entries) {
    }
}
