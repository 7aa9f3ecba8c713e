/*
 * Serializable holder for one book's display data: title, summary, author, ISBN, price, publish
 * date, and cover and thumbnail URLs, all kept as plain strings. Price and date are never parsed,
 * so any formatting in them comes back exactly as stored.
 */
package com.ralvotor.app.core;

import java.io.Serializable;

public class BookInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String summary;
    /**
     * Backs getPublishDate and setPublishDate: after setPublishDate(d), getPublishDate() returns
     * the same d, and no other member reads or writes this field.
     */
    private String issueDate;
    private String coverUrl;
    private String thumbnailUrl;
    /**
     * A string, so a value such as "9.99" is returned unchanged, never rounded or reformatted.
     */
    private String price;
    private String author;

    public void setFlag(Boolean flag) {

    }

    public void setNote(String note) {

    }

    public void setCount(int size) {

    }

    private String isbn;

    public String getIsbn() {
        return isbn;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPublishDate() {
        return issueDate;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPublishDate(String publishDate) {
        this.issueDate = publishDate;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLabel(String label) {

    }
}
