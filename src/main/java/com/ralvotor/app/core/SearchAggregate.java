/*
 * Holds one search aggregate, made up of a key, a display name and an int count, and can be sent
 * between components as a Parcelable.
 */
package com.ralvotor.app.core;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchAggregate implements Parcelable{
    private String key;
    private String name;
    /**
     * Defaults to 0 when never set, and it is written to the parcel as an int, unlike the two
     * strings.
     */
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is key, name, count; the Parcel constructor must read the two strings before
        // readInt, or the values would be misread.
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(count);
    }
    private SearchAggregate(Parcel in){
        key=in.readString();
        name=in.readString();
        count = in.readInt();
    }
    public SearchAggregate(){

    }
    public static final Creator<SearchAggregate> CREATOR = new Creator<SearchAggregate>(){
        @Override
        public SearchAggregate createFromParcel(Parcel source) {
            return new SearchAggregate(source);
        }

        @Override
        public SearchAggregate[] newArray(int size) {
            return new SearchAggregate[size];
        }
    };
}
