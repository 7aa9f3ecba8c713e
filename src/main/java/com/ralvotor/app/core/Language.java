/*
 * Holds one language entry as strings and can be passed between components as a Parcelable. Two
 * getters read fields under other names: getNativeName returns localName and getSortOrder returns
 * titlesCount.
 */
package com.ralvotor.app.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Language implements Parcelable{
    private String id;
    private String code;
    private String name;
    private String displayName;
    private String slug;
    private String localName;
    /**
     * Written through setTitlesCount but read through getSortOrder, so one string serves both
     * purposes.
     */
    private String titlesCount;
    private String tagType;
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }



    public String getDisplayName() {
        return displayName;
    }

    public void setId(String id) {
        this.id = id;
    }



    public void setName(String name) {
        this.name = name;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }



    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNativeName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    /**
     * Returns the titlesCount string unchanged; with no numeric conversion, comparing values as
     * text puts "10" before "9".
     */
    public String getSortOrder() {
        return titlesCount;
    }

    public void setTitlesCount(String titlesCount) {
        this.titlesCount = titlesCount;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The parcel order is id, name, code, which differs from the declaration order; the Parcel
        // constructor reads in this same order.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(displayName);
        dest.writeString(slug);
        dest.writeString(localName);
        dest.writeString(titlesCount);
        dest.writeString(tagType);

    }
    /**
     * Must mirror writeToParcel exactly, or name and code would swap.
     */
    private Language(Parcel in){
        id=in.readString();
        name=in.readString();
        code=in.readString();
        displayName=in.readString();
        slug=in.readString();
        localName=in.readString();
        titlesCount=in.readString();
        tagType=in.readString();
    }
    public Language(){

    }
    /**
     * The platform uses this to rebuild Language instances and arrays from a parcel.
     */
    public static final Creator<Language> CREATOR = new Creator<Language>(){
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
