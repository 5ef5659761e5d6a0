/*
 * Collects a donor's details and place, then either saves a new donor record in the background or
 * passes the edited donor to FetchDonorModel for an update. Country, state and city form a chain:
 * a country fills the state spinner, and a selected state fills the city spinner. Each list comes
 * from Utils' cache, with a Parse fetch only when that cache is empty, and the fetch callbacks
 * rebuild the list. A progress wheel and overlay cover the form while a request runs. On success
 * the fields are copied into preferences, which seed the form's defaults next time.
 */
package com.telrivan.csr;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.telrivan.csr.location.LocationService;
import com.telrivan.csr.model.CityFetchListener;
import com.telrivan.csr.model.DonorUpdateListener;
import com.telrivan.csr.model.FetchDonorModel;
import com.telrivan.csr.model.FetchParseData;
import com.telrivan.csr.model.StateFetchListener;
import com.telrivan.csr.parser.Parser;
import com.telrivan.csr.push.TelriVanPush;
import com.telrivan.csr.utils.Constants;
import com.telrivan.csr.utils.ProgressWheel;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Donor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The donor's form: registers a new donor on Parse, or with the extra "update_donor_profile"
 * updates the stored donor's profile.
 */
public class ActivityRegistration extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, StateFetchListener,
        CityFetchListener, DonorUpdateListener {

    private TextView txtName, txtNumber, txtEmail;
    private Spinner bloodGroupView, genderView, stateView, cityView;
    private AutoCompleteTextView countryView;
    private ProgressWheel mProgressBar;
    private View mOverlayView;
    private LocationService locationservice;
    /**
     * These backing lists are shared with the two adapters. They are cleared and refilled in place
     * and the adapter is then notified, so the adapters never need replacing.
     */
    private final List<String> stateList = new ArrayList<>();
    private final List<String> cityList = new ArrayList<>();
    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Read in onCreate before initUI, which uses it to prefill the form. It also picks the update
     * path on submit.
     */
    private boolean isUpdateProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        isUpdateProfile = getIntent().getBooleanExtra(Constants.UPDATE_DONOR_PROFILE, false);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(isUpdateProfile ? R.string.action_update_profile : R.string.action_register_user);
        }
        initUI();
    }

    private void initUI() {
        txtName = (TextView) findViewById(R.id.name);
        txtNumber = (TextView) findViewById(R.id.mobile_number);
        txtEmail = (TextView) findViewById(R.id.email);
        bloodGroupView = (Spinner) findViewById(R.id.blood_group);
        genderView = (Spinner) findViewById(R.id.gender);
        countryView = (AutoCompleteTextView) findViewById(R.id.country_view);
        stateView = (Spinner) findViewById(R.id.states_view);
        cityView = (Spinner) findViewById(R.id.cities_view);
        mProgressBar = (ProgressWheel) findViewById(R.id.progress_bar);
        mOverlayView = findViewById(R.id.overlay_view);
        // The overlay gets a click listener only so that it takes taps while it is shown. onClick
        // has no case for it, so those taps do nothing and the form beneath cannot be used during
        // a request.
        mOverlayView.setOnClickListener(this);
        findViewById(R.id.terms_link).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Utils.getCountryList());
        countryView.setAdapter(countryAdapter);
        countryView.setOnItemClickListener(this);
        // With no stored country, India is stored and shown, so the first state lookup has a
        // country name to resolve.
        if (Utils.getStringPreferences(Constants.DONOR_COUNTRY).isEmpty()) {
            Utils.saveStringPreferences(Constants.DONOR_COUNTRY, "India");
        }
        countryView.setText(Utils.getStringPreferences(Constants.DONOR_COUNTRY));

        stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateView.setAdapter(stateAdapter);
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityView.setAdapter(cityAdapter);

        if (isUpdateProfile) {
            txtName.setText(Utils.getStringPreferences(Constants.DONOR_NAME));
            txtNumber.setText(Utils.getStringPreferences(Constants.DONOR_CONTACT));
            txtEmail.setText(Utils.getStringPreferences(Constants.DONOR_EMAIL_ID));
            List<String> bloodGroups = Arrays.asList(getResources().getStringArray(R.array.bloodgroup_types));
            // indexOf gives -1 when the stored group is missing or not in the array, and Math.max
            // turns that into the first entry.
            bloodGroupView.setSelection(Math.max(bloodGroups.indexOf(Utils.getStringPreferences(Constants.DONOR_BLOOD_GROUP)), 0));
        }
        // This fills the states for the shown country and also selects a state and loads its
        // cities, so the state listener is attached only afterwards.
        updateStateList(Utils.getCountryGeoNameID(countryView.getText().toString()));
        stateView.setOnItemSelectedListener(this);

        locationservice = new LocationService(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects the location client each time the screen starts, so registerDonor can ask it
        // for the current position.
        locationservice.connectGpsClient();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button:
                // Both paths submit only after validation. An update sends only the form's fields,
                // without the device ID or coordinates that registration adds.
                if (validateRegisterValue()) {
                    if (isUpdateProfile) {
                        showProgressBar();
                        FetchDonorModel.getInstance().updateDonor(getDonor(), this);
                    } else {
                        registerDonor();
                    }
                }
                break;
            case R.id.terms_link:
                Utils.showCustomView(this);
                break;
        }
    }

    /**
     * Runs every field check without stopping at the first failure, so all field errors show
     * together. The number must have exactly CONTACT_NUMBER_LENGTH characters. A missing state or
     * city selection fails the form without marking any field.
     */
    private boolean validateRegisterValue() {
        boolean retVal = true;
        if (txtNumber.getText().toString().length() != Constants.CONTACT_NUMBER_LENGTH) {
            txtNumber.setError(getResources().getText(R.string.number_input_error));
            retVal = false;
        }
        if (txtName.getText().toString().isEmpty()) {
            txtName.setError(getResources().getText(R.string.contact_name_input_error));
            retVal = false;
        }
        if (!Utils.validateEmail(txtEmail.getText().toString())) {
            txtEmail.setError(getResources().getText(R.string.email_input_error));
            retVal = false;
        }
        return retVal && stateView.getSelectedItem() != null && cityView.getSelectedItem() != null;
    }

    /**
     * Reads every value from the views as they stand. Callers validate first, because a spinner
     * with no selection would make getSelectedItem() null here.
     */
    private Donor getDonor() {
        Donor donor = new Donor();
        donor.setName(txtName.getText().toString());
        donor.setNumber(txtNumber.getText().toString());
        donor.setEmail(txtEmail.getText().toString());
        donor.setBloodGroup(bloodGroupView.getSelectedItem().toString());
        donor.setGender(genderView.getSelectedItem().toString());
        donor.setCountry(countryView.getText().toString());
        donor.setState(stateView.getSelectedItem().toString());
        donor.setCity(cityView.getSelectedItem().toString());
        return donor;
    }

    private void registerDonor() {
        final Donor donor = getDonor();
        donor.setDeviceID(Utils.getDeviceID());
        // Prefers the device's current fix and otherwise falls back to the city's coordinates from
        // Utils. If that is null too, the donor is saved without latitude, longitude or location.
        Location currentLocation = locationservice.getCurrentLocation();
        LatLng position = currentLocation != null
                ? new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())
                : Utils.getLatLngForCityName(donor.getCity());
        if (position != null) {
            donor.setLatitude(position.latitude);
            donor.setLongitude(position.longitude);
            donor.setLocation(position.latitude, position.longitude);
        }
        donor.uploadToParse();
        showProgressBar();
        // The callback arrives after the background save, and the overlay stays up until then.
        donor.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                cancelProgressBar();
                if (e == null) {
                    // Local state is written only after the server accepted the donor, so the
                    // stored object id is the one Parse assigned.
                    Utils.saveStringPreferences(Constants.DONOR_OBJID, donor.getObjectId());
                    saveDonorPreferences(donor);
                    Utils.saveUserRegistrationStatus(true);
                    Utils.saveBooleanPreference(Constants.IS_DONOR_REGISTERED, true);
                    // Subscribes to two channels: one named by Utils from city and blood group,
                    // and one for donation requests in the donor's country. Whitespace is stripped
                    // from the country, so "New Zealand" is appended as "NewZealand".
                    TelriVanPush.RegisterForPush(Utils.getPushChannelName(donor.getCity(), donor.getBloodGroup()));
                    TelriVanPush.RegisterForPush(TelriVanPush.DONATION_REQ_PUSH_CHANNEL
                            + donor.getCountry().replaceAll("\\s", ""));
                    startActivity(new Intent(ActivityRegistration.this, MapFinderActivity.class));
                    finish();
                } else {
                    Utils.ShowParseErrorMsg(ActivityRegistration.this, e);
                }
            }
        });
    }

    /**
     * These are the keys that initUI and the list updates read back to prefill fields and choose
     * default selections.
     */
    private void saveDonorPreferences(Donor donor) {
        Utils.saveStringPreferences(Constants.DONOR_NAME, donor.getName());
        Utils.saveStringPreferences(Constants.DONOR_CONTACT, donor.getNumber());
        Utils.saveStringPreferences(Constants.DONOR_BLOOD_GROUP, donor.getBloodGroup());
        Utils.saveStringPreferences(Constants.DONOR_EMAIL_ID, donor.getEmail());
        Utils.saveStringPreferences(Constants.DONOR_STATE, donor.getState());
        Utils.saveStringPreferences(Constants.DONOR_CITY, donor.getCity());
        Utils.saveStringPreferences(Constants.DONOR_COUNTRY, donor.getCountry());
    }

    @Override
    public void onUpdateDonorSuccess() {
        // Rebuilds the donor from the views, so it stores what was submitted as long as the form
        // is not changed while the update runs.
        saveDonorPreferences(getDonor());
        cancelProgressBar();
        finish();
    }

    @Override
    public void onUpdateDonorFailed() {
        cancelProgressBar();
        Toast.makeText(this, getResources().getString(R.string.failed_response_prompt),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Only a picked suggestion reaches this path. Typing a country without picking one leaves
        // the states as they were.
        String countryGeoNameId = Utils.getCountryGeoNameID(adapterView.getAdapter().getItem(pos).toString());
        // A non-empty cached list is shown at once. Otherwise the states are fetched, and
        // onFetchStateSuccess fills the spinner.
        if (Utils.getStateList(countryGeoNameId).size() > 0) {
            updateStateList(countryGeoNameId);
        } else {
            showProgressBar();
            FetchParseData.getInstance().fetchState(countryGeoNameId, this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setCity(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows the country's states with the stored state selected, else the first, and its cities.
     */
    private void updateStateList(String countryGeoNameId) {
        stateList.clear();
        stateList.addAll(Utils.getStateList(countryGeoNameId));
        stateAdapter.notifyDataSetChanged();
        // getPosition returns -1 when the stored state is not in the new list, for example after
        // switching country, and Math.max then selects the first state.
        int statePosition = Math.max(stateAdapter.getPosition(Utils.getStringPreferences(Constants.DONOR_STATE)), 0);
        stateView.setSelection(statePosition);
        // Hides the wheel from a state fetch before setCity runs, so a city fetch that setCity
        // starts keeps its own wheel visible.
        cancelProgressBar();
        // With no states, setCity's stateList.get would throw, so cities are loaded only when
        // states exist.
        if (!stateList.isEmpty()) {
            setCity(statePosition);
        }
    }

    /**
     * Follows the same cache-or-fetch rule as the states. Cached cities show at once; otherwise
     * onFetchCitySuccess fills them after the fetch.
     */
    private void setCity(int statePosition) {
        String stateGeoNameId = Utils.getStateGeoNameID(stateList.get(statePosition));
        if (Utils.getCityList(stateGeoNameId).size() > 0) {
            updateCityList(stateGeoNameId);
        } else {
            showProgressBar();
            FetchParseData.getInstance().fetchCity(stateGeoNameId, this);
        }
    }

    private void updateCityList(String stateGeoNameId) {
        cityList.clear();
        cityList.addAll(Utils.getCityList(stateGeoNameId));
        // An empty result still gets one placeholder entry, so the city spinner has a selection,
        // which validation and getDonor need.
        if (cityList.isEmpty()) {
            cityList.add("NA");
        }
        cityAdapter.notifyDataSetChanged();
        // Falls back to the first city when the stored city is not in this list.
        cityView.setSelection(Math.max(cityAdapter.getPosition(Utils.getStringPreferences(Constants.DONOR_CITY)), 0));
    }

    @Override
    public void onFetchStateSuccess(List<ParseObject> fetchedList) {
        // The list is then rebuilt through Utils.getStateList rather than from fetchedList, using
        // the country text shown now.
        new Parser().parseState(fetchedList);
        updateStateList(Utils.getCountryGeoNameID(countryView.getText().toString()));
    }

    @Override
    public void onFetchStateFailed(ParseException e) {
        cancelProgressBar();
    }

    @Override
    public void onFetchCitySuccess(List<ParseObject> fetchedList) {
        new Parser().parseCity(fetchedList);
        // Rebuilds the cities for the state selected when the reply arrives, reading them through
        // Utils.getCityList.
        updateCityList(Utils.getStateGeoNameID(stateView.getSelectedItem().toString()));
        cancelProgressBar();
    }

    @Override
    public void onFetchCityFailed(ParseException e) {
        cancelProgressBar();
    }

    /**
     * Shown before each request and hidden in its callbacks; the overlay blocks input while it is
     * visible.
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
}
