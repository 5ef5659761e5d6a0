/*
 * Decides the first screen at launch and prepares preferences and push channels on the way. A
 * locally registered user gets a default country and the country push channel, then the map screen
 * after SPLASH_TIME_OUT. Otherwise, with a network, the donor is looked up by device ID. One match
 * is copied into preferences and the states of the donor's country are fetched, and the map opens
 * shortly after that fetch ends either way. Any other match count stores the default country and
 * opens the map after SPLASH_PARSE_TIME_OUT.
 */
package com.telrivan.csr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.telrivan.csr.model.DonorFetchListener;
import com.telrivan.csr.model.FetchDonorModel;
import com.telrivan.csr.model.FetchParseData;
import com.telrivan.csr.model.StateFetchListener;
import com.telrivan.csr.parser.Parser;
import com.telrivan.csr.push.TelriVanPush;
import com.telrivan.csr.utils.ProgressWheel;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Donor;

import java.util.List;

public class SplashActivity extends Activity implements DonorFetchListener, StateFetchListener {
    private final String TAG = SplashActivity.class.getName();
    /**
     * Delays in milliseconds: the full wait for an already registered user, and the short wait
     * before opening the map after a donor or state fetch.
     */
    private final int SPLASH_TIME_OUT = 2000;
    private final int SPLASH_PARSE_TIME_OUT = 500;
    Handler splashHandler;
    /**
     * Becomes true only when the device ID lookup returns exactly one donor; onFetchDonorSuccess
     * then saves it as "is_donor_registered".
     */
    Boolean isUserRegisterOnParse = false;
    private ProgressWheel progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        init();
        splashHandler = new Handler();
        if (Utils.isUserRegistered()) {
            Log.i(TAG, "User already Register");
            progressBar.spin();

            /* Check the stored country info,
             * and save the default country if none is set
             */
            String CountryName = Utils.getStringPreferences("donor_country");
            if (CountryName== null || CountryName.isEmpty()) {
                Utils.saveStringPreferences("donor_country",
                        "India");
            }

            //Register for the country push channel if not yet registered
            String pushChannel = "donationreq"
                    + Utils.getStringPreferences("donor_country").
                    replaceAll("\\s", "");

            // The channel name is "donationreq" plus the country with all whitespace removed; for
            // example, "New Zealand" gives "donationreqNewZealand". It is registered only when not
            // already registered.
            if (!TelriVanPush
                    .isPushChannelRegistered(pushChannel)) {
                TelriVanPush.RegisterForPush(
                        pushChannel);
            }

            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMapActivity();
                }
            }, SPLASH_TIME_OUT);
        } else {
            Log.i(TAG, "checking registration at Parse");
            // Without a network, registration cannot be checked. The wheel stops and a
            // non-cancelable dialog is shown, whose OK finishes this activity.
            if (Utils.isNetworkAvailable()) {
                progressBar.spin();
                FetchDonorModel.getInstance().getDonor(Utils.getDeviceID(), this);
            } else {
                progressBar.stopSpinning();
                showEnableNetworkMessage();
            }

        }
    }

    private void showEnableNetworkMessage() {
        new MaterialDialog.Builder(this)
                .titleColorRes(R.color.dialog_title_color)
                .positiveColorRes(R.color.dialog_positive_color)
                .title(R.string.nw_error)
                .theme(Theme.LIGHT)
                .content(R.string.nw_error_message)
                .positiveText(R.string.ok)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        progressBar = (ProgressWheel) findViewById(R.id.splash_progress_bar);
    }

    private void startMapActivity() {
        startActivity(new Intent(this, MapFinderActivity.class));
        progressBar.stopSpinning();
        finish();
    }

    private void startRegistrationActivity() {
        startActivity(new Intent(this, ActivityRegistration.class));
        progressBar.stopSpinning();
        finish();
    }

    @Override
    public void onFetchDonorSuccess(List<ParseObject> fetchedList) {
        // Exactly one record counts as registered; zero or several records both take the
        // unregistered branch below.
        if (fetchedList.size() == 1) {
            isUserRegisterOnParse = true;
            Utils.saveUserRegistrationStatus(true);
            // The fetched object must be a Donor, or this cast throws ClassCastException.
            Donor donorInfo = (Donor) fetchedList.get(0);
            Utils.saveStringPreferences("donor_name", donorInfo.getName());
            Utils.saveStringPreferences("donor_contact", donorInfo.getNumber());
            Utils.saveStringPreferences("donor_objectid", donorInfo.getObjectId());
            Utils.saveStringPreferences("blood_group", donorInfo.getBloodGroup());
            Utils.saveStringPreferences("donor_emailid", donorInfo.getEmail());
            Utils.saveStringPreferences("donor_state", donorInfo.getState());
            Utils.saveStringPreferences("donor_city", donorInfo.getCity());

            // Check the donor's country info,
            // if none is found, then save the default country
           if (donorInfo.getCountry()== null)
           {
               // A null or empty country both fall back to the same default that onCreate uses for
               // a registered user.
               Utils.saveStringPreferences("donor_country","India");
           } else if (donorInfo.getCountry().isEmpty() ){
               Utils.saveStringPreferences("donor_country","India");
           }
            else {
               Utils.saveStringPreferences("donor_country", donorInfo.getCountry());
           }

            // Runs before getCountryGeoNameID, whose result the state fetch below needs.
            Utils.parseCountryData();

            final String countryGeoNameId = Utils.getCountryGeoNameID(Utils
                    .getStringPreferences("donor_country"));

            Utils.getStateList(countryGeoNameId);

            // The map opens from onFetchStateSuccess or onFetchStateFailed, not from here, so
            // navigation waits for this fetch either way.
            FetchParseData.getInstance().fetchState(countryGeoNameId, this);

            //Register for the push channels if not yet registered

            String pushChannel = Utils.getPushChannelName(donorInfo.getCity(),
                    donorInfo.getBloodGroup());

            // Two channels are used: one from the donor's city and blood group through
            // Utils.getPushChannelName, and the country channel built as in onCreate. Each is
            // registered only when missing.
            if (!TelriVanPush
                    .isPushChannelRegistered(pushChannel)) {
                TelriVanPush.RegisterForPush(
                        pushChannel);
            }

            String countryPushChannel = "donationreq"
                    +Utils.getStringPreferences("donor_country").
                    replaceAll("\\s", "");

            if (!TelriVanPush
                    .isPushChannelRegistered(countryPushChannel)) {
                TelriVanPush.RegisterForPush(
                        countryPushChannel);
            }

        } else {

            // After the short delay, the default country is stored and its states are loaded
            // before the map opens.
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.parseCountryData();
                    Utils.saveStringPreferences("donor_country", "India");

                    String countryGeoNameId = Utils.getCountryGeoNameID(Utils.getStringPreferences("donor_country"));
                    Utils.getStateList(countryGeoNameId);

                    startMapActivity();
                }
            }, SPLASH_PARSE_TIME_OUT);

        }
        // Runs at once in both branches, before any delayed Runnable, and saves false when the
        // lookup did not return exactly one donor.
        Utils.saveBooleanPreference("is_donor_registered", isUserRegisterOnParse);
    }

    @Override
    public void onFetchDonorFailed(ParseException e) {
        Log.e(TAG, "Error While receiving User Info from Parse");
        Utils.ShowParseErrorMsg(this, e);
    }

    @Override
    public void onFetchStateSuccess(List<ParseObject> fetchedList) {
        // Fetched states are parsed before the delayed move to the map; a failed fetch still opens
        // the map after the same delay.
        Parser parser = new Parser();
        parser.parseState(fetchedList);

        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMapActivity();
            }
        }, SPLASH_PARSE_TIME_OUT);
    }

    @Override
    public void onFetchStateFailed(ParseException e) {

        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMapActivity();
            }
        }, SPLASH_PARSE_TIME_OUT);

    }
}
