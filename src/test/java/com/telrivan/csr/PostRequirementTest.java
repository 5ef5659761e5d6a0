/*
 * Tests PostRequirementActivity, the form for posting a blood request: validation of name and
 * number, the city spinner's contents, loading another country's states and cities from Parse,
 * saving to the DonationRequest class, and the push sent to the matching city-and-group channel.
 * Pushes are checked by reading the last line of the push log the stub Parse server writes, one
 * JSON object per line. A second installation registered through Backend plays the receiving
 * device.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.telrivan.csr.push.TelriVanPush;
import com.telrivan.csr.utils.Utils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PostRequirementTest {
    /**
     * Resolved against the working directory; lastPush returns null when the file is missing or
     * empty.
     */
    private static final Path PUSH_LOG = Paths.get("stubs/parse-server/pushes.jsonl");

    private static PostRequirementActivity openForm() {
        PostRequirementActivity form = Robolectric.buildActivity(PostRequirementActivity.class).setup().get();
        Backend.idleUntil(() -> true);
        return form;
    }

    private static void select(Spinner spinner, String item) {
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
        Backend.idleUntil(() -> item.equals(spinner.getSelectedItem()));
    }

    /**
     * Fills a valid form: Tamil Nadu, then Madurai once that state's cities are loaded, AB-, the
     * given name and a ten-digit number.
     */
    private static void fill(PostRequirementActivity form, String name) {
        select((Spinner) form.findViewById(R.id.states_view), "Tamil Nadu");
        select((Spinner) form.findViewById(R.id.cities_view), "Madurai");
        select((Spinner) form.findViewById(R.id.blood_group), "AB-");
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.mobile_number)).setText("9444012345");
    }

    private static JSONObject lastPush() throws Exception {
        if (!Files.exists(PUSH_LOG)) {
            return null;
        }
        List<String> lines = Files.readAllLines(PUSH_LOG);
        return lines.isEmpty() ? null : new JSONObject(lines.get(lines.size() - 1));
    }

    @Test
    public void aPostedRequirementIsSavedAndPushedToItsCityAndGroup() throws Exception {
        // A second installation subscribed to Madurai_ABneg must receive the push, while this
        // device, subscribed to the same channel, must be left out of the targets.
        String otherDevice = UUID.randomUUID().toString();
        Backend.call("POST", "installations", new JSONObject().put("deviceType", "android")
                .put("installationId", otherDevice).put("channels", new JSONArray().put("Madurai_ABneg")));
        TelriVanPush.RegisterForPush("Madurai_ABneg");
        Backend.idleUntil(() -> TelriVanPush.isPushChannelRegistered("Madurai_ABneg"));
        String ownDevice = ParseInstallation.getCurrentInstallation().getInstallationId();

        PostRequirementActivity form = openForm();
        fill(form, "Lakshmi");
        form.findViewById(R.id.postBtn).performClick();
        Backend.idleUntil(form::isFinishing);
        // The Analytics log must record the PostRequirement event but neither the name nor the
        // number.
        String hits = ShadowLog.getLogsForTag("Analytics").stream().map(hit -> hit.msg).collect(Collectors.joining());
        assertTrue(hits.contains("PostRequirement"));
        assertFalse(hits.contains("Lakshmi") || hits.contains("9444012345"));

        // The save happens in the background, so the server is polled; the condition cannot throw
        // checked exceptions, so they are rethrown as AssertionError.
        Backend.idleUntil(() -> {
            try {
                return Backend.find("DonationRequest", new JSONObject().put("requester_name", "Lakshmi")).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject saved = Backend.find("DonationRequest", new JSONObject().put("requester_name", "Lakshmi")).getJSONObject(0);
        assertEquals("Madurai", saved.getString("requester_city"));
        // The stored push channel is "donationreq" plus the country, India here, not the
        // city-and-group channel.
        assertEquals("donationreqIndia", saved.getString("requester_push_channel"));
        Backend.idleUntil(() -> {
            try {
                JSONObject push = lastPush();
                return push != null && push.toString().contains("Lakshmi");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject push = lastPush();
        assertEquals("Lakshmi needs AB- blood. Can you help?", push.getJSONObject("body").getJSONObject("data").getString("message"));
        String targets = push.getJSONArray("installationIds").toString();
        assertTrue(targets.contains(otherDevice));
        assertFalse(targets.contains(ownDevice));
        // Unsubscribes this device from the channel it joined at the start of the test.
        ParsePush.unsubscribeInBackground("Madurai_ABneg");
    }

    @Test
    public void aRequirementTheServerRefusesIsNeitherPushedNorClosed() throws Exception {
        // With creates refused the form must stay open, show post_failed_prompt, hide the overlay,
        // and send no push naming "Refused"; the finally block restores access.
        Backend.allowClients("DonationRequest", "create", false);
        try {
            PostRequirementActivity form = openForm();
            fill(form, "Refused");
            form.findViewById(R.id.postBtn).performClick();
            // Success would show as finishing, so the wait is capped at 2000 ms of wall-clock
            // time.
            long end = System.currentTimeMillis() + 2000;
            Backend.idleUntil(() -> form.isFinishing() || System.currentTimeMillis() > end);
            assertFalse(form.isFinishing());
            MaterialDialog failed = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(form.getString(R.string.post_failed_prompt), failed.getContentView().getText().toString());
            assertEquals(View.GONE, form.findViewById(R.id.overlay_view).getVisibility());
            JSONObject push = lastPush();
            assertFalse(push != null && push.toString().contains("Refused"));
        } finally {
            Backend.allowClients("DonationRequest", "create", true);
        }
    }

    @Test
    public void aWrongNumberOrEmptyNameIsRefused() {
        PostRequirementActivity form = openForm();
        ((EditText) form.findViewById(R.id.mobile_number)).setText("94440123456");
        form.findViewById(R.id.postBtn).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.mobile_number)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.name)).getError());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theCitySpinnerHoldsEachCityOnce() {
        PostRequirementActivity form = openForm();
        select((Spinner) form.findViewById(R.id.states_view), "Kerala");
        Spinner cities = (Spinner) form.findViewById(R.id.cities_view);
        // The spinner must hold the same number of cities as Kerala's list, and the HashSet check
        // fails on the first item added twice.
        List<String> expected = Utils.getCityList(Utils.getStateGeoNameID("Kerala"));
        assertEquals(expected.size(), cities.getAdapter().getCount());
        HashSet<Object> seen = new HashSet<>();
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            assertTrue(seen.add(cities.getAdapter().getItem(i)));
        }
    }

    @Test
    public void anotherCountrysStatesAndCitiesComeFromParse() throws Exception {
        PostRequirementActivity form = openForm();
        AutoCompleteTextView country = (AutoCompleteTextView) form.findViewById(R.id.country_view);
        // Typing "Nep" must narrow the suggestions to one; the popup's ListView is taken by
        // reflection from the mPopup field and passed to the click listener as a real dropdown tap
        // would.
        country.setText("Nep");
        Backend.idleUntil(() -> country.getAdapter().getCount() == 1);
        country.showDropDown();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView suggestions = ((ListPopupWindow) popup.get(country)).getListView();
        country.setText("Nepal");
        country.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        Spinner states = (Spinner) form.findViewById(R.id.states_view);
        Spinner cities = (Spinner) form.findViewById(R.id.cities_view);
        // Nepal's data from Parse fills 3 states and 4 cities, with Bagmati and Kathmandu selected
        // first.
        Backend.idleUntil(() -> "Bagmati".equals(states.getSelectedItem()) && "Kathmandu".equals(cities.getSelectedItem()));
        assertEquals(3, states.getAdapter().getCount());
        assertEquals(4, cities.getAdapter().getCount());
    }
}
