package com.telrivan.csr.vo;

/**
 * Search criteria handed from the search dialog to the donor queries. A null latitude or
 * longitude means no location fix.
 */
public class SearchObject {
    private String bloodGroup;
    private String state;
    private String city;
    /**
     * Boxed so that null can mean no fix. With a primitive double, 0.0 would read as a real
     * position.
     */
    private Double latitude;
    private Double longitude;

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
