/*
 * Serializable place record with a name, place id, address, city and latitude and longitude
 * doubles, set and read through plain accessors.
 */
package com.ralvotor.app.core;

import java.io.Serializable;

public class GeoLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name, placeId, address,city;
    /**
     * Both default to 0.0 when never set, which reads the same as a real point at 0,0; setters
     * apply no range check and store values exactly as given.
     */
    private double latitude, longitude;

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getPlaceId() {
        return placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
