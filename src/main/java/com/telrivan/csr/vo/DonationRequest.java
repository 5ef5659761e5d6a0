/*
 * Represents a blood donation request stored as a Parse object of class DonationRequest. The
 * setters only fill private fields, while the getters read values held by the Parse object. So a
 * freshly set value is not visible through its getter until uploadToParse copies the fields in
 * with put. uploadToParse also attaches a publicly readable ACL; it does not save, so the caller
 * saves afterwards.
 */
package com.telrivan.csr.vo;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("DonationRequest")
public class DonationRequest extends ParseObject {
    /**
     * Column names in the Parse class. Both the getters and uploadToParse use them, so renaming
     * one moves where data is read and written.
     */
    public static String REQUESTER_NUMBER = "requester_number";
    public static String REQUESTER_NAME = "requester_name";
    public static String REQUESTER_COUNTRY = "requester_country";
    public static String REQUESTER_STATE = "requester_state";
    public static String REQUESTER_CITY = "requester_city";
    public static String REQUIRED_BLOOD_GROUP = "required_blood_group";
    public static String REQUESTER_LOCATION = "requester_location";

    public static String REQUESTER_PUSH_CHNL = "requester_push_channel";
    public static String CREATED_AT = "createdAt";

    /**
     * Staging fields, written by the setters and read only by uploadToParse.
     */
    private String mNumber;
    private String mCountry;
    private String mState;
    private String mCity;
    private String mName;
    private String mBloodGroup;
    private String mPushChannel;
    /**
     * Stays null until setRequesterLocation is called, and uploadToParse leaves the location out
     * while it is null.
     */
    public ParseGeoPoint mLocation;

    public DonationRequest() {
        super();
    }

    public void setPushChannel(String channel) {
        mPushChannel = channel;
    }

    public String getPushChannel() {
        return getString(REQUESTER_PUSH_CHNL);
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getNumber() {
        return getString(REQUESTER_NUMBER);
    }

    public void setRequesterName(String name) {
        mName = name;
    }

    public String getRequesterName() {
        return getString(REQUESTER_NAME);
    }

    public void setRequesterCountry(String country) {
        mCountry = country;
    }

    public String getRequesterCountry() {
        return getString(REQUESTER_COUNTRY);
    }

    public void setRequesterState(String state) {
        mState = state;
    }

    public String getRequesterState() {
        return getString(REQUESTER_STATE);
    }

    public void setRequesterCity(String city) {
        mCity = city;
    }

    public String getRequesterCity() {
        return getString(REQUESTER_CITY);
    }

    public void setRequiredBloodGroup(String bloodGroup) {
        mBloodGroup = bloodGroup;
    }

    public String getRequiredBloodGroup() {
        return getString(REQUIRED_BLOOD_GROUP);
    }

    public void setRequesterLocation(double latitude, double longitude) {
        mLocation = new ParseGeoPoint(latitude, longitude);
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint(REQUESTER_LOCATION);
    }

    /**
     * createdAt is assigned by the Parse server on save, so this is null for an unsaved request.
     */
    public Date getCreatedDate() {
        return getCreatedAt();
    }

    /**
     * Every staged field is put even when it is null, except the location, which is put only once
     * set.
     */
    public void uploadToParse() {
        this.put(REQUESTER_NUMBER, mNumber);
        this.put(REQUESTER_NAME, mName);
        this.put(REQUESTER_COUNTRY, mCountry);
        this.put(REQUESTER_STATE, mState);
        this.put(REQUESTER_PUSH_CHNL, mPushChannel);
        this.put(REQUESTER_CITY, mCity);
        this.put(REQUIRED_BLOOD_GROUP, mBloodGroup);
        if (mLocation != null)
            this.put(REQUESTER_LOCATION, mLocation);
        // Grants read access to everyone. Unlike Donor, no public write access is set.
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        this.setACL(acl);
    }
}
