/*
 * Static helpers shared across the app: a progress dialog, network and telephony checks,
 * preferences, device ID, geocoding, dialogs and toasts, and local lookup data. Countries, states,
 * cities and features are read through DAOs. When a table is still empty, a bundled JSON asset is
 * first parsed into it by Parser. Location lookups chain together: a state name gives its geo ID,
 * and the state's parent ID decides whether the India-only city assets apply. Blood requests
 * stored by the DAOs are deduplicated and turned into map markers. Preference helpers all share
 * one private preferences file. The only mutable static state is the progress dialog.
 */
package com.telrivan.csr.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseException;
import com.telrivan.csr.R;
import com.telrivan.csr.TelriVan;
import com.telrivan.csr.database.dao.CityDao;
import com.telrivan.csr.database.dao.CountryDao;
import com.telrivan.csr.database.dao.FeatureDao;
import com.telrivan.csr.database.dao.NotificationDao;
import com.telrivan.csr.database.dao.PostRequirementDao;
import com.telrivan.csr.database.dao.StatesDao;
import com.telrivan.csr.model.FetchPostRequirement;
import com.telrivan.csr.parser.Parser;
import com.telrivan.csr.vo.City;
import com.telrivan.csr.vo.Country;
import com.telrivan.csr.vo.Feature;
import com.telrivan.csr.vo.Notification;
import com.telrivan.csr.vo.PostRequirement;
import com.telrivan.csr.vo.States;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static and the class holds no instance state, so it is used only through the
 * class name.
 */
public class Utils {
    private static final String TAG = Utils.class.getName();
    /**
     * Shared by showProgressBar and dismissProgressBar; it stays after dismissal so the same
     * activity can show it again without rebuilding.
     */
    private static ProgressDialog dialog;
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * stringID must name a text resource in the application's resources; calling again while
     * showing just updates the message on the same dialog.
     */
    public static void showProgressBar(Activity activity, int stringID){
            // A single ProgressDialog is kept for the whole app. A dialog needs an activity's
            // window, so it is built again when another activity shows it.
            if (dialog == null || dialog.getOwnerActivity() != activity){
                dialog = new ProgressDialog(activity);
                // Recording the owner is what lets the check above tell whether the cached dialog
                // belongs to the calling activity.
                dialog.setOwnerActivity(activity);
            }
            dialog.setMessage(TelriVan.getAppInstance().getResources().getText(stringID));
            dialog.show();
    }
        /**
         * Safe to call before any dialog was ever shown, since a null dialog is skipped.
         */
        public static void dismissProgressBar(){
            if(dialog != null){
                dialog.dismiss();
            }
        }

