/*
 * Builds and runs a blood search dialog that hands the hosting screen either a place (state and
 * city) or the device's current coordinates. createDialog reads the mode set through searchBy,
 * fills the country, state and city pickers from Utils and the stored donor preferences, and wires
 * the buttons. showDialog then displays the dialog, so the calls go searchBy, createDialog,
 * showDialog. Picking a country or state looks up its states or cities through Utils. When none
 * are held, FetchParseData fetches them and the callbacks refill the lists while an overlay and
 * progress wheel are shown.
 */
package com.telrivan.csr;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.telrivan.csr.location.LocationService;
import com.telrivan.csr.model.CityFetchListener;
import com.telrivan.csr.model.FetchParseData;
import com.telrivan.csr.model.StateFetchListener;
import com.telrivan.csr.parser.Parser;
import com.telrivan.csr.utils.ProgressWheel;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.SearchObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for spinner selection, country picks, overlay clicks and both fetch
 * callbacks, so every callback reads and writes the same view and list fields.
 */
public class SearchDialog implements AdapterView.OnItemSelectedListener, StateFetchListener, CityFetchListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Chooses the form of the query: CITY reads the state and city spinners, while NEAR_BY asks
     * LocationService for the current location and hides the place pickers.
     */
    public enum SearchType {
        NEAR_BY, CITY
    }



    private final String TAG = SearchDialog.class.getName();

    Spinner bloodGroup_view;

    Spinner states_view;

    Spinner cities_view;

    AutoCompleteTextView country_view;

    TextView countryTextView;

    TextView stateTextView;

    TextView cityTextView;

    private OnDialogBtnListener dialogBtnClickListner = null;

    private ArrayAdapter<String> stateAdapter;

    private ArrayAdapter<String> cityAdapter;

    private ArrayAdapter<String> countryAdapter;

    /**
     * stateList and cityList back the adapters below. They are cleared and refilled in place,
     * followed by notifyDataSetChanged, so each adapter keeps pointing at the same list object.
     */
    private List<String> stateList;

    private List<String> cityList;

    private List<String> countryList;

    private LocationService locationservice = null;

    private double longitude;

    private double latitude;

    /**
     * Read in createDialog to choose which views are shown and filled; getSearchValue and the OK
     * callback read it again.
     */
    private SearchType searchBy = SearchType.CITY;

    private ProgressWheel mProgressBar;

    private View mOverlayView;

    private String state;

    private String city;

    private String country;

    private String bloodGroup;

    SearchObject object;

    private Button okBtn;

    private Button cancelBtn;

    private Spinner bloodGroupView;

    private View CancelBtnView;

    private View OkBtnView;

    private Context context;


    MaterialDialog searchDialog;



    /**
     * Starts the GPS client at construction, so a location may be available by the time a NEAR_BY
     * search reads it in getSearchValue.
     */
    public SearchDialog(Context context) {
        this.context = context;
        locationservice = new LocationService(context);
        locationservice.connectGpsClient();
    }

    /**
     * Registered on the overlay view; a view with a click listener consumes taps, so while the
     * overlay is visible touches do not reach the pickers beneath it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.progress_bar:
                Log.i(TAG, "blocking view clicked");
                break;
        }
    }

    public void createDialog() {
        // The context must implement OnDialogBtnListener; otherwise this cast throws
        // ClassCastException before the dialog is built.
        dialogBtnClickListner = (OnDialogBtnListener) context;

        searchDialog = new MaterialDialog.Builder(context)
                .typeface("Roboto-Medium.ttf", "RobotoCondensed-Regular.ttf")
                .titleColorRes(R.color.dialog_title_color)
                .positiveColorRes(R.color.dialog_positive_color)
                .negativeColorRes(R.color.dialog_negative_color)
                .title(R.string.find_blood_groop)
                .customView(R.layout.search_dialog_layout, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Left empty; the OK and Cancel work is done by the click listeners set on the
                    // action buttons at the end of createDialog.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).build();

        // All views come from the inflated custom layout, so these lookups must follow build().
        mProgressBar = (ProgressWheel) searchDialog.getCustomView().findViewById(R.id.progress_bar);
        mOverlayView = searchDialog.getCustomView().findViewById(R.id.overlay_view);
        mOverlayView.setOnClickListener(this);

        bloodGroup_view = (Spinner) searchDialog.getCustomView().findViewById(R.id.blood_group_view);
        country_view = (AutoCompleteTextView) searchDialog.getCustomView().findViewById(R.id.country_view);
        states_view = (Spinner) searchDialog.getCustomView().findViewById(R.id.states_view);
        cities_view = (Spinner) searchDialog.getCustomView().findViewById(R.id.cities_view);
        countryTextView = (TextView) searchDialog.getCustomView().findViewById(R.id.country_text_view);
        stateTextView = (TextView) searchDialog.getCustomView().findViewById(R.id.state_text_view);
        cityTextView = (TextView) searchDialog.getCustomView().findViewById(R.id.city_text_view);

        // Statelist view
        stateList = new ArrayList<String>();
        stateAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, stateList);

        if (searchBy == SearchType.CITY) {
            country_view.setVisibility(View.VISIBLE);
            states_view.setVisibility(View.VISIBLE);
            cities_view.setVisibility(View.VISIBLE);
            countryTextView.setVisibility(View.VISIBLE);
            stateTextView.setVisibility(View.VISIBLE);
            cityTextView.setVisibility(View.VISIBLE);

            countryList = Utils.getCountryList();

            countryAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,countryList);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            country_view.setAdapter(countryAdapter);

            // If no country is stored for the donor, default to India
            if (Utils.getStringPreferences("donor_country").isEmpty()) {
                Utils.saveStringPreferences("donor_country", "India");
            }

            country_view.setOnItemClickListener(this);

            int countryPosition = countryAdapter.getPosition(Utils.getStringPreferences("donor_country"));

            country_view.setText(Utils.getStringPreferences("donor_country"));

            // States come from the country name now in the text field, which is the stored
            // donor_country at this point, so the state list matches that country.
            stateList.addAll(Utils.getStateList(Utils.getCountryGeoNameID(country_view.getText().toString())));

            cityList = new ArrayList<String>();
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            states_view.setAdapter(stateAdapter);
            states_view.setOnItemSelectedListener(this);
            // -1 when donor_state is not in the list. Each use below maps a negative position to
            // 0; for example, -1 loads the cities of stateList.get(0).
            final int statePosition = stateAdapter.getPosition(Utils
                    .getStringPreferences("donor_state"));

            // The city list is filled for the chosen state before cityAdapter exists, so the
            // adapter is created already holding those cities.
            cityList.addAll(Utils.getCityList(Utils.getStateGeoNameID(stateList.get(statePosition >= 0 ? statePosition :0))));

            cityAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cities_view.setAdapter(cityAdapter);

            // Preselect the donor's stored state and city, falling back to the first entry

            states_view.setSelection(statePosition >= 0 ? statePosition : 0, true);

            // Runs later on the UI thread and applies the same state index again, after work
            // already queued there.
            states_view.post(new Runnable() {
                @Override
                public void run() {
                    if (statePosition < 0) {
                        states_view.setSelection(0);
                    } else {
                        states_view.setSelection(statePosition);
                    }

                }
            });

            // Position of the stored donor_city among the cities of the chosen state, or -1 when
            // absent; the posted Runnable turns -1 into the first city.
            final int cityPosition = cityAdapter.getPosition(Utils.getStringPreferences("donor_city"));
            cities_view.setSelection(cityPosition, true);
            cities_view.post(new Runnable() {
                @Override
                public void run() {
                    if (cityPosition<0) {
                        cities_view.setSelection(0);
                    } else {
                        cities_view.setSelection(cityPosition);
                    }
                }
            });

        } else {

            // NEAR_BY mode: the place pickers and their labels are hidden, and no adapters are
            // attached to them.
            country_view.setVisibility(View.GONE);
            states_view.setVisibility(View.GONE);
            cities_view.setVisibility(View.GONE);
            countryTextView.setVisibility(View.GONE);
            stateTextView.setVisibility(View.GONE);
            cityTextView.setVisibility(View.GONE);
        }

        OkBtnView = searchDialog.getActionButton(DialogAction.POSITIVE);
        // Dismisses first, then builds the result from the spinners' current selections and passes
        // it, with the mode, to the host.
        OkBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
                dialogBtnClickListner.okBtnClick(getSearchValue(), searchBy);
            }
        });

        CancelBtnView = searchDialog.getActionButton(DialogAction.NEGATIVE);
        CancelBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
                dialogBtnClickListner.cancelBtnClick();
            }
        });
    }

    /**
     * Must be called before createDialog, since the mode decides which views are shown and filled
     * there.
     */
    public void searchBy(SearchType searchby) {
        this.searchBy = searchby;
    }

    public void showDialog() {
        searchDialog.show();
        // Hides any country suggestion drop-down as the dialog opens, leaving the prefilled
        // country shown on its own.
        country_view.dismissDropDown();
    }


    /**
     * Always sets the blood group. CITY sets state and city and puts 0.0 in both coordinates.
     * NEAR_BY does not set state or city and passes the current coordinates, or null for both when
     * LocationService returns no location.
     */
    private SearchObject getSearchValue() {
        object = new SearchObject();
        object.setBloodGroup(bloodGroup_view.getSelectedItem().toString());
        if (searchBy == SearchType.CITY) {
            object.setState(states_view.getSelectedItem().toString());
            object.setCity(cities_view.getSelectedItem().toString());
            object.setLongitude(0.0);
            object.setLatitude(0.0);
        }
        else if(searchBy == SearchType.NEAR_BY)
        {
            Location loc = locationservice.getCurrentLocation();
            if ( loc== null)
            {
                object.setLongitude(null);
                object.setLatitude(null);
            }
            else
            {
                object.setLongitude(loc.getLongitude());
                object.setLatitude(loc.getLatitude());
            }
        }
        return object;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Only the state spinner is handled; a state change loads the cities of that state through
        // setCity.
        switch (parent.getId()) {
            case R.id.states_view:
                Log.i("STL", "state selected : " + stateList.get(position));
                setCity(position);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Resets the selection to the first state and loads its cities, so state and city never point
     * at different countries. A country with no states leaves OK disabled, as there is no state
     * to search in.
     */
    private void updateStateList(String geoNameID) {
        Log.i("STL","updateStateList");
        stateList.clear();
        stateList.addAll(Utils.getStateList(geoNameID));
        stateAdapter.notifyDataSetChanged();
        // Re-enables the state spinner that onItemClick disabled, and removes the overlay in case
        // the states came from a fetch.
        states_view.setEnabled(true);
        cancelProgressBar();
        OkBtnView.setEnabled(!stateList.isEmpty());
        if (!stateList.isEmpty()) {
            states_view.setSelection(0);
            setCity(0);
        }
    }

    /**
     * Rebuilds cityList in place from Utils for the given state. An empty result becomes the
     * single entry "NA", so the spinner has an item to show. The selection and the overlay are
     * left as they are.
     */
    private void updateCityList(String geoNameID) {
        cityList.clear();
        List<String> tmpCityList = Utils.getCityList(geoNameID);
        if(tmpCityList.isEmpty())
        {
            tmpCityList.add("NA");
        }
        cityList.addAll(tmpCityList);
        cityAdapter.notifyDataSetChanged();
        cities_view.setEnabled(true);
    }

    @Override
    public void onFetchCitySuccess(List<ParseObject> fetchedList) {
        // Parsing runs first; updateCityList then reads the cities through Utils for the state
        // currently selected in the spinner.
        Parser parser = new Parser();
        parser.parseCity(fetchedList);
        updateCityList(Utils.getStateGeoNameID(states_view.getSelectedItem().toString()));
        cancelProgressBar();
    }

    @Override
    public void onFetchCityFailed(ParseException e) {
        cancelProgressBar();
        cities_view.setEnabled(true);
    }


    @Override
    public void onFetchStateSuccess(List<ParseObject> fetchedList) {
        // The country is read from the text field as it stands when the answer arrives.
        // updateStateList then clears the overlay, enables OK only if states exist, and selects
        // the first state.
        Parser parser = new Parser();
        parser.parseState(fetchedList);
        updateStateList(Utils.getCountryGeoNameID(country_view.getText().toString()));
    }

    @Override
    public void onFetchStateFailed(ParseException e) {
        cancelProgressBar();
        states_view.setEnabled(true);
        cities_view.setEnabled(true);
    }

    /**
     * The overlay is shown with the wheel so that taps are caught while a fetch runs;
     * cancelProgressBar hides both.
     */
    private void showProgressBar() {
        mOverlayView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.spin();
    }

    private void cancelProgressBar() {
        mOverlayView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.stopSpinning();
    }

    /**
     * Implemented by the context passed to the constructor; okBtnClick receives the built
     * SearchObject and the mode in force.
     */
    public interface OnDialogBtnListener {
        public void okBtnClick(SearchObject object,SearchType type);

        public void cancelBtnClick();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Log.i(TAG, "country selected : " + adapterView.getAdapter().getItem(pos));
        // Geo name id for the picked suggestion's text. Both spinners stay disabled until the
        // state list is refilled here or in a fetch callback.
        String countryGeoNameId = Utils.getCountryGeoNameID(adapterView.getAdapter().getItem(pos).toString());
        states_view.setEnabled(false);
        cities_view.setEnabled(false);
        // States already held are used at once. With none, a fetch starts, and onFetchStateSuccess
        // or onFetchStateFailed finishes the update.
        if (Utils.getStateList(countryGeoNameId).size() > 0) {
            updateStateList(countryGeoNameId);
        } else {
            showProgressBar();
            FetchParseData.getInstance().fetchState(countryGeoNameId, this);
        }
    }

    /**
     * The local cityList only decides whether cities are held for the state; the field of the same
     * name is refilled by updateCityList. A null or empty result starts a fetch with the overlay
     * shown, and the city spinner stays disabled until updateCityList or onFetchCityFailed
     * re-enables it.
     */
    private void setCity(int position) {
        final String stateGeoNameId = Utils.getStateGeoNameID(stateList.get(position));
        List<String> cityList = Utils.getCityList(stateGeoNameId);
        cities_view.setEnabled(false);
        if (cityList == null || cityList.size() <= 0) {
            showProgressBar();
            FetchParseData.getInstance().fetchCity(stateGeoNameId, this);
        } else {
            Log.i("STL","onItemSelected updateCityList : ");
            updateCityList(stateGeoNameId);
        }
    }
}
