/*
 * Holds shared constant values as public static finals: keys for notification and donor data,
 * count limits, preference names and time spans. The two durations use different units, so check
 * which one a caller expects before comparing them.
 */
package com.telrivan.csr.utils;

public class Constants {

    public static final String INDIA_GEONAME_ID = "1269750";
    public static final String NOTIFICATION_CONTACT_NUMBER = "number";
    public static final String NOTIFICATION_TYPE = "type";
    public static final String NOTIFICATION_DATE = "date";
    public static final String NOTIFICATION_MESSAGE = "message";
    public static final String NOTIFICATION_TITLE = "TelriVan";
    public static final int CONTACT_NUMBER_LENGTH = 10;
    public static final int MAX_NOTIFICATION_COUNT = 10;
    public static final int MAX_DONATION_REQUEST_COUNT = 30;
    public static final String REQUEST_MARKER_TAG = "request_marker";
    /**
     * Built as 86,400 seconds per day times 1000 times 4, which gives 345,600,000. The long
     * literals make the whole product a long.
     */
    public static final long POST_REQUEST_TRASHHOLD_TIME = 24*60*60*1000L*4L;//4 days in milli seconds.
    public static final String PREFS_NAME = "com.telrivan.user.registration";
    public static final String REGISTER_STATUS = "register_status";
    public static final String IS_APP_FIRST_LAUNCH = "FIRST_LAUNCH";
    public static final String IS_DONOR_REGISTERED = "is_donor_registered";
    public static final String IS_LAUNCH_FROM_MENU = "launch_from_menu";
    public static final String UPDATE_DONOR_PROFILE = "update_donor_profile";
    public static final String APP_SHORT_URL = "https://goo.gl/ZL5hna";
    /**
     * Unlike POST_REQUEST_TRASHHOLD_TIME, this is in seconds rather than milliseconds: 24 * 60 *
     * 60 = 86,400, which is one day.
     */
    public static final long PUSH_EXPIRY_TIME = 24 * 60 * 60L;
    public static final String POST_CREATED_DATE = "createdDate";
    public static final String POST_REQUEST_REFRESH = "post-request_refresh";

    /**
     * These lowercase donor keys differ from the uppercase column names in Donor, so the two sets
     * cannot be swapped for each other.
     */
    public static final String DONOR_OBJID = "donor_objectid";
    public static final String DONOR_NAME = "donor_name";
    public static final String DONOR_CITY = "donor_city";
    public static final String DONOR_STATE= "donor_state";
    public static final String DONOR_COUNTRY = "donor_country";
    public static final String DONOR_CONTACT = "donor_contact";
    public static final String DONOR_BLOOD_GROUP = "blood_group";
    public static final String DONOR_DND_STATUS = "dnd_status";
    public static final String DONOR_EMAIL_ID = "donor_emailid";
}
