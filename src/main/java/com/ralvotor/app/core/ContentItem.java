/*
 * Plain holder for one content entry's display data: title, subtitle, description, author,
 * language, image URL, a timestamp and a rank. Each is set and read field by field, with no checks
 * or derived values.
 */
package com.ralvotor.app.core;

public class ContentItem {


    private String title;

    /**
     * Primitive fields, so timestamp and rank read as 0 until set, while every String reads as
     * null.
     */
    private long timestamp;
    private String description;
    private String author;

    private String subtitle;
    private String language;

    /**
     * rank is stored as given; this class does not use it for ordering.
     */
    private int rank;
    private String imageUrl;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLanguage() {
        return language;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }




    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }



    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


}
