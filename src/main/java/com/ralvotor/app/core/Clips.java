/*
 * Holds one clip record as plain strings, with no parsing or checking of numbers, dates or URLs.
 * Many setters and getters under other names share a single field, so a value written under one
 * name is read back under another and the last write wins. Instances can travel both by Java
 * serialization and as a Parcelable, whose strings are written and read in one fixed order that
 * differs from the field order.
 */
package com.ralvotor.app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Clips implements Serializable,Parcelable{
    /**
     * Fixed so that Java serialization matches instances by this value instead of by a hash
     * computed from the class shape, which would change with every field edit.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Read by both getId and getClipId.
     */
    private String id;
    /**
     * Shared by setTitle, setTitleName, getTitle and getPublicationName; e.g. setTitle("A")
     * followed by setTitleName("B") makes both getters return "B".
     */
    private String title;
    private String subtitle;
    /**
     * Written by setImageUrl and setOriginalUrl alike.
     */
    private String imageUrl;
    private String url;
    private String videoUrl;
    /**
     * shareUrl and embedCode have setters but no getter here, so their values leave the object
     * only through parceling or serialization.
     */
    private String shareUrl;
    private String embedCode;
    private String authorName;
    /**
     * Written by both setCategory and setCategoryId, so whichever runs last is kept.
     */
    private String category;
    /**
     * Written by both setDescription and setCaption.
     */
    private String description;
    private String duration;
    private String posterUrl;
    /**
     * Written by setCreatedDate and setCreated, and read by getClipDate, getDate and getCreatedAt,
     * which all return the same value.
     */
    private String createdDate;
    private String viewCount;
    private String location;
    private String language;
    private String format;
    private String fileSize;
    private String publishedDate;
    private String status;
    private String expiry;
    private String note;
    private String extra;
    /**
     * getLeft, getTop, getRight and getBottom return x0, y0, x1 and y1 as strings; any numeric use
     * needs parsing by the caller.
     */
    private String x0;
    private String y0;
    private String x1;
    private String y1;
    /**
     * Exposed as getImageId.
     */
    private String pageId;
    private String volumeId;
    /**
     * Exposed as getPublicationId.
     */
    private String titleId;
    private String titleType;
    private String key;
    private String deleted;
    private String isFeatured;
    private String featuredOn;
    private String pageNum;
    /**
     * Exposed as getVolume.
     */
    private String volumeName;
    private String thumbUrl;
    private String clipType;
    private String width;
    private String height;

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public void setId(String id) {
        this.id = id;
    }



    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setX0(String x0) {
        this.x0 = x0;
    }

    public void setY0(String y0) {
        this.y0 = y0;
    }

    public void setX1(String x1) {
        this.x1 = x1;
    }

    public void setY1(String y1) {
        this.y1 = y1;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    public void setFeaturedOn(String featuredOn) {
        this.featuredOn = featuredOn;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setClipType(String clipType) {
        this.clipType = clipType;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Alias that overwrites title, so it also changes what getTitle and getPublicationName return.
     */
    public void setTitleName(String titleName) {
        this.title = titleName;
    }

    /**
     * Alias of setImageUrl; both store into imageUrl.
     */
    public void setOriginalUrl(String originalUrl) {
        this.imageUrl = originalUrl;
    }

    /**
     * Alias of setDescription; both store into description.
     */
    public void setCaption(String caption) {
        this.description = caption;
    }

    /**
     * Alias of setCreatedDate; every date getter then returns this value.
     */
    public void setCreated(String created) {
        this.createdDate = created;
    }

    /**
     * Stores into the same field as setCategory.
     */
    public void setCategoryId(String categoryId) {
        this.category = categoryId;
    }

    /**
     * Same value as getId.
     */
    public String getClipId() {
        return id;
    }

    /**
     * Returns x0 as stored, with no conversion.
     */
    public String getLeft() {
        return x0;
    }

    public String getTop() {
        return y0;
    }

    public String getRight() {
        return x1;
    }

    public String getBottom() {
        return y1;
    }

    /**
     * Returns pageId.
     */
    public String getImageId() {
        return pageId;
    }

    /**
     * Returns titleId, not title.
     */
    public String getPublicationId() {
        return titleId;
    }

    /**
     * Returns title, so it always equals getTitle.
     */
    public String getPublicationName() {
        return title;
    }

    public String getTitleType() {
        return titleType;
    }

    public String getVolume() {
        return volumeName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * getClipDate, getDate and getCreatedAt return the same createdDate string.
     */
    public String getClipDate() {
        return createdDate;
    }

    public String getDate() {
        return createdDate;
    }

    public String getCreatedAt() {
        return createdDate;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: url comes before imageUrl and expiry before status,
        // unlike the field declarations. The Parcel constructor must read in exactly this order,
        // so a new field has to be added at the same position in both; null strings round-trip as
        // null.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(shareUrl);
        dest.writeString(embedCode);
        dest.writeString(authorName);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(duration);
        dest.writeString(posterUrl);
        dest.writeString(createdDate);
        dest.writeString(viewCount);
        dest.writeString(location);
        dest.writeString(language);
        dest.writeString(format);
        dest.writeString(fileSize);
        dest.writeString(publishedDate);
        dest.writeString(expiry);
        dest.writeString(status);
        dest.writeString(note);
        dest.writeString(extra);
        dest.writeString(x0);
        dest.writeString(y0);
        dest.writeString(x1);
        dest.writeString(y1);
        dest.writeString(pageId);
        dest.writeString(volumeId);
        dest.writeString(titleId);
        dest.writeString(titleType);
        dest.writeString(key);
        dest.writeString(deleted);
        dest.writeString(isFeatured);
        dest.writeString(featuredOn);
        dest.writeString(pageNum);
        dest.writeString(volumeName);
        dest.writeString(thumbUrl);
        dest.writeString(clipType);
        dest.writeString(width);
        dest.writeString(height);

    }

    /**
     * Reads the 42 strings back in the order writeToParcel wrote them; a single mismatch would
     * shift every later value into the wrong field.
     */
    private Clips(Parcel in){
        id=in.readString();
        title=in.readString();
        subtitle=in.readString();
        url=in.readString();
        imageUrl=in.readString();
        videoUrl=in.readString();
        shareUrl=in.readString();
        embedCode=in.readString();
        authorName=in.readString();
        category=in.readString();
        description=in.readString();
        duration=in.readString();
        posterUrl=in.readString();
        createdDate=in.readString();
        viewCount=in.readString();
        location=in.readString();
        language=in.readString();
        format=in.readString();
        fileSize=in.readString();
        publishedDate=in.readString();
        expiry=in.readString();
        status=in.readString();
        note=in.readString();
        extra=in.readString();
        x0=in.readString();
        y0=in.readString();
        x1=in.readString();
        y1=in.readString();
        pageId=in.readString();
        volumeId=in.readString();
        titleId=in.readString();
        titleType=in.readString();
        key=in.readString();
        deleted=in.readString();
        isFeatured=in.readString();
        featuredOn=in.readString();
        pageNum=in.readString();
        volumeName=in.readString();
        thumbUrl=in.readString();
        clipType=in.readString();
        width=in.readString();
        height=in.readString();
    }
    /**
     * Leaves every field null until setters fill them in.
     */
    public Clips(){

    }
    /**
     * The platform finds this by the name CREATOR to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<Clips> CREATOR = new Creator<Clips>(){
        @Override
        public Clips createFromParcel(Parcel source) {
            return new Clips(source);
        }

        @Override
        public Clips[] newArray(int size) {
            return new Clips[size];
        }
    };
}
