/*
 * Drives MapFinderActivity under Robolectric against the Backend test helper: the search dialog
 * shown on start, map markers for donation requests and donors, search by city and nearby search,
 * contacting a donor by SMS, call or share, switching between map and list, and the exit prompt.
 * The helpers at the top obtain the GoogleMap through its async callback, read the latest
 * MaterialDialog, pick spinner items and build Donor records; most steps then wait with
 * Backend.idleUntil for background work to land before asserting. Tests that restrict client
 * access with allowClients restore it in a finally block.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telrivan.csr.model.FetchPostRequirement;
import com.telrivan.csr.model.FetchPostRequirementListener;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Country;
import com.telrivan.csr.vo.PostRequirement;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapFinderTest {

    /**
     * getMapAsync hands the map over later through a callback, so the callback stores it in the
     * reference and the helper returns only once it has been set.
     */
    private static GoogleMap mapOf(MapFinderActivity finder) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) finder.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        Backend.idleUntil(() -> map.get() != null);
        return map.get();
    }

    private static MapFinderActivity openFinder() {
        // setup() carries the activity through create, start and resume; the wait that follows has
        // a condition that always holds, so it ends at its first check.
        MapFinderActivity finder = Robolectric.buildActivity(MapFinderActivity.class).setup().get();
        Backend.idleUntil(() -> true);
        return finder;
    }

    /**
     * The search form and the other prompts are MaterialDialogs, and this returns whichever was
     * shown last, so callers read it right after the action that opens it.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void select(View customView, int spinnerId, String item) {
        Spinner spinner = (Spinner) customView.findViewById(spinnerId);
        // Selects by the item's position in the adapter, then waits until the spinner reports that
        // item as selected.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
        Backend.idleUntil(() -> item.equals(spinner.getSelectedItem()));
    }

    private static JSONObject donor(String name, String group, String city, double lat, double lng) throws Exception {
        // NUMBER is "98" followed by the absolute value of the name's hash modulo 100000000, so it
        // is stable per name and at most 10 characters; a remainder of 76543210 would give
        // "9876543210". LOCATION uses Parse's JSON form of a GeoPoint.
        return new JSONObject().put("NAME", name).put("NUMBER", "98" + Math.abs(name.hashCode() % 100000000))
                .put("BLOODGROUP", group).put("STATE", "Maharashtra").put("CITY", city).put("COUNTRY", "India")
                .put("LOCATION", new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng));
    }

    /**
     * Fills the open search dialog: blood group, state fixed to Maharashtra, then city, picked
     * after the state because the city list is loaded per state, and confirms it.
     */
    private static void searchByCity(String city, String group) {
        View form = dialog().getCustomView();
        select(form, R.id.blood_group_view, group);
        select(form, R.id.states_view, "Maharashtra");
        select(form, R.id.cities_view, city);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void finderScreenMarksRecentRequestsOfTheDonorsCountry() throws Exception {
        // The map marks requests of the donor's saved country, India here.
        Utils.saveStringPreferences("donor_country", "India");
        // Places Panaji at fixed coordinates, whose latitude the marker must carry at 219.
        DeviceGeocoder.PLACES.put("Panaji", new double[] {15.49, 73.83});
        // A local request five days old, which must not be marked or listed after the screen
        // fetches, leaving only the server request at 221.
        PostRequirement stale = new PostRequirement();
        stale.setMessage("old request");
        stale.setNumber("9000000000");
        stale.setRequesterCountry("India");
        stale.setRequestDate(new Date(System.currentTimeMillis() - 5L * 24 * 3600 * 1000));
        TelriVan.DAO.save(stale);
        // A server request with no date of its own; it is stored locally as "Nimal needs O+
        // blood".
        Backend.create("DonationRequest", new JSONObject().put("requester_name", "Nimal").put("requester_number", "9111111111")
                .put("requester_country", "India").put("requester_state", "Goa")
                .put("requester_city", "Panaji").put("required_blood_group", "O+"));

        MapFinderActivity finder = openFinder();
        GoogleMap map = mapOf(finder);
        // Exactly one marker: the fresh server request, not the stale local one.
        Backend.idleUntil(() -> map.getMarkers().size() == 1);
        Marker request = map.getMarkers().get(0);
        assertEquals("request_marker", request.getTitle());
        assertEquals(15.49, request.getPosition().latitude, 1e-9);
        List<PostRequirement> stored = Utils.getAllDonationRequest();
        assertEquals(1, stored.size());
        assertEquals("Nimal needs O+ blood", stored.get(0).getMessage());
        // The find-blood-group dialog is the latest shown, so the search form opens when the
        // screen starts.
        assertEquals(finder.getString(R.string.find_blood_groop), dialog().getTitleView().getText().toString());

        // Tapping a request marker starts the request list screen.
        map.tap(request);
        assertEquals(ActivityPostRequirementList.class.getName(), shadowOf(finder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void donorsFoundBeforeTheMapIsReadyAreMarkedOnceItIs() throws Exception {
        // The donor is created and fetched before the activity has a map; create() alone does not
        // carry the activity further.
        Backend.create("Donor", donor("Early Donor", "O-", "Thane", 19.2, 72.97));
        List<ParseObject> found = ParseQuery.getQuery("Donor").whereEqualTo("NAME", "Early Donor").find();
        MapFinderActivity finder = Robolectric.buildActivity(MapFinderActivity.class).create().get();
        // Success arrives before the map exists, yet the marker must appear once mapOf obtains the
        // map, so the found donors are held until then.
        finder.onFetchDonorSuccess(found);
        assertEquals(1, mapOf(finder).getMarkers().size());
    }

    @Test
    public void aFailedRequestFetchIsReported() throws Exception {
        AtomicReference<Boolean> failed = new AtomicReference<>();
        // Refuses client finds on DonationRequest so the fetch fails; the finally block restores
        // access even if the wait throws.
        Backend.allowClients("DonationRequest", "find", false);
        try {
            FetchPostRequirement.getInstance().fetchPostRequirement(new FetchPostRequirementListener() {
                public void onFetchPostRequirementSuccess() {
                    failed.set(false);
                }

                public void onFetchPostRequirementFailed() {
                    failed.set(true);
                }
            });
            // Waits until either callback has run; a success would set false and fail the
            // assertion below.
            Backend.idleUntil(() -> failed.get() != null);
        } finally {
            Backend.allowClients("DonationRequest", "find", true);
        }
        assertTrue(failed.get());
    }

    @Test
    public void aCountryWithNoStatesOrAFailedStateFetchLeavesTheSearchUsable() throws Exception {
        // Seeds the bundled countries before Atlantis is saved, so they stay listed and Nepal can
        // be picked below.
        Utils.getCountryList();
        Country noStates = new Country();
        noStates.setCountryName("Atlantis");
        // Geoname ID "1" matches no state data, so choosing Atlantis yields no states.
        noStates.setGeoNameID("1");
        TelriVan.DAO.save(noStates);
        MapFinderActivity finder = openFinder();
        View form = dialog().getCustomView();
        AutoCompleteTextView country = (AutoCompleteTextView) form.findViewById(R.id.country_view);
        View states = form.findViewById(R.id.states_view);
        View progress = form.findViewById(R.id.progress_bar);

        pickCountry(finder, country, "Atlantis");
        Backend.idleUntil(() -> progress.getVisibility() == View.GONE);
        // With no states to choose, the dialog's positive button stays disabled.
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());

        // A refused state fetch for Nepal must still hide the progress bar and leave the state and
        // city spinners enabled.
        Backend.allowClients("State", "find", false);
        try {
            pickCountry(finder, country, "Nepal");
            Backend.idleUntil(() -> progress.getVisibility() == View.GONE);
        } finally {
            Backend.allowClients("State", "find", true);
        }
        assertTrue(states.isEnabled());
        assertTrue(form.findViewById(R.id.cities_view).isEnabled());
    }

    /**
     * Stands in for a dropdown tap: builds a one-item ListView holding the name and calls the
     * field's item-click listener for position 0 without opening the popup.
     */
    private static void pickCountry(MapFinderActivity finder, AutoCompleteTextView country, String name) {
        ListView suggestions = new ListView(finder);
        suggestions.setAdapter(new ArrayAdapter<>(finder, android.R.layout.simple_list_item_1, List.of(name)));
        country.setText(name);
        country.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    @Test
    public void searchByCityShowsOnlyMatchingDonorsOrTheEmptyView() throws Exception {
        Backend.create("Donor", donor("Pune Donor", "O+", "Pune", 18.52, 73.86));
        // Same group and city but flagged DND, so it must not be found; "Pune B" is excluded by
        // its group.
        Backend.create("Donor", donor("Pune DND", "O+", "Pune", 18.52, 73.86).put("DND", true));
        Backend.create("Donor", donor("Pune B", "B+", "Pune", 18.52, 73.86));
        MapFinderActivity finder = openFinder();
        GoogleMap map = mapOf(finder);

        searchByCity("Pune", "O+");
        RecyclerView list = (RecyclerView) finder.findViewById(R.id.donorList);
        Backend.idleUntil(() -> list.getAdapter() != null);
        // Only "Pune Donor" matches, as one list row and one marker.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, map.getMarkers().size());
        // The marker snippet holds the donor's number, which must be ten characters.
        assertEquals("9876543210".length(), map.getMarkers().get(0).getSnippet().length());
        // The toast fills donor_found_message's format with the count, 1 here.
        assertEquals(String.format(finder.getString(R.string.donor_found_message), 1), ShadowToast.getTextOfLatestToast());

        // Reopens the search dialog; Nagpur has no donors, so the empty view shows, the list hides
        // and the earlier marker is cleared.
        finder.findViewById(R.id.btn_search_by_city).performClick();
        searchByCity("Nagpur", "O+");
        Backend.idleUntil(() -> finder.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(finder.getString(R.string.no_donor), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, finder.findViewById(R.id.donorList).getVisibility());
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void nearbySearchFindsDonorsWithinTenKilometres() throws Exception {
        // "Near" is 0.03 degrees of latitude from the fix, about 3.3 km, and "Far" 0.23 degrees,
        // about 25.6 km, so only Near lies within 10 km.
        Backend.create("Donor", donor("Near", "AB-", "Pune", 18.55, 73.86));
        Backend.create("Donor", donor("Far", "AB-", "Pune", 18.75, 73.86));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the nearby button asks to turn on location services instead of
        // searching.
        shadowOf(locations).setLocationEnabled(false);
        MapFinderActivity finder = openFinder();
        finder.findViewById(R.id.btn_search_nearby).performClick();
        assertEquals(finder.getString(R.string.useGoogleLocationServices), dialog().getTitleView().getText().toString());

        // Location is now on, but the fine-location permission is not granted and no fix exists,
        // so confirming the prompt ends in the no-location message.
        shadowOf(locations).setLocationEnabled(true);
        finder.findViewById(R.id.btn_search_nearby).performClick();
        Backend.idleUntil(() -> true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(finder.getString(R.string.no_location_search_city), dialog().getContentView().getText().toString());

        // Grants the permission and feeds a GPS fix at 18.52, 73.86, the centre of the nearby
        // search.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.86);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        finder.findViewById(R.id.btn_search_nearby).performClick();
        Backend.idleUntil(() -> true);
        select(dialog().getCustomView(), R.id.blood_group_view, "AB-");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        RecyclerView list = (RecyclerView) finder.findViewById(R.id.donorList);
        Backend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, mapOf(finder).getMarkers().size());
    }

    @Test
    public void aDonorIsContactedFromItsMarkerOrRow() throws Exception {
        Backend.create("Donor", donor("Nashik Donor", "A-", "Nashik", 20.0, 73.79));
        // The saved donor_name is the sender named in the SMS body checked at 374.
        Utils.saveStringPreferences("donor_name", "Kiran");
        MapFinderActivity finder = openFinder();
        GoogleMap map = mapOf(finder);
        searchByCity("Nashik", "A-");
        Backend.idleUntil(() -> map.getMarkers().size() == 1);
        String number = map.getMarkers().get(0).getSnippet();

        TelephonyManager telephony = (TelephonyManager) finder.getSystemService(Context.TELEPHONY_SERVICE);
        // With no phone type, the contact prompt's positive action shows a toast and starts no
        // activity.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        map.tap(map.getMarkers().get(0));
        assertEquals(finder.getString(R.string.contact_donor_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(finder.getString(R.string.telephony_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(finder).getNextStartedActivity());

        // On a GSM phone with no line-1 number the prompt starts an SMS to "+91" followed by the
        // marker's number.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setLine1Number(null);
        map.tap(map.getMarkers().get(0));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent sms = shadowOf(finder).getNextStartedActivity();
        assertEquals("+91" + number, sms.getData().getSchemeSpecificPart());
        assertEquals("Kiran needs A- blood. Can you help?", sms.getStringExtra("sms_body"));

        RecyclerView list = (RecyclerView) finder.findViewById(R.id.donorList);
        // The first row of the donor list is the same donor; its call button dials "tel:+91" plus
        // the number, and its share button starts a chooser whose wrapped intent is read through
        // EXTRA_INTENT.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nashik Donor", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        row.findViewById(R.id.call_button).performClick();
        assertEquals("tel:+91" + number, shadowOf(finder).getNextStartedActivity().getData().toString());
        row.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(finder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Nashik Donor (" + number + "), blood group A-"));
    }

    @Test
    public void switchesBetweenListAndMapAndAsksBeforeExiting() {
        MapFinderActivity finder = openFinder();
        // Dismisses the search dialog shown at start before using the flipper buttons.
        dialog().dismiss();
        ViewFlipper flipper = (ViewFlipper) finder.findViewById(R.id.viewflipper);
        assertEquals(0, flipper.getDisplayedChild());
        finder.findViewById(R.id.button_change_list).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        finder.findViewById(R.id.button_change_map).performClick();
        assertEquals(0, flipper.getDisplayedChild());

        finder.findViewById(R.id.button_change_list).performClick();
        // Back while the list shows returns to the map without finishing; a second back shows the
        // app_exit_alert prompt, and confirming it finishes the screen.
        finder.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(finder.isFinishing());
        finder.onBackPressed();
        assertEquals(finder.getString(R.string.app_exit_alert), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(finder.isFinishing());
    }
}
