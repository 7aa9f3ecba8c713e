/*
 * Carries a person's name, phone number and postal address (address, city, state, zip, country) as
 * seven independent strings with paired getters and setters. Nothing is validated or normalised,
 * and every field is null until its setter runs.
 */
package com.ralvotor.app.core;

public class AccountInfo2 {



    /**
     * Setters accept null and empty values as given, so callers must check each getter's result
     * before display.
     */
    private String name;

    private String phone;
    private String address;
    private String country;
    private String state;
    private String city;
    private String zip;

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {

        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
