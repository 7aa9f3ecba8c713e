/*
 * Groups one titled home-screen section with its id and slug and the ArticleItem list shown in it;
 * setItems keeps the caller's list itself, so later changes to that list show through getItems.
 */
package com.ralvotor.app.core;

import java.util.ArrayList;

public class HomeSection {
    private ArrayList<ArticleItem> items;
    private String title,id,slug;

    public ArrayList<ArticleItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public void setItems(ArrayList<ArticleItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