    /**
     * A null active network, as with no connection at all, gives false; a network still connecting
     * already counts as available.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) TelriVan.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the asset cannot be opened, and that null is handed straight to the Parser
     * calls below. The caller owns the returned stream.
     */
    public static InputStream readAssetFile(String filePath){
        AssetManager assetManager = TelriVan.getAppInstance().getAssets();
        InputStream filedata = null;
        try {
            filedata = assetManager.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "file reading error : "+ e.getMessage());
        }
        return filedata;
    }
    /**
     * Each seeding helper builds a fresh Parser, which reads the asset and saves rows into its
     * table.
     */
    public static void parseStateData(){
        Parser parser = new Parser();
        parser.parseIndianState(readAssetFile("india_states.json"));
    }

    public static void parseCountryData(){

        Parser parser = new Parser();
        parser.parseCountry(readAssetFile("country_list.json"));
    }
    /**
     * The Thai feature asset is chosen only when the default locale's language code is exactly
     * "th"; any other language uses the default file.
     */
    public static void parseFeatureData(){

        Parser parser = new Parser();
        if(Locale.getDefault().getLanguage().equals("th")){
            parser.parseAndSaveFeature(readAssetFile("app_feature_th.json"));
        }else{
            parser.parseAndSaveFeature(readAssetFile("app_feature.json"));
        }

    }

    /**
     * Reads features from the table, and seeds them from the asset only when none are found, then
     * rereads the full table. Any exception, including a null list from the DAO reaching size(),
     * ends in the catch and the method returns null.
     */
    public static List<Feature> getFeatureList(){
        List<Feature> features = null;
        try {
            FeatureDao featureDao = TelriVan.DAO.getDao(Feature.class);
            features = featureDao.getFeatureList();
            if(features.size()<1) {
                parseFeatureData();
                features = featureDao.queryForAll();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return features;
    }
    /**
     * Returns India's state names; on SQLException the list is whatever was collected so far,
     * possibly empty.
     */
    public static List<String> getStateList(){
        List<String> stateList = new ArrayList<>();
        try {
            StatesDao statesDao = TelriVan.DAO.getDao(States.class);
            // India's states are loaded from the bundled asset on first use. After that they
            // come from the table.
            if(statesDao.getStatesList(Constants.INDIA_GEONAME_ID).size()<= 0){
                parseStateData();
            }
            // Queried again so rows just seeded by parseStateData are included.
            List<States> indianStateList =statesDao.getStatesList(Constants.INDIA_GEONAME_ID);
            if(indianStateList != null && indianStateList.size() >0) {
                for (States state : indianStateList) {
                    stateList.add(state.getStateName());
                }
            }
        }catch(SQLException e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
         return stateList;
    }
    /**
     * Seeds the country table from the asset when its count is zero or less, then returns country
     * names; an SQLException gives the names collected so far.
     */
    public static List<String> getCountryList(){
        List<String> list = new ArrayList<>();
        try {
            CountryDao countryDao = TelriVan.DAO.getDao(Country.class);
            if(countryDao.getCountryCount()<= 0){
                parseCountryData();
            }
            List<Country> countryList =countryDao.getCountryList();
            if(countryList != null && countryList.size() >0) {
                for (Country country : countryList) {
                    list.add(country.getCountryName());
                }
            }
        }catch(SQLException e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return list;
    }
    /**
     * For an Indian state with no stored cities, the city asset is parsed into the table under
     * this state ID before reading. The state ID must then be a decimal integer for
     * Integer.parseInt; a NumberFormatException is not an SQLException, so it reaches the caller.
     */
    public static List<String> getCityList(String stateGeoNameID){

        List<String> list = new ArrayList<>();
        try {
            CityDao cityDao = TelriVan.DAO.getDao(City.class);
            // City assets are bundled only for the states of India. Other states read
            // only what is already in the table.
            boolean isIndia = Constants.INDIA_GEONAME_ID.equalsIgnoreCase(getStateCountryID(stateGeoNameID));
            // getStateCountryID returns null for an unknown state, and equalsIgnoreCase(null) is
            // false, so unknown states skip seeding.
            if(isIndia && (cityDao.getCityCount(stateGeoNameID))<= 0){
                Parser parser = new Parser();
                parser.parseCity(readAssetFile(getCityFileName(Integer.parseInt(stateGeoNameID))), stateGeoNameID);
            }
            List<City> cities =cityDao.getCityList(stateGeoNameID);
            if(cities != null && cities.size() >0) {
                for (City city : cities) {
                    list.add(city.getName());
                }
            }
        }catch(SQLException e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return list;
    }
    /**
     * India goes through the seeding getStateList(); for any other country only stored rows are
     * read. Every exception there is swallowed, giving the names gathered so far.
     */
    public static List<String> getStateList(String countryGeoNameID){

        List<String> list = new ArrayList<>();
        if(Constants.INDIA_GEONAME_ID.equalsIgnoreCase(countryGeoNameID)){
            list = getStateList();
        }else {
            try{
                StatesDao stateDao = TelriVan.DAO.getDao(States.class);
                List<States> state = stateDao.getStatesList(countryGeoNameID);
                for(States stateName : state){
                    list.add(stateName.getStateName());
                }
            }catch (Exception e){

            }
        }
        return list;
    }

    /**
     * Matches on the "name" column and takes the first row; null when no state has that name or
     * the query fails.
     */
    public static String getStateGeoNameID(String stateName){
        String stateGeoNameID = null;
        try{
            StatesDao statesDao = TelriVan.DAO.getDao(States.class);
            List<States> state = statesDao.query(statesDao.getStates("name", stateName));
            if(state != null && state.size()> 0)
                stateGeoNameID = state.get(0).getGeoNameID();
        }catch(SQLException e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return stateGeoNameID;
    }

    /**
     * Same name lookup as getStateGeoNameID, but returns the first match's parent ID, which
     * getStateCountryID treats as the country ID.
     */
    public static String getStateParentGeoNameID(String stateName){
        String stateParentGeoNameID = null;
        try{
            StatesDao statesDao = TelriVan.DAO.getDao(States.class);
            List<States> state = statesDao.query(statesDao.getStates("name", stateName));
            if(state != null && state.size()> 0)
            stateParentGeoNameID = state.get(0).getParentGeoNameID();
        }catch(SQLException e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return stateParentGeoNameID;
    }
    /**
     * Looks the state up by its "geoNameId" column and returns its parent ID; null when not found
     * or on SQLException.
     */
    public static String getStateCountryID(String stateGeoNameId){
        String stateParentGeoNameID = null;
        try{
            StatesDao statesDao = TelriVan.DAO.getDao(States.class);
            List<States> state = statesDao.query(statesDao.getStates("geoNameId", stateGeoNameId));
            if(state != null && state.size()> 0)
                stateParentGeoNameID = state.get(0).getParentGeoNameID();
        }catch(SQLException e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return stateParentGeoNameID;
    }
    /**
     * First country whose "name" column matches; every exception is caught and gives null.
     */
    public static String getCountryGeoNameID(String countryName){
        String countryGeoNameId = null;
        try{
            CountryDao countryDao = TelriVan.DAO.getDao(Country.class);
            List<Country> country = countryDao.query(countryDao.getCountry("name", countryName));
            if(country != null && country.size()> 0)
                countryGeoNameId = country.get(0).getGeoNameID();
        }catch (Exception e) {
            Log.e(TAG, "error while fetching country from DB");
        }
        return countryGeoNameId;
    }
   /**
    * Agreeing opens the system location settings screen through the passed context; disagreeing
    * only logs.
    */
   public static void showLocationEnableDialog(Context context){
       // A final local so the anonymous callback below can use the context.
       final Context  activityContext = context;
       new MaterialDialog.Builder(context)
               .titleColorRes(R.color.dialog_title_color)
               .positiveColorRes(R.color.dialog_positive_color)
               .negativeColorRes(R.color.dialog_negative_color)
               .title(R.string.useGoogleLocationServices)
               .content(R.string.useGoogleLocationServicesPrompt)
               .positiveText(R.string.agree)
               .negativeText(R.string.disagree)
               .callback(new MaterialDialog.ButtonCallback() {
                   @Override
                   public void onPositive(MaterialDialog dialog) {
                       Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                       activityContext.startActivity(intent);
                   }

                   @Override
                   public void onNegative(MaterialDialog dialog) {
                       Log.i(TAG, "User denied to use location services");
                   }

               })
               .show();

    }

    /**
     * Every preference helper here reads and writes this one file; mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getSharedPreferences() {
       return TelriVan.getAppInstance().getApplicationContext()
               .getSharedPreferences("com.telrivan.user.registration", 0);
    }
    /**
     * commit() writes synchronously, so isUserRegistered sees the new value as soon as this
     * returns.
     */
    public static void saveUserRegistrationStatus(boolean isRegistered){

        SharedPreferences registration=getSharedPreferences();
        SharedPreferences.Editor editor = registration.edit();
        editor.putBoolean("register_status", isRegistered);
        editor.commit();
    }
    public static void saveStringPreferences(String key, String value){

        SharedPreferences registration=getSharedPreferences();
        SharedPreferences.Editor editor = registration.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * A missing key gives an empty string, never null.
     */
    public static String getStringPreferences(String key){
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(key,"");
    }

    public static void saveBooleanPreference(String key, boolean value){

        SharedPreferences registration=getSharedPreferences();
        SharedPreferences.Editor editor = registration.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * "FIRST_LAUNCH" defaults to true so a fresh install reads as a first launch until it is saved
     * as false; every other key defaults to false. A null key throws from key.equals.
     */
    public static boolean getBooleanPreference(String key){

        SharedPreferences preferences = getSharedPreferences();
        boolean booleanPref = false;

        if(key.equals("FIRST_LAUNCH")){
             booleanPref = preferences.getBoolean(key,true);
        }else{
             booleanPref = preferences.getBoolean(key,false);
        }
        return booleanPref;
    }

    /**
     * Reads the "register_status" key written by saveUserRegistrationStatus; false until that has
     * been saved as true.
     */
    public static boolean isUserRegistered (){
        Log.d("STL","isUserRegistered");
        boolean retVal = false;
        SharedPreferences settings = getSharedPreferences();
        boolean registered = settings.getBoolean("register_status", false);
        if (registered){
            retVal = true;
        }
        return  retVal;
    }

    /**
     * Reads the telephony device ID, treats it as hexadecimal and returns it in decimal, so "A1"
     * becomes "161" and "15" becomes "21". A missing telephony service, a null ID or an ID with
     * non-hex characters all make BigInteger fail or be skipped, and the fixed fallback string is
     * returned instead.
     */
    public static  String getDeviceID(){
        Log.d("STL","getDeviceID");
        String deviceUUID = "1234567890";

        TelephonyManager telephonyManager = (TelephonyManager)TelriVan.getAppInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId ="";
        if (telephonyManager != null) {
            Log.i(TAG, "MEID hex= " + telephonyManager.getDeviceId());
            deviceId = telephonyManager.getDeviceId();
            try {
                BigInteger b = new BigInteger(deviceId, 16);
                Log.d("STL","Device ID = " + b.toString());
                Log.i(TAG, "Device ID = " + b.toString());
                deviceId = b.toString();

            } catch (Exception e) {
                deviceId = deviceUUID;
            }

        }else{
            deviceId = deviceUUID;

        }
       return deviceId;
    }

    /**
     * Asks the geocoder for up to five matches and returns the first one that has both latitude
     * and longitude. It returns null when no geocoder is present, no match has coordinates, or the
     * lookup throws IOException.
     */
    public static LatLng getLatLngForCityName(String cityName) {


        boolean geocoderPresent = Geocoder.isPresent();

        List<Address> addresses;
        try {
            if(geocoderPresent) {
                Geocoder geocoder = new Geocoder(TelriVan.getAppInstance().getApplicationContext());
                addresses = geocoder.getFromLocationName(cityName, 5);

                List<LatLng> ll = new ArrayList<LatLng>(addresses.size());
                for (Address a : addresses) {
                    if (a.hasLatitude() && a.hasLongitude()) {
                        ll.add(new LatLng(a.getLatitude(), a.getLongitude()));
                    }
                }
                if (ll != null && ll.size() > 0) {
                    return ll.get(0);
                }else{
                    return null;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
    /**
     * Looks up the blood group's position in bloodgroup_types and uses the same position in the
     * channel substring array. For example, city "New Delhi" with the group at index 2 gives
     * "NewDelhi" followed by substring entry 2.
     */
    public static String getPushChannelName(String donorCity, String donorBloodGroup){
        String[] bloodGroupTypes = TelriVan.getAppInstance().getResources().getStringArray(R.array.bloodgroup_types);

        int index = Arrays.asList(bloodGroupTypes).indexOf(donorBloodGroup);
        String[] pushChannelSubString = TelriVan.getAppInstance().getResources().getStringArray(R.array.parse_channel_name_sub_string_array);
        // Checks that the substring array has an entry at that index. When the group is unknown
        // (index -1) or the array is too short, the city is returned unchanged, spaces included.
        if(index >= 0 && pushChannelSubString.length >= (index+1)) {
            return donorCity.replaceAll("\\s", "")+pushChannelSubString[index];
        }else{
            return donorCity;
        }


    }
    /**
     * keepLastTenRequest runs first, so the list read afterwards reflects that trimming. Returns
     * null on SQLException.
     */
    public static List<Notification> getAllNotifications(){
        List<Notification> bloodRequests = null;
        try{
            NotificationDao notificationDao = TelriVan.DAO.getDao(Notification.class);
            notificationDao.keepLastTenRequest();
            bloodRequests = notificationDao.getBloodRequests();
        }catch(SQLException ex){
            Log.i(TAG, ex.getMessage());
        }
        return bloodRequests;
    }
    /**
     * The number is expected without a country code, since "+91" is prepended; for example "12345"
     * opens the SMS app addressed to "+9112345". Without telephony a toast is shown; a null number
     * on a telephony device does nothing.
     */
    public static void sendSMS(Context context,String number,String msg){
        if(number != null && isTelephonyAvailable()){
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "+91"+number, null));
            intent.putExtra("sms_body", msg);
            context.startActivity(intent);
        }else if(!isTelephonyAvailable()){
            showToast(context, context.getResources().getString(R.string.telephony_not_supported));
        }
    }
    /**
     * ACTION_CALL dials directly rather than opening the dialer, which requires the CALL_PHONE
     * permission. The number handling and the no-telephony toast match sendSMS.
     */
    public static void callPhone(Context context, String number){
        if(number !=  null && isTelephonyAvailable()){
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+91"+number));
            context.startActivity(callIntent);
        }else if(!isTelephonyAvailable()){
            showToast(context, context.getResources().getString(R.string.telephony_not_supported));
        }
    }
    /**
     * Hands the JSON payload to Parser.parseNotification, which does the parsing and storing.
     */
    public static void storeNotification(JSONObject jsonObject){
        Parser notificationParse = new Parser();
        notificationParse.parseNotification(jsonObject);
    }
    /**
     * Resolves a drawable by name in this package; getIdentifier returns 0 when no such drawable
     * exists.
     */
    public static int getDrawableImageID(String imageName){
        return TelriVan.getAppInstance().getResources().getIdentifier("com.telrivan.csr:drawable/" + imageName, null, null);
    }

    /**
     * Maps a state geo ID to its bundled city asset name, used by getCityList; an ID with no case
     * returns an empty string.
     */
    public static String getCityFileName(int geoNameID){
        String fileName ="";
        switch (geoNameID){
            case 1252881:
                fileName="west_bengal_city.json";
                break;
            case 1253626:
                fileName="up_city.json";
                break;
            case 1254169:
                fileName="tripura_city.json";
                break;
            case 1254788:
                fileName="telangana_city.json";
                break;
            case 1255053:
                fileName="tamilnadu_city.json";
                break;
            case 1256312:
                fileName="sikkim_city.json";
                break;
            case 1258899:
                fileName="rajasthan_city.json";
                break;
            case 1259223:
                fileName="panjab_city.json";
                break;
            case 1259424:
                fileName="pondicherry_city.json";
                break;
            case 1261029:
                fileName="odisha_city.json";
                break;
            case 1262271:
                fileName="nagaland_city.json";
                break;
            case 1262963:
                fileName="mizoram_city.json";
                break;
            case 1263207:
                fileName="meghalaya_city.json";
                break;
            case 1263706:
                fileName="manipur_city.json";
                break;
            case 1264418:
                fileName="maharashtra_city.json";
                break;
            case 1264542:
                fileName="mp_city.json";
                break;
            case 1265206:
                fileName="lakshadweep_city.json";
                break;
            case 1267254:
                fileName="kerala_city.json";
                break;
            case 1267701:
                fileName="karnataka_city.json";
                break;
            case 1269320:
                fileName="jammu_and_kashmir.json";
                break;
            case 1270101:
                fileName="himachal_pradesh_city.json";
                break;
            case 1270260:
                fileName="haryana_city.json";
                break;
            case 1270770:
                fileName="gujrat_city.json";
                break;
            case 1271155:
                fileName="daman_diu_city.json";
                break;
            case 1271157:
                fileName="goa.json";
                break;
            case 1273293:
                fileName="dehli_city.json";
                break;
            case 1273726:
                fileName="dadra_and_nagar_haveli.json";
                break;
            case 1274744:
                fileName="chandigarh.json";
                break;
            case 1275715:
                fileName="bihar_city.json";
                break;
            case 1278253:
                fileName="assam_city.json";
                break;
            case 1278341:
                fileName="arunachal_pradesh_city.json";
                break;
            case 1278629:
                fileName="ap_city.json";
                break;
            case 1278647:
                fileName="andaman_and_nicobar_city.json";
                break;
            case 1444364:
                fileName="chhattisgarh_city.json";
                break;
            case 1444365:
                fileName="jharkhand_city.json";
                break;
            case 1444366:
                fileName="uttrakhand_city.json";
                break;

        }
        return fileName;
    }

    /**
     * Puts a badge showing count into the ic_badge layer of the icon, reusing the BadgeDrawable
     * already there when present so repeated updates don't allocate new drawables.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;

        // Reuse drawable if possible
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate() gives this icon its own drawable state, so swapping the layer does not change
        // other users of the same drawable.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Shows the terms_condition string rendered from HTML in a single-button dialog, titled with
     * the location-services title string.
     */
    public static void showBasicLongContent(Context context) {
        new MaterialDialog.Builder(context)
                .titleColorRes(R.color.dialog_title_color)
                .positiveColorRes(R.color.dialog_positive_color)
                .title(R.string.useGoogleLocationServices)
                .content(Html.fromHtml(context.getResources().getString(R.string.terms_condition)))
                .positiveText(R.string.ok)
               .show();
    }

    /**
     * The dialog is built but not shown, so the WebView inside its custom layout can load the
     * bundled terms.html asset before show() displays it.
     */
    public static void showCustomView(Context context) {

      MaterialDialog dialog = new MaterialDialog.Builder(context)
                .titleColorRes(R.color.dialog_title_color)
                .positiveColorRes(R.color.dialog_positive_color)
                .title(R.string.terms_title)
                .customView(R.layout.terms_dialog_layout, true)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build();
          ((WebView)dialog.getCustomView().findViewById(R.id.web_view)).loadUrl("file:///android_asset/terms.html");
        dialog.show();
    }

    /**
     * Starts from a generic error title and the request-limit message, then picks texts by Parse
     * error code and shows them in a single-button dialog. Codes not listed show the exception's
     * own message.
     */
    public static void ShowParseErrorMsg(Context context,ParseException e){

        String errorTitle = context.getResources().getString(R.string.error);
        String errorMsg = context.getResources().getString(R.string.request_limit_exceeded_error_message);

        switch (e.getCode()) {

            case ParseException.CONNECTION_FAILED:
                // Only an actual lack of network switches to the network texts; otherwise a failed
                // connection keeps the default title and message.
                if(!isNetworkAvailable()){
                    errorTitle = context.getResources().getString(R.string.nw_error);
                    errorMsg = context.getResources().getString(R.string.nw_error_message);
                }
                Log.e(TAG, "Error code indicating the connection to the Parse servers failed.");
                break;

            case 1: // Parse's INTERNAL_SERVER_ERROR code, which this Parse SDK no longer names
                errorMsg = context.getResources().getString(R.string.server_error_message);
                Log.e(TAG, "Error code indicating that something has gone wrong with the server.");
                break;

            case ParseException.TIMEOUT:
            case ParseException.REQUEST_LIMIT_EXCEEDED:
                errorMsg = context.getResources().getString(R.string.request_limit_exceeded_error_message);
                break;


            // For any other code the raw exception message is shown as the content.
            default:
                errorMsg = e.getMessage();
                break;
        }

        new MaterialDialog.Builder(context)
                .titleColorRes(R.color.dialog_title_color)
                .positiveColorRes(R.color.dialog_positive_color)
                .title(errorTitle)
                .content(errorMsg)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }
                })
                .show();

    }

    public static void showToast(Context context, String message){
        Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
    }
    /**
     * The pattern is compiled on every call and must match the whole string; a null argument
     * throws from matcher().
     */
    public static boolean validateEmail(String enteredEmail){

        boolean validStatus = false;
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(enteredEmail);
        validStatus = matcher.matches();

        return  validStatus;
    }
    /**
     * Hides the keyboard only when the input method is accepting text and a view in the window has
     * focus, since that view's window token is needed.
     */
    public static void hideSoftKeyBoard(Activity activity){
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

        View v = activity.getWindow().getCurrentFocus();

        if(inputManager.isAcceptingText()){
        if(v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Reads the phone type from the telephony service; sendSMS and callPhone check this before
     * starting their intents.
     */
    private static boolean isTelephonyAvailable(){
        TelephonyManager tManager = (TelephonyManager)TelriVan.getAppInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A device is treated as having no telephony when it has no phone type.
        if(tManager.getPhoneType() == tManager.PHONE_TYPE_NONE){
            return false;
        }
        return true;
    }
    /**
     * Reads stored blood requests and removes repeats while keeping first-seen order; for example
     * [A, B, A] becomes [A, B]. Duplicates are judged by PostRequirement's equals and hashCode.
     * Any exception gives null.
     */
    public static List<PostRequirement> getAllDonationRequest(){

        List<PostRequirement> bloodRequests = null;
        try{
            PostRequirementDao postRequirementDao = TelriVan.DAO.getDao(PostRequirement.class);
            bloodRequests = postRequirementDao.getBloodRequests();

            // Enter all of the values from the list into a set and then clear the list
            Set<PostRequirement> dedupedPosts = new LinkedHashSet<PostRequirement>(bloodRequests);
            // The DAO's list is cleared and refilled in place, so the same list object is
            // returned.
            bloodRequests.clear();

            // Add back the deduped values from the set
            bloodRequests.addAll(dedupedPosts);
        }catch(Exception ex){
            Log.i(TAG, ex.getMessage());
            bloodRequests = null;
        }
        return bloodRequests;
    }
    /**
     * Returns null when there are no stored requests; otherwise it returns a list, possibly empty,
     * with one pushpin marker per request located in the saved "donor_country". A request's
     * position comes from geocoding its city, or else from the coordinates stored in the city
     * table.
     */
    public static List<MarkerOptions> getRequestMarker(){
        List<MarkerOptions> markersList = null;
       List<PostRequirement> requirments = getAllDonationRequest();
        Set<City> cityList = new HashSet<City>();
        if(requirments != null && requirments.size()>0){
            markersList = new ArrayList<>();

            for (PostRequirement request : requirments){
                MarkerOptions marker = new MarkerOptions();
                // Geocoded by city name for every request; getLatLng returns null when the
                // geocoder finds nothing or fails.
                LatLng position = getLatLng(request.getRequesterCity());
                // Requests with a null country, or a country other than the saved donor country,
                // get no marker.
                if(request.getRequesterCountry()!= null && request.getRequesterCountry().equals(getStringPreferences("donor_country"))) {
                    if (position == null) {
                        try {
                            CityDao cityDao = TelriVan.DAO.getDao(City.class);
                            boolean cityFound = false;
                            for (City city : cityList) {
                                if (city.getName().equals(request.getRequesterCity())) {
                                    cityFound = true;
                                    position = new LatLng(Double.parseDouble(city.getLattitude()), Double.parseDouble(city.getLongitude()));
                                    break;
                                }
                            }
                            if (!cityFound) {
                                // Stored coordinates are strings, so a missing city row or a
                                // non-numeric value throws into the catch below and leaves
                                // position null, so no marker is added.
                                City requesterCity = cityDao.getRequesterCity(request.getRequesterCity());
                                position = new LatLng(Double.parseDouble(requesterCity.getLattitude()), Double.parseDouble(requesterCity.getLongitude()));
                            }
                        } catch (Exception e) {
                            Log.d(TAG,"errer while getting lat long from city table");
                        }
                    }
                    // All request markers share the same title and pushpin icon; only the position
                    // differs.
                    if(position != null && request.getRequesterCountry()!= null && request.getRequesterCountry().equals(getStringPreferences("donor_country"))) {
                        marker.position(position);
                        marker.title("request_marker");
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.requesterpushpin));

                        markersList.add(marker);
                    }
                }

            }
        }
        return markersList;
    }

    /**
     * Returns the newest stored request date, or the threshold-based fallback when there is none,
     * it cannot be parsed, or the DAO fails.
     */
    public static Date getFetchDate(){
        Date today = new Date();
        // Falls back to four days before now.
        Date idealFetchDate =  new Date (today.getTime() - Constants.POST_REQUEST_TRASHHOLD_TIME);
        Date latestDate;
        try {
            PostRequirementDao dao = TelriVan.DAO.getDao(PostRequirement.class);
            String latestRequestDate = dao.getLatestRequestDate();
            // The stored string must include milliseconds in this exact layout; a value without
            // the ".SSS" part fails to parse and falls to the fallback date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if(latestRequestDate != null ) {
               latestDate = sdf.parse(latestRequestDate);
            }else{
                latestDate = idealFetchDate;
            }
        }catch (Exception ex){
            latestDate = idealFetchDate;
        }


        return latestDate;

    }

    /**
     * Takes only the first geocoder match. An empty result makes get(0) throw, and that, like any
     * other failure, is caught and gives null.
     */
    public static LatLng getLatLng(String countryName) {
        Geocoder geoCoder = new Geocoder(TelriVan.getAppInstance());
        LatLng latlng = null;
        try {
            List<Address> address = geoCoder.getFromLocationName(countryName, 1);
            latlng =  new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude() );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return latlng;
    }

    /**
     * Deletes stale stored requests and then asks the shared FetchPostRequirement instance to
     * fetch new ones, passing null.
     */
    public static void fetchPostRequirement(){
// get Dao
        try {
            Log.d("POST", "fetchPostRequirement");
            PostRequirementDao dao = TelriVan.DAO.getDao(PostRequirement.class);
            // Deletion comes before the fetch; an SQLException here skips the fetch entirely.
            dao.deleteStaleRequests();
            FetchPostRequirement postRequirement = FetchPostRequirement.getInstance();
            Log.d("POST", "fetchPostRequirement...1");
            postRequirement.fetchPostRequirement(null);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

}
