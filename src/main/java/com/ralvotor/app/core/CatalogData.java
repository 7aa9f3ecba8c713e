/*
 * Serializable container for one catalog response or home-screen section: status, message and user
 * fields plus typed lists of digicases, publications, shelves, clips, tags, languages, genres,
 * publishers, libraries and titles. Besides its own getters and setters it offers a second set of
 * names that read and write the same fields, so both sets share state: setTitle writes status,
 * setItems writes titles, setStyle writes userName. Lists are stored and returned by reference,
 * never copied, so edits through a returned list change this object.
 */
package com.ralvotor.app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

// holds catalog data
public class CatalogData implements Serializable {
    /**
     * Fixed version id: serialized instances stay readable after compatible field changes.
     * userJson is transient, because JSONObject is not Serializable.
     */
    private static final long serialVersionUID = 1L;
    private String userId;
    private String message;
    private String status;
    /**
     * Serializing an instance writes every non-null list, so the elements of each must be
     * Serializable at that moment.
     */
    private ArrayList<ArchiveEntry> digicases;
    private ArrayList<PublicationDetail> publications;
    private ArrayList<KeyValuePair> shelves;
    private ArrayList<Clips> clips;
    private ArrayList<ArticleContent> tags;
    private ArrayList<Language> languages;
    private ArrayList<AccountInfo2> genres;
    private ArrayList<AccountInfo3> publishers;
    private ArrayList<GeoLocation> libraries;
    private ArrayList<OfferDetails> titles;
    /**
     * Also the view-all flag written by setShowAll; false until either setter runs.
     */
    private boolean loaded;
    private String userName;
    private transient JSONObject userJson;
    private String userType;

    public void setTags(ArrayList<ArticleContent> tags) {
        this.tags = tags;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public void setGenres(ArrayList<AccountInfo2> genres) {
        this.genres = genres;
    }

    public void setPublications(ArrayList<PublicationDetail> publications) {
        this.publications = publications;
    }

    public void setPublishers(ArrayList<AccountInfo3> publishers) {
        this.publishers = publishers;
    }

    public void setLibraries(ArrayList<GeoLocation> libraries) {
        this.libraries = libraries;
    }

    public void setTitles(ArrayList<OfferDetails> titles) {
        this.titles = titles;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setUserJson(JSONObject userJson) {
        this.userJson = userJson;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public ArrayList<ArchiveEntry> getDigicases() {
        return digicases;
    }

    public ArrayList<KeyValuePair> getShelves() {
        return shelves;
    }

    public ArrayList<Clips> getClips() {
        return clips;
    }

    public void setLanguageCode(String my_biz_id) {

    }

    public void setDeviceId(String deviceId) {

    }

    public ArrayList<ArticleContent> getTags() {
        return tags;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public ArrayList<AccountInfo2> getGenres() {
        return genres;
    }

    public ArrayList<PublicationDetail> getPublications() {
        return publications;
    }

    public ArrayList<AccountInfo3> getPublishers() {
        return publishers;
    }

    public ArrayList<GeoLocation> getLibraries() {
        return libraries;
    }

    public ArrayList<OfferDetails> getTitles() {
        return titles;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public JSONObject getUserJson() {
        return userJson;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDigicases(ArrayList<ArchiveEntry> digicases) {
        this.digicases = digicases;
    }

    public void setShelves(ArrayList<KeyValuePair> shelves) {
        this.shelves = shelves;
    }

    public void setClips(ArrayList<Clips> clips) {
        this.clips = clips;
    }

    // Names HomeActivity uses for the fields above: section code, view-all type and data, the
    // display name, the section id (the paging cursor), the title list, the style (kept where
    // "previous-issues-list" is compared), the description and the view-all flag.
    public String getSectionType() {
        // Same value as getUserId; there is no setSectionType, so it is set through setUserId.
        return userId;
    }

    /**
     * Shares userType with getUserType and setUserType: after setFilterType("all") both getters
     * return "all".
     */
    public String getFilterType() {
        return userType;
    }

    /**
     * Reads the transient field, so on an instance restored by Java serialization this returns
     * null even if setFilterData was called before writing.
     */
    public JSONObject getFilterData() {
        return userJson;
    }

    /**
     * Returns status: after setTitle("News"), getStatus() also returns "News".
     */
    public String getTitle() {
        return status;
    }

    /**
     * Returns userName, which setStyle also writes, so after setStyle(s) both getShelfDate and
     * getUserName return s.
     */
    public String getShelfDate() {
        return userName;
    }

    public void setTitle(String title) {
        this.status = title;
    }

    /**
     * Replaces the same list getTitles returns; the caller's list is kept, not copied.
     */
    public void setItems(ArrayList<OfferDetails> items) {
        this.titles = items;
    }

    public void setStyle(String style) {
        this.userName = style;
    }

    /**
     * Writes message, so getMessage returns the subtitle afterwards.
     */
    public void setSubtitle(String subtitle) {
        this.message = subtitle;
    }

    /**
     * Writes loaded, read back by isLoaded; there is no separate show-all getter.
     */
    public void setShowAll(boolean showAll) {
        this.loaded = showAll;
    }

    public void setFilterType(String filterType) {
        this.userType = filterType;
    }

    /**
     * Shares the transient field with setUserJson, so a later call to either overwrites the other.
     */
    public void setFilterData(JSONObject filterData) {
        this.userJson = filterData;
    }
}
