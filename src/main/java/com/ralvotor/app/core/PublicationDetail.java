/*
 * Serializable holder for one publication's detail: cover, thumbnail, language, description,
 * author and title id, the raw JSON it came from, and five lists of OfferDetails (latest, popular,
 * sections, issues, bookmarks). The lists start as empty ArrayLists, so their getters return an
 * empty list rather than null until a setter replaces one; a setter given null makes its getter
 * return null. The lists are public fields as well as having accessors, so code may change them
 * directly, and setters keep the caller's list by reference.
 */
package com.ralvotor.app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class PublicationDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private JSONObject rawJson;
    private String coverUrl;
    private String language;
    private String thumbnail;
    /**
     * Each instance gets its own empty ArrayList for every list; none is shared between objects.
     */
    public ArrayList<OfferDetails> latestItems = new ArrayList<>();
    public ArrayList<OfferDetails> popularItems = new ArrayList<>();
    public ArrayList<OfferDetails> sections = new ArrayList<>();
    public ArrayList<OfferDetails> issues = new ArrayList<>();
    public ArrayList<OfferDetails> bookmarks = new ArrayList<>();
    private String description;
    private String authorName;
    private String titleId;

    public void setLatestItems(ArrayList<OfferDetails> latestItems) {
        this.latestItems = latestItems;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setPopularItems(ArrayList<OfferDetails> popularItems) {
        this.popularItems = popularItems;
    }

    public void setSubtitle(String subtitle) {

    }

    public void setYear(String year) {

    }

    public void setLanguage(String language) {
        this.language = language;
    }


    public void setSource(String source) {

    }

    public void setCategory(String category) {

    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }


    public void setUrl(String url) {

    }

    public void setEdition(String edition) {

    }

    public void setPrice(String price) {

    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setRating(String rating) {

    }

    public void setPublisher(String publisher) {

    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag(String tag) {

    }

    public void setIsbn(String isbn) {

    }

    public void setStatus(String status) {

    }

    /**
     * Null until setRawJson is called; no other method here fills it.
     */
    public JSONObject getRawJson() {
        return rawJson;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public ArrayList<OfferDetails> getIssues() {
        return issues;
    }

    public void setIssues(ArrayList<OfferDetails> issues) {
        // Replaces the list object, so references obtained earlier from getIssues keep pointing at
        // the old list.
        this.issues = issues;
    }

    public ArrayList<OfferDetails> getSections() {
        return sections;
    }

    public void setSections(ArrayList<OfferDetails> sections) {
        this.sections = sections;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public ArrayList<OfferDetails> getBookmarks() {
        // Returns the live list: adding to it changes this object's bookmarks.
        return bookmarks;
    }

    public void setBookmarks(ArrayList<OfferDetails> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public ArrayList<OfferDetails> getLatestItems() {
        return latestItems;
    }

    public String getTitleId() {
        return titleId;
    }

    public ArrayList<OfferDetails> getPopularItems() {
        return popularItems;
    }

    public String getLanguage() {
        return language;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
