/*
 * A form where a requester enters a name, contact number, country, state, city and blood group,
 * then stores a donation request and notifies matching donors by push. Choosing a country refills
 * the state spinner, and choosing a state refills the city spinner. Each list comes from the lists
 * Utils returns, or is fetched through FetchParseData when that list is empty, with the
 * StateFetchListener and CityFetchListener callbacks parsing the result and refreshing the
 * adapters. Posting validates the form, builds a DonationRequest and saves it in the background;
 * only a successful save sends the push, and a successful push finishes the activity. A progress
 * wheel and a click-swallowing overlay stay up while a fetch or post is running.
 */
package com.telrivan.csr;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.telrivan.csr.location.LocationService;
import com.telrivan.csr.model.CityFetchListener;
import com.telrivan.csr.model.FetchParseData;
import com.telrivan.csr.model.StateFetchListener;
import com.telrivan.csr.parser.Parser;
import com.telrivan.csr.utils.Constants;
import com.telrivan.csr.utils.ProgressWheel;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.DonationRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PostRequirementActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,StateFetchListener,CityFetchListener,AdapterView.OnItemClickListener{

    private static final String TAG = PostRequirementActivity.class.getName();
    private Spinner stateView,cityView,bloodGrpView;

    private TextView txtName,txtNumber;

    private Button postButton;

    private LocationService locationservice=null;
    /**
     * Built by postRequirement and read again later by the save and push callbacks, the analytics
     * event and the push payload.
     */
    private DonationRequest postRequest;
    private Context context;

    private ProgressWheel mProgressBar;
    private View mOverlayView;
    private AutoCompleteTextView countryView;
    private List<String> countryList;

    /**
     * cityList and stateList back these adapters and are cleared and refilled in place, so
     * notifyDataSetChanged is enough to refresh the spinners.
     */
    private ArrayAdapter<String> cityAdapter;
    private List<String> cityList;
    private ArrayAdapter<String> stateAdapter;
    private List<String> stateList;
    private ArrayAdapter<String> countryAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.post_requirement_view);
        context = this;
        initUI();
    }

    /**
     * Restores the saved country, state and city from preferences in that order, because each list
     * is derived from the one chosen before it.
     */
    private void initUI() {
        txtName = (TextView)findViewById(R.id.name);
        txtNumber = (TextView)findViewById(R.id.mobile_number);

        countryView = (AutoCompleteTextView) findViewById(R.id.country_view);


        countryList = Utils.getCountryList();
        countryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countryList);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryView.setAdapter(countryAdapter);
        countryView.setOnItemClickListener(this);

        // default country is India
        if(Utils.getStringPreferences("donor_country").isEmpty()) {
            Utils.saveStringPreferences("donor_country","India");
        }
        // getPosition returns -1 when the saved country is not in the list, and the next step then
        // falls back to index 0, the first country.
        final int countryPosition  = countryAdapter.getPosition(Utils.getStringPreferences("donor_country"));

        countryView.setText(Utils.getStringPreferences("donor_country"));

        stateList = new ArrayList<>();
        stateList.addAll(Utils.getStateList(Utils.getCountryGeoNameID(countryList.get(countryPosition < 0 ? 0:countryPosition))));

        cityView = (Spinner)findViewById(R.id.cities_view);
        stateView = (Spinner)findViewById(R.id.states_view);

        cityList = new ArrayList<>();

        stateAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // With no saved state, or one missing from this country, statePosition is -1 and the
        // cities of the first state are loaded instead.
        final int statePosition  = stateAdapter.getPosition(Utils.getStringPreferences("donor_state"));
        cityList.addAll(Utils.getCityList(Utils.getStateGeoNameID(stateList.get(statePosition < 0 ? 0 : statePosition))));

        cityAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityView.setAdapter(cityAdapter);

        stateView.setSelection(statePosition  >= 0 ? statePosition : 0,true);
        // post queues this to run after the current setup, including setAdapter below, so the
        // restored selection is applied once the adapter is attached.
        stateView.post(new Runnable() {
            @Override
            public void run() {
                if(statePosition < 0) {
                    stateView.setSelection(0);
                }else {
                    stateView.setSelection(statePosition);
                }
            }
        });

        stateView.setAdapter(stateAdapter);
        stateView.setOnItemSelectedListener(this);

        // restore the saved city
        Log.i(TAG, "city :" + Utils.getStringPreferences("donor_city"));
        // -1 when the saved city is absent; the posted runnable below then selects index 0.
        final int cityPosition = cityAdapter.getPosition(Utils.getStringPreferences("donor_city"));

        cityView.setSelection(cityPosition,true);
        cityView.post(new Runnable() {
            @Override
            public void run() {
                if(cityPosition < 0) {
                    cityView.setSelection(0);
                }else {
                    cityView.setSelection(cityPosition);
                }
            }
        });
        cityView.setOnItemSelectedListener(this);


        // postRequirement reads the current location from this service, and onStart connects its
        // GPS client.
        locationservice = new LocationService(this);

        bloodGrpView = (Spinner)findViewById(R.id.blood_group);
        bloodGrpView.setOnItemSelectedListener(this);

        postButton = (Button)findViewById(R.id.postBtn);
        postButton.setOnClickListener(this);

        mProgressBar = (ProgressWheel) findViewById(R.id.progress_bar);
        this.mOverlayView = findViewById(R.id.overlay_view);
        // The overlay covers the form while a fetch or post runs; giving it a click listener makes
        // it consume taps so the widgets beneath cannot be used.
        mOverlayView.setOnClickListener(this);

        // enable home button handler
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(R.string.request_title);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        locationservice.connectGpsClient();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.postBtn:
                if(validateRequirementValue()) {
                    // The push is sent from saveRequest once the save has succeeded, so donors
                    // are only notified of a stored request.
                    postRequirement();
                }
                break;
            case R.id.overlay_view:
                // block view clicks and do nothing
                Log.i(TAG, "blocking view clicked");
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard is hidden for every spinner, but only the state spinner triggers work here;
        // the city and blood group selections are simply read at post time.
        Utils.hideSoftKeyBoard((Activity)context);
        switch (parent.getId()) {
            case R.id.states_view:
                String stateGeoNameId = Utils.getStateGeoNameID(stateList.get(position));
                List<String> cityList = Utils.getCityList(stateGeoNameId);
                // A non-empty list is shown directly; otherwise the progress wheel stays up until
                // onFetchCitySuccess or onFetchCityFailed hides it.
                if(cityList!=null && cityList.size() > 0) {
                    updateCityList(stateGeoNameId);
                }else{
                    showProgressBar();
                    FetchParseData.getInstance().fetchCity(stateGeoNameId,this);
                }
                Log.i(TAG, "state selected : " + stateList.get(position));
                break;
        }
    }

    /**
     * Called with cached states or after onFetchStateSuccess; it hides the progress wheel that
     * setStateValues showed when a fetch was needed.
     */
    private void updateStateList(String geoNameID) {
        stateList.clear();
        stateList.addAll(Utils.getStateList(geoNameID));
        stateAdapter.notifyDataSetChanged();

        cancelProgressBar();

        // A new country starts with its first state selected, and setCity(0) then loads that
        // state's cities; a country with no states has none to select or load.
        if(!stateList.isEmpty()) {
            stateView.setSelection(0);
            setCity(0);
        }
    }

    /**
     * Reloads the city adapter for a state from Utils, replacing the previous contents entirely.
     */
    private void updateCityList(String geoNameID) {
        cityList.clear();
        List<String> tmpCityList = Utils.getCityList(geoNameID);
        // A state with no cities shows a single NA entry, so the spinner still has an item and a
        // post carries NA as the city.
        if(tmpCityList.isEmpty()) {
            tmpCityList.add("NA");
        }
        cityList.addAll(tmpCityList);
        cityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Every check runs rather than stopping at the first failure, so the number and name fields
     * can show their errors together. The number must be exactly Constants.CONTACT_NUMBER_LENGTH
     * characters; an empty number fails the same test. A missing state or city blocks posting
     * without any error message.
     */
    private boolean validateRequirementValue() {
        boolean retVal = true;
        if(txtNumber.getText().toString().isEmpty() || txtNumber.getText().toString().length()!=Constants.CONTACT_NUMBER_LENGTH){
            retVal=false;
            txtNumber.setError(getResources().getText(R.string.number_input_error));
        }
        if(txtName.getText().toString().isEmpty()){
            txtName.setError(getResources().getText(R.string.contact_name_input_error));
            retVal=false;
        }
        if(stateView.getSelectedItem()== null){
            retVal=false;
        }
        if(cityView.getSelectedItem() == null){
            retVal=false;
        }
        return retVal;
    }

    /**
     * Copies the form into a new DonationRequest and starts the save; the push is sent only from
     * the save callback.
     */
    private void postRequirement() {
        postRequest = new DonationRequest();
        postRequest.setNumber(txtNumber.getText().toString());
        postRequest.setRequesterName(txtName.getText().toString());
        postRequest.setRequesterCountry(countryView.getText().toString());
        postRequest.setRequesterState(stateView.getSelectedItem().toString());
        postRequest.setRequesterCity(cityView.getSelectedItem().toString());
        postRequest.setRequiredBloodGroup(bloodGrpView.getSelectedItem().toString());

        // add push channel as country specific
        String countryPushChannel = "donationreq"+ countryView.getText().toString().replaceAll("\\s","");
        postRequest.setPushChannel(countryPushChannel);

        Location currentLocation = locationservice.getCurrentLocation();
        // Without a location fix the request is still posted, only without coordinates.
        if(currentLocation != null) {
            Log.i("DonationRequest", "Location :" + currentLocation.getLatitude() + "," + currentLocation.getLongitude());
            postRequest.setRequesterLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        showProgressBar();
        postRequest.uploadToParse();

        // Save it to Parse
        saveRequest();
    }

    /**
     * Called only after the request has been saved. It targets installations subscribed to the
     * channel built from the requester's city and blood group, and excludes this device's
     * installation so the requester does not receive their own request.
     */
    public void sendPush() {
        ParsePush push = new ParsePush();
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("channels",Utils.getPushChannelName(postRequest.getRequesterCity(), postRequest.getRequiredBloodGroup()));
        String deviceInstallationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        if(deviceInstallationId != null && !deviceInstallationId.isEmpty()) {
            pushQuery.whereNotEqualTo("installationId", deviceInstallationId);
        }
        Log.i(TAG, "channel name: " + Utils.getPushChannelName(postRequest.getRequesterCity(), postRequest.getRequiredBloodGroup()));
        push.setQuery(pushQuery);
        // After 24 hours an undelivered push is dropped.
        push.setExpirationTimeInterval(Constants.PUSH_EXPIRY_TIME);
        push.setData(getPushJsonObj());
        push.sendInBackground(new SendCallback() {
            @Override
            public void done(ParseException e) {
                // On success the progress wheel stops here, not in saveRequest, and the activity
                // finishes; the save has already completed.
                if(e == null){
                    cancelProgressBar();
                    addPostRequestAnalytics();

                    PostRequirementActivity.this.finish();
                    Log.i(TAG, "blood request send successfully");
                }
                else{
                    cancelProgressBar();
                    showPostFailedDialog();
                    Log.e(TAG, "blood request sending fail !!! " + e.getMessage());
                }
            }
        });
    }

    /**
     * Records one Post event with the blood group as a custom field, sent only after the push has
     * gone out.
     */
    private void addPostRequestAnalytics() {
        // Send event analytics for the posted request
        Tracker tracker = TelriVan.getAnalyticsTracker();
        tracker.setScreenName("PostRequirement");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("TelriVan")
                .setAction("Post")
                .setLabel("PostRequirement")
                .set("BloodGroup",postRequest.getRequiredBloodGroup())
                .build());
    }

    /**
     * Builds the push payload with message, number and date.
     * @return
     */
    private JSONObject getPushJsonObj(){
        // If any put fails the error is only logged, and the payload is returned with whatever
        // keys were added before the failure.
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", createPushMessage());
            obj.put("number",postRequest.getNumber());
            obj.put("date", getPostTime());
        }catch (Exception exception) {
            Log.e(TAG, " error :"+exception.getMessage());
        }
        Log.i(TAG,"Push obj :"+obj.toString());
        return obj;
    }

    private String createPushMessage(){
        // The message format from resources receives the requester name first, then the blood
        // group.
        return String.format(getResources().getString(R.string.push_msg_format), postRequest.getRequesterName(), postRequest.getRequiredBloodGroup());
    }

    private String getPostTime(){
        // Two-digit month, day and year, then 24-hour time, formatted in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        return sdf.format(Calendar.getInstance().getTime());
    }

    // save request to Parse
    private void saveRequest() {
        // On success the user is marked registered and sendPush takes over, leaving the progress
        // wheel running until the push completes; on failure the wheel is hidden and the failure
        // dialog is shown.
        postRequest.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e==null){
                    Log.i("DonationRequest","Register Successful!!!!");
                    Utils.saveUserRegistrationStatus(true);
                    sendPush();
                }else {
                    cancelProgressBar();
                    showPostFailedDialog();
                }
            }
        });
    }

    /**
     * Shows the spinning wheel together with the overlay, so the form cannot be touched while a
     * task runs.
     */
    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.spin();
        mOverlayView.setVisibility(View.VISIBLE);
    }

    private void cancelProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.stopSpinning();
        mOverlayView.setVisibility(View.GONE);
    }

    /**
     * A single OK button that only dismisses the dialog; the user stays on the form and can post
     * again.
     */
    private void showPostFailedDialog(){
        new MaterialDialog.Builder(this)
                .titleColorRes(R.color.dialog_title_color)
                .positiveColorRes(R.color.dialog_positive_color)
                .title(R.string.app_name)
                .content(R.string.post_failed_prompt)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes the form without posting.
        if (item.getItemId() == android.R.id.home ) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFetchCitySuccess(List<ParseObject> fetchedList) {
        Parser parser = new Parser();
        parser.parseCity(fetchedList);

        // Reloads cities for whichever state the spinner currently selects.
        updateCityList(Utils.getStateGeoNameID(stateView.getSelectedItem().toString()));

        cancelProgressBar();
    }

    @Override
    public void onFetchCityFailed(ParseException e) {
        cancelProgressBar();
    }

    @Override
    public void onFetchStateSuccess(List<ParseObject> fetchedList) {
        Parser parser = new Parser();
        parser.parseState(fetchedList);

        // The country is read from the autocomplete text, so the states shown follow what the box
        // displays.
        updateStateList(Utils.getCountryGeoNameID(countryView.getText().toString()));
    }

    @Override
    public void onFetchStateFailed(ParseException e) {
        cancelProgressBar();
    }

    /**
     * Runs only when a country is picked from the dropdown; typing a name without picking it does
     * not reload the states.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Log.i(TAG, "country selected : " + adapterView.getAdapter().getItem(pos));
        final String countryGeoNameId = Utils.getCountryGeoNameID(adapterView.getAdapter().getItem(pos).toString());
        setStateValues(countryGeoNameId);
    }

    /**
     * Uses the cached states when any exist; otherwise it fetches them and updateStateList runs
     * later from onFetchStateSuccess.
     */
    private void setStateValues(final String countryGeoNameId) {
        if(Utils.getStateList(countryGeoNameId).size()>0) {
            updateStateList(countryGeoNameId);
        }else{
            showProgressBar();
            FetchParseData.getInstance().fetchState(countryGeoNameId,this);
        }
    }

    /**
     * The same cache-or-fetch choice the state spinner makes, used for the first state after the
     * country changes.
     */
    private void setCity(int position) {
        String stateGeoNameId = Utils.getStateGeoNameID(stateList.get(position));
        List<String> cityList = Utils.getCityList(stateGeoNameId);
        if(cityList!=null && cityList.size() > 0) {
            updateCityList(stateGeoNameId);
        }else{
            showProgressBar();
            FetchParseData.getInstance().fetchCity(stateGeoNameId,this);
        }
    }

}
