/*
 * Drives the donor registration screen under Robolectric through three cases: a new donor
 * registered from a simulated GPS fix, invalid input refused with field errors, and a stored
 * profile opened for update, prefilled and saved back. Each test builds the activity, sets fields
 * through fill and clicks the register button. It then checks what the Backend helper reads from
 * the server, the values kept in Utils preferences, the push channels and the next screen started.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseQuery;
import com.telrivan.csr.push.TelriVanPush;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Donor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Sets only the three text fields by view id; the blood group spinner is left alone, so a test
     * that needs a group must select it itself.
     */
    private static void fill(ActivityRegistration form, String name, String number, String email) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.mobile_number)).setText(number);
        ((EditText) form.findViewById(R.id.email)).setText(email);
    }

    @Test
    public void aNewDonorIsRegisteredOnParseAndSubscribed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // The fix is stamped with the current time and pushed into the shadow LocationManager
        // before the activity is built; its latitude 22.57 is what the saved LOCATION must echo.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.57);
        fix.setLongitude(88.36);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);

        ActivityRegistration form = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        // The condition is already true, so this asks for no particular outcome; the spinner
        // checks below rely only on what this idle step lets run.
        Backend.idleUntil(() -> true);
        assertEquals("West Bengal", ((Spinner) form.findViewById(R.id.states_view)).getSelectedItem());
        assertEquals("Kolkata", ((Spinner) form.findViewById(R.id.cities_view)).getSelectedItem());
        fill(form, "Mira Sen", "9123456780", "mira@example.org");
        ((Spinner) form.findViewById(R.id.blood_group)).setSelection(2);
        form.findViewById(R.id.register_button).performClick();
        Backend.idleUntil(form::isFinishing);

        // Looks the donor up by NAME and expects exactly one row.
        JSONArray saved = Backend.find("Donor", new JSONObject().put("NAME", "Mira Sen"));
        assertEquals(1, saved.length());
        JSONObject donor = saved.getJSONObject(0);
        assertEquals("B+", donor.getString("BLOODGROUP"));
        assertEquals("Kolkata", donor.getString("CITY"));
        assertEquals(Utils.getDeviceID(), donor.getString("DEVICEID"));
        assertEquals(22.57, donor.getJSONObject("LOCATION").getDouble("latitude"), 1e-6);
        assertEquals(donor.getString("objectId"), Utils.getStringPreferences("donor_objectid"));
        assertEquals("mira@example.org", Utils.getStringPreferences("donor_emailid"));
        assertTrue(Utils.isUserRegistered());
        assertTrue(Utils.getBooleanPreference("is_donor_registered"));
        // Channels are waited for on their own rather than assumed done at finish; the city
        // channel pairs Kolkata with B+, the country one appends India to donationreq.
        Backend.idleUntil(() -> TelriVanPush.isPushChannelRegistered("Kolkata_Bpos")
                && TelriVanPush.isPushChannelRegistered("donationreqIndia"));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MapFinderActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aBadEmailOrShortNumberIsRefused() {
        ActivityRegistration form = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        // A five-digit number and an address with no dot after the at sign must each set an error
        // on their own field, while the valid name stays clean and the form stays open.
        fill(form, "Mira Sen", "91234", "mira@example");
        form.findViewById(R.id.register_button).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.mobile_number)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.email)).getError());
        assertNull(((EditText) form.findViewById(R.id.name)).getError());
        assertFalse(form.isFinishing());
    }

    @Test
    public void anUpdatedProfileIsSavedOnParse() throws Exception {
        // Seeds the server row directly, including NGO and coordinates, so the next lines can
        // check that the Donor subclass maps those columns through its getters.
        String objectId = Backend.create("Donor", new JSONObject().put("NAME", "Old Name").put("NUMBER", "9000000001")
                .put("BLOODGROUP", "O-").put("STATE", "Goa").put("CITY", "Panaji").put("COUNTRY", "India")
                .put("NGO", "Blood Bank Goa").put("LATITUDE", 15.49).put("LONGITUDE", 73.83));
        Donor fetched = ParseQuery.getQuery(Donor.class).get(objectId);
        assertEquals("Blood Bank Goa", fetched.getNgoName());
        assertEquals(15.49, fetched.getLatitude(), 1e-9);
        assertEquals(73.83, fetched.getLongitude(), 1e-9);
        // The update form is expected to prefill from these preferences, so the name, blood group
        // and city asserted below come from here.
        Utils.saveStringPreferences("donor_objectid", objectId);
        Utils.saveStringPreferences("donor_name", "Old Name");
        Utils.saveStringPreferences("donor_contact", "9000000001");
        Utils.saveStringPreferences("donor_emailid", "old@example.org");
        Utils.saveStringPreferences("blood_group", "O-");
        Utils.saveStringPreferences("donor_state", "Goa");
        Utils.saveStringPreferences("donor_city", "Panaji");

        // The update_donor_profile extra switches the screen from registering a new donor to
        // editing the stored one.
        Intent update = new Intent(RuntimeEnvironment.getApplication(), ActivityRegistration.class)
                .putExtra("update_donor_profile", true);
        ActivityRegistration form = Robolectric.buildActivity(ActivityRegistration.class, update).setup().get();
        Backend.idleUntil(() -> true);
        EditText name = (EditText) form.findViewById(R.id.name);
        assertEquals("Old Name", name.getText().toString());
        assertEquals("O-", ((Spinner) form.findViewById(R.id.blood_group)).getSelectedItem());
        assertEquals("Panaji", ((Spinner) form.findViewById(R.id.cities_view)).getSelectedItem());
        name.setText("New Name");
        form.findViewById(R.id.register_button).performClick();
        Backend.idleUntil(form::isFinishing);

        // Reads the row back by objectId; CITY still being Panaji shows the save kept the fields
        // that were not edited.
        JSONObject donor = new JSONObject(Backend.call("GET", "classes/Donor/" + objectId, null));
        assertEquals("New Name", donor.getString("NAME"));
        assertEquals("Panaji", donor.getString("CITY"));
        assertEquals("New Name", Utils.getStringPreferences("donor_name"));
    }
}
