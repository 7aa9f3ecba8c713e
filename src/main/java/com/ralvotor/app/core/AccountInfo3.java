/*
 * Plain mutable holder for one account's contact and postal details plus a user id and token, read
 * and written through one getter and one setter per field. Nothing is validated or computed: each
 * setter stores its argument as given, null and empty included, and each getter returns it
 * unchanged, so every field reads as null until set. CatalogData keeps lists of these through
 * setPublishers and getPublishers.
 */
package com.ralvotor.app.core;

public class AccountInfo3 {
    private String email;
    private String userId;
    /**
     * Kept as an opaque string; no method here reads, trims or checks it.
     */
    private String token;
    private String firstName;
    private String lastName;
    private String address;
    /**
     * The postal fields zip, country, state and city are independent strings; nothing ties one to
     * another or keeps them consistent.
     */
    private String zip;
    private String phone;
    private String country;
    private String state;
    private String city;

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getZip() {
        return zip;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
