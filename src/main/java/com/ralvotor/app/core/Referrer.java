/*
 * Holds one referrer's details as strings and travels between components as a Parcelable, as in
 * the referrer_list extra. getInvitationId returns id, and getDisplayName returns email.
 */
package com.ralvotor.app.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Referrer implements Parcelable {
    private String fullName;
    private String pinCode;
    private String creationDate;
    private String id;
    /**
     * image has a setter but no getter here, so it leaves the object only through the parcel.
     */
    private String image;
    private String email;

    public String getCreationDate() {
        return creationDate;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPinCode() {
        return pinCode;
    }


    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getInvitationId() {
        return id;
    }

    /**
     * Returns the email field, not fullName.
     */
    public String getDisplayName() {
        return email;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order matches the field declarations, and the Parcel constructor reads in the
        // same order.
        dest.writeString(fullName);
        dest.writeString(pinCode);
        dest.writeString(creationDate);
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(email);
    }
    private Referrer(Parcel in){
        fullName=in.readString();
        pinCode=in.readString();
        creationDate=in.readString();
        id=in.readString();
        image=in.readString();
        email=in.readString();
    }
    public Referrer(){

    }
    public static final Creator<Referrer> CREATOR = new Creator<Referrer>(){
        @Override
        public Referrer createFromParcel(Parcel source) {
            return new Referrer(source);
        }

        @Override
        public Referrer[] newArray(int size) {
            return new Referrer[size];
        }
    };
}
