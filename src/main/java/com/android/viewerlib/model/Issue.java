package com.android.viewerlib.model;

import java.io.Serializable;

/**
 * The document the reader has open, as the app receives it with ACTION_DOCUMENT_ACTION_TAKEN:
 * its title id, price, language, type (newspaper, magazine, ...) and tags (a JSON array text of
 * {key, name} objects).
 */
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String id;
    private final String price;
    private final String language;
    private final String type;
    private final String tags;

    public Issue(String id, String price, String language, String type, String tags) {
        this.id = id;
        this.price = price;
        this.language = language;
        this.type = type;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getLanguage() {
        return language;
    }

    public String getType() {
        return type;
    }

    public String getTags() {
        return tags;
    }
}
