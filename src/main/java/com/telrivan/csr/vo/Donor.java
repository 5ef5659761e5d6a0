/*
 * Represents a registered blood donor stored as a Parse object of class Donor. Most text setters
 * put a non-null value into the object at once and also keep it in a member field. The coordinate,
 * location, device id, NGO and DND setters only keep their value in a field. uploadToParse then
 * copies in the non-null and non-zero fields, always writes the DND flag and the platform, and
 * sets an ACL open to public read and write; it does not save the object itself. The getters read
 * only from the Parse object, so they reflect only what has been put or fetched.
 */
package com.telrivan.csr.vo;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

@ParseClassName("Donor")
public class Donor extends ParseObject {

    public static String DONOR_OBJECT_ID = "objectId";
    public static String DONOR_MOBILE_NUMBER = "NUMBER";
    public static String DONOR_NAME = "NAME";
    public static String DONOR_COUNTRY = "COUNTRY";
    public static String DONOR_STATE = "STATE";
    public static String DONOR_CITY = "CITY";
    public static String DONOR_LATITUDE = "LATITUDE";
    public static String DONOR_LONGITUDE = "LONGITUDE";
    public static String DONOR_LOCATION = "LOCATION";
    public static String DONOR_GENDER = "GENDER";
    public static String DONOR_BLOOD_GROUP = "BLOODGROUP";
    public static String DONOR_DEVICE_ID = "DEVICEID";
    public static String DONOR_NGO = "NGO";
    public static String DONOR_EMAIL = "EMAIL";
    public static String DONOR_DND = "DND";
    public static String DONOR_PLATFORM = "PLATFORM";

    private String mNumber;
    private String mCountry;
    private String mState;
    private String mCity;
    private String mName;
    private String mGender;
    private String mBloodGroup;

    /**
     * 0.0 marks an unset coordinate. uploadToParse skips a value of exactly 0.0, so a real
     * latitude or longitude of 0 is never sent.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    /**
     * Filled by setLocation and written under LOCATION only by uploadToParse.
     */
    public ParseGeoPoint mlocation = null;

    public String mDeviceID = null;

    public String mNgoName = null;
    public String mEmail = null;
    /**
     * Defaults to false, and uploadToParse writes it unconditionally. Uploading without calling
     * setDND therefore stores false and overwrites any earlier true.
     */
    public boolean mDND = false;

    /**
     * Staged only, so getNgoName returns the new name only after uploadToParse has run.
     */
    public void setNgoName(String name) {
        mNgoName = name;
    }

    public String getNgoName() {
        return getString(DONOR_NGO);
    }

    public void setDeviceID(String id) {
        mDeviceID = id;
    }

    public String getDeviceID() {
        return getString(DONOR_DEVICE_ID);
    }

    public String getState(){
        return getString(DONOR_STATE);
    }

    /**
     * Passing null clears the staged field but leaves the stored STATE untouched. uploadToParse
     * also skips the null, so the old value stays.
     */
    public void setState(String state){
        if (state != null)
            this.put(DONOR_STATE, state);
        mState = state;
    }

    public String getCountry(){
        return getString(DONOR_COUNTRY);
    }

    /**
     * COUNTRY is written only here, because uploadToParse has no branch for mCountry.
     */
    public void setCountry(String country){
        if (country != null)
            this.put(DONOR_COUNTRY,country);
        mCountry = country;
    }

    public double getLatitude(){
        return getDouble(DONOR_LATITUDE);
    }

    /**
     * Staged only. getLatitude reads LATITUDE from the object, so it returns the old value until
     * uploadToParse runs.
     */
    public void setLatitude(double latitude){
        mLatitude = latitude;
    }

    public double getLongitude(){
        return getDouble(DONOR_LONGITUDE);
    }

    public void setLongitude(double longitude){
        mLongitude = longitude ;
    }



    public Donor()
    {
        super();
    }

    public void setNumber(String number){
        if (number != null)
            this.put(DONOR_MOBILE_NUMBER,number);

        mNumber = number;
    }

    public String getNumber(){
        return getString(DONOR_MOBILE_NUMBER);
    }

    public void setName(String name){
        if (name != null)
            this.put(DONOR_NAME,name);

        mName = name;
    }

    public String getName(){
        return getString(DONOR_NAME);
    }

    public void setCity(String city){
        if (city != null)
            this.put(DONOR_CITY,city);

        mCity = city;
    }

    public String getCity(){
        return getString(DONOR_CITY);
    }


    public void setGender(String gender){
        if (gender != null)
            this.put(DONOR_GENDER, gender);

        mGender = gender;
    }

    public String getGender(){
        return getString(DONOR_GENDER);
    }

    public void setBloodGroup(String bloodGroup){
        if (bloodGroup != null)
            this.put(DONOR_BLOOD_GROUP, bloodGroup);

        mBloodGroup = bloodGroup;
    }

    public String getBloodGroup(){
        return getString(DONOR_BLOOD_GROUP);
    }

    public void setLocation(double latitude, double longitude)
    {
        mlocation = new ParseGeoPoint(latitude, longitude);

    }



    public String getEmail() {
        return getString(DONOR_EMAIL);
    }
    public void setEmail(String pEmail){
        if (pEmail != null)
            this.put(DONOR_EMAIL,pEmail);

        mEmail = pEmail;
    }

    public boolean getDND() {
        return getBoolean(DONOR_DND);
    }
    /**
     * Staged only, unlike setEmail, so getDND reflects the change only after uploadToParse.
     */
    public void setDND(boolean pDND){

        mDND = pDND;
    }

    public ParseGeoPoint getLocation()
    {
        return getParseGeoPoint(DONOR_LOCATION);
    }

    /**
     * The puts for number, name, state, city, gender, blood group and email repeat what their
     * setters already wrote, with the same values. The remaining fields are written here for the
     * first time.
     */
    public void uploadToParse()
    {

        if (mNumber != null)
            this.put(DONOR_MOBILE_NUMBER, mNumber);

        if (mName != null)
            this.put(DONOR_NAME, mName);

        if (mState != null)
            this.put(DONOR_STATE, mState);

        if (mCity != null)
            this.put(DONOR_CITY, mCity);


        if (mGender != null)
            this.put(DONOR_GENDER,mGender);

        if (mBloodGroup != null)
            this.put(DONOR_BLOOD_GROUP,mBloodGroup);

        if (mLatitude != 0.0)
            this.put(DONOR_LATITUDE, mLatitude);

        if (mLongitude != 0.0)
            this.put(DONOR_LONGITUDE,mLongitude);

        if (mlocation != null)
            this.put(DONOR_LOCATION, mlocation);

        if (mDeviceID != null)
            this.put(DONOR_DEVICE_ID, mDeviceID);

        if (mNgoName != null)
            this.put(DONOR_NGO, mNgoName);

        if(mEmail != null)
            this.put(DONOR_EMAIL, mEmail);

        this.put(DONOR_DND, mDND);

        // Every upload tags the record with the platform string android.
        this.put(DONOR_PLATFORM, "android");

        // Unlike DonationRequest, this ACL also grants write access to everyone.
        ParseACL acl = new ParseACL();
        acl.setPublicWriteAccess(true);
        acl.setPublicReadAccess(true);
        this.setACL(acl);
    }




}
