/*
 * Exercises the app's local store under Robolectric: seeding of the bundled country, state and
 * city lists through Utils, pruning of stale donation requests through PostRequirementDao,
 * collapsing of duplicate requests, the ten-item cap on stored notifications, Parser's handling of
 * bad geonames entries, and table recreation when DatabaseHelper upgrades. Tests write through
 * TelriVan.DAO or Utils and read back through the other, so each assertion checks that both paths
 * see the same rows.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivan.csr.database.DatabaseHelper;
import com.telrivan.csr.database.dao.PostRequirementDao;
import com.telrivan.csr.parser.Parser;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Country;
import com.telrivan.csr.vo.Notification;
import com.telrivan.csr.vo.PostRequirement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Builds an unsaved request whose message is "<name> needs A+ blood", with a fixed number and
     * the country India; the caller's date is what decides staleness and the fetch date.
     */
    private static PostRequirement request(String name, Date date) {
        PostRequirement request = new PostRequirement();
        request.setMessage(name + " needs A+ blood");
        request.setNumber("9000000000");
        request.setRequesterCountry("India");
        request.setRequestDate(date);
        return request;
    }

    @Test
    public void bundledCountriesStatesAndCitiesAreSeededOnce() {
        // Two calls that both return 4 show the bundled countries are loaded on first use and not
        // appended again on the second call.
        assertEquals(4, Utils.getCountryList().size());
        assertEquals(4, Utils.getCountryList().size());
        // The last assertion ties "1269750" to India, whose bundled data is expected to hold 36
        // states.
        List<String> states = Utils.getStateList("1269750");
        assertEquals(36, states.size());
        for (String state : states) {
            String stateId = Utils.getStateGeoNameID(state);
            List<String> cities = Utils.getCityList(stateId);
            assertFalse(state, cities.isEmpty());
            // Reading each state's cities a second time must give the same count, so repeated
            // reads do not seed the cities twice.
            assertEquals(cities.size(), Utils.getCityList(stateId).size());
        }
        assertTrue(Utils.getCityList(Utils.getStateGeoNameID("West Bengal")).contains("Kolkata"));
        assertEquals("1269750", Utils.getCountryGeoNameID("India"));
    }

    @Test
    public void staleRequestsGoAndTheLatestDateIsReadBack() throws Exception {
        PostRequirementDao dao = TelriVan.DAO.getDao(PostRequirement.class);
        // The one-hour-old request must survive deleteStaleRequests and the five-day-old one must
        // not, so the DAO's cutoff lies between those two ages.
        Date latest = new Date(System.currentTimeMillis() - 3600 * 1000L);
        TelriVan.DAO.save(request("Old", new Date(System.currentTimeMillis() - 5L * 24 * 3600 * 1000)));
        TelriVan.DAO.save(request("New", latest));
        dao.deleteStaleRequests();
        List<PostRequirement> left = dao.queryForAll();
        assertEquals(1, left.size());
        assertEquals("New needs A+ blood", left.get(0).getMessage());
        // getFetchDate must return the date of the newest remaining request, allowing up to one
        // second of difference from the saved time.
        assertEquals(latest.getTime(), Utils.getFetchDate().getTime(), 1000);
    }

    @Test
    public void identicalRequestsWithNoCityAreListedOnce() {
        // The listing is read with the donor's country set to India, the same country both
        // requests carry.
        Utils.saveStringPreferences("donor_country", "India");
        Date date = new Date();
        TelriVan.DAO.save(request("Same", date));
        TelriVan.DAO.save(request("Same", date));
        // Two rows with the same message, number, country and date and no city must be listed as
        // one entry.
        assertEquals(1, Utils.getAllDonationRequest().size());
    }

    @Test
    public void onlyTheTenNewestNotificationsAreKeptAndIncompleteOnesAreNotStored() throws Exception {
        // Stores 12 notifications, i from 10 to 21, so the minute field and the number suffix
        // always have two digits ("10:10:00" through "10:21:00").
        for (int i = 10; i < 22; i++) {
            Utils.storeNotification(new JSONObject().put("message", "Request " + i).put("number", "98000000" + i)
                    .put("date", "12/01/26 10:" + i + ":00"));
        }
        // This payload and the next each lack either the message or the number, so neither is
        // stored and neither pushes out a kept entry.
        Utils.storeNotification(new JSONObject().put("number", "9899999999"));
        Utils.storeNotification(new JSONObject().put("message", "No number"));
        List<Notification> kept = Utils.getAllNotifications();
        // Ordered newest first: of minutes 10 to 21 the ten kept are 21 down to 12, so Request 10
        // and Request 11 are dropped.
        assertEquals(10, kept.size());
        assertEquals("Request 21", kept.get(0).getMessage());
        assertEquals("Request 12", kept.get(9).getMessage());
        // countOf on the DAO shows the dropped rows are gone from the table, not just left out of
        // getAllNotifications.
        assertEquals(10, TelriVan.DAO.getDao(Notification.class).countOf());
    }

    @Test
    public void entriesMissingANameOrIdAreSkipped() {
        // Three entries: a complete Bhutan row, one with no geonameId and one with no countryName;
        // only the first may become a Country.
        String json = "{\"geonames\":[{\"countryName\":\"Bhutan\",\"geonameId\":1252634},{\"countryName\":\"NoId\"},{\"geonameId\":1}]}";
        new Parser().parseCountry(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        // A count of 1 also shows the bundled four are not seeded on top of a parsed country.
        assertEquals(1, Utils.getCountryList().size());
        assertEquals("1252634", Utils.getCountryGeoNameID("Bhutan"));
        // Input that is not JSON must neither throw nor change the stored country.
        new Parser().parseCountry(new ByteArrayInputStream("not json".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, Utils.getCountryList().size());
    }

    @Test
    public void anUpgradeRecreatesTheTables() throws Exception {
        // Seeds the country table first so the upgrade has rows to drop.
        Utils.getCountryList();
        DatabaseHelper helper = TelriVan.DAO.getHelper();
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 3, 4);
        // The table is empty right after the upgrade, and the next getCountryList seeds the
        // bundled four again.
        assertEquals(0, TelriVan.DAO.getDao(Country.class).countOf());
        assertEquals(4, Utils.getCountryList().size());
    }
}
