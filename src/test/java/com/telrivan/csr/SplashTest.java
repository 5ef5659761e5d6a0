/*
 * Covers the splash screen's start-up routing. setUp gives the simulated phone a random device ID
 * and records the decimal form the tests expect on the server, and donor builds a server row under
 * that ID. The tests cover an already registered device, lookups that find one, none or two
 * donors, a missing network and a lookup the server refuses. Each checks stored preferences, push
 * channels, dialogs or the next screen.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telrivan.csr.push.TelriVanPush;
import com.telrivan.csr.utils.Utils;

import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Decimal form of the hex device ID set in setUp; donor rows carry it so they match this
     * device.
     */
    private String deviceId;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The mask clears the sign bit, so the value is non-negative and fits in 63 bits; the
        // BigInteger line turns the hex into decimal, for example ff into 255.
        String hex = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(hex);
        deviceId = new java.math.BigInteger(hex, 16).toString();
    }

    private JSONObject donor(String name) throws Exception {
        return new JSONObject().put("DEVICEID", deviceId).put("NAME", name).put("NUMBER", "9876543210")
                .put("BLOODGROUP", "A+").put("EMAIL", "d@example.org").put("COUNTRY", "Sri Lanka")
                .put("STATE", "Western Province").put("CITY", "Colombo");
    }

    /**
     * Returns null when nothing was started, so a missing navigation fails the equality check
     * instead of throwing.
     */
    private static String nextScreen(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void registeredDeviceSubscribesItsCountryAndOpensTheMap() {
        Utils.saveUserRegistrationStatus(true);
        Utils.saveStringPreferences("donor_country", "Sri Lanka");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper two seconds of simulated time; the checks below expect the
        // splash to have moved on within that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TelriVanPush.isPushChannelRegistered("donationreqSriLanka"));
        assertEquals(MapFinderActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void oneDonorFoundOnParseIsStoredWithItsStatesAndChannels() throws Exception {
        // A single matching donor is the case that gets stored as this device's registration.
        String objectId = Backend.create("Donor", donor("Asha"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idleUntil(() -> splash.isFinishing());

        assertEquals(MapFinderActivity.class.getName(), nextScreen(splash));
        assertEquals(objectId, Utils.getStringPreferences("donor_objectid"));
        assertEquals("Asha", Utils.getStringPreferences("donor_name"));
        assertEquals("Colombo", Utils.getStringPreferences("donor_city"));
        assertEquals("Sri Lanka", Utils.getStringPreferences("donor_country"));
        assertTrue(Utils.isUserRegistered());
        assertTrue(Utils.getBooleanPreference("is_donor_registered"));
        // The key 1227603 is expected to hold Central Province once this donor is loaded.
        assertTrue(Utils.getStateList("1227603").contains("Central Province"));
        assertTrue(TelriVanPush.isPushChannelRegistered("Colombo_Apos"));
        assertTrue(TelriVanPush.isPushChannelRegistered("donationreqSriLanka"));
    }

    @Test
    public void noneOrTwoDonorsFoundLeaveTheDeviceUnregistered() throws Exception {
        SplashActivity none = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idleUntil(() -> none.isFinishing());
        assertEquals(MapFinderActivity.class.getName(), nextScreen(none));
        // With no donor found, the country defaults to India, the loaded lists must have the
        // counts shown, and the device stays unregistered.
        assertEquals("India", Utils.getStringPreferences("donor_country"));
        assertEquals(4, Utils.getCountryList().size());
        assertEquals(36, Utils.getStateList("1269750").size());
        assertFalse(Utils.getBooleanPreference("is_donor_registered"));

        // Two rows with the same device ID must leave nothing about either donor stored.
        Backend.create("Donor", donor("Asha"));
        Backend.create("Donor", donor("Ravi"));
        SplashActivity two = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idleUntil(() -> two.isFinishing());
        assertFalse(Utils.isUserRegistered());
        assertEquals("", Utils.getStringPreferences("donor_name"));
    }

    @Test
    public void noNetworkShowsADialogThatClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network must bring up the network error dialog, whose positive button finishes
        // the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.nw_error), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLookupErrorShowsTheErrorDialog() throws Exception {
        // Builds class-level permissions that open every operation to * except find, whose empty
        // object allows no one, so the splash lookup fails while the row can still be created
        // first.
        String open = "{\"*\":true}";
        JSONObject closed = new JSONObject("{\"classLevelPermissions\":{\"find\":{},\"get\":" + open + ",\"count\":" + open
                + ",\"create\":" + open + ",\"update\":" + open + ",\"delete\":" + open + ",\"addField\":" + open + "}}");
        Backend.create("Donor", donor("Asha"));
        Backend.call("PUT", "schemas/Donor", closed);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.error), dialog.getTitleView().getText().toString());
            assertFalse(splash.isFinishing());
        } finally {
            // Restores public find in finally, so later tests can still query Donor even if an
            // assertion here fails.
            closed.getJSONObject("classLevelPermissions").put("find", new JSONObject(open));
            Backend.call("PUT", "schemas/Donor", closed);
        }
    }
}
