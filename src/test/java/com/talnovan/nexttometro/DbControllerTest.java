/*
 * Checks DbController's queries against the bundled database, with the db field replaced before
 * each test by the controller installDb returns. The tests cover station lookups, the name-to-id
 * map the fare calculator uses, and the two route tables, including their agreement for every
 * station pair. They also cover stored route summaries, recent searches with their read flag,
 * offers by station and notifications ordered by creation. Several tests write through db (recent
 * searches, notifications, a deleted file) and then read the changes back through the same
 * controller.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnovan.nexttometro.farecalculator.StationInfo;
import com.talnovan.nexttometro.model.NotificationItem;
import com.talnovan.nexttometro.model.OfferItem;
import com.talnovan.nexttometro.model.OfferRecord;
import com.talnovan.nexttometro.model.StringPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped assets/user.db, opened through DbController as SplashBar opens it on a first start.
 */
@RunWith(RobolectricTestRunner.class)
public class DbControllerTest {

    private DbController db;

    @Before
    public void openShippedDatabase() throws Exception {
        db = installDb();
    }

    @Test
    public void stationsListAndLocate() {
        // 17 stations in all; the fare-calculator map checked below holds two fewer.
        List<String> names = db.getStationNames();
        assertEquals(17, names.size());
        assertTrue(names.containsAll(Arrays.asList("RAJIV CHOWK", "NEW DELHI", "IGI AIRPORT", "PHASE 2")));
        // "Name,Latitude,Longitude", split on "," by NearMeFragment and the nearest-metro screens
        for (String location : db.getStationLocations()) {
            // A name holding a comma would split into more than three parts, so counting the parts
            // also guards the split done by the screens.
            String[] parts = location.split(",");
            assertEquals(location, 3, parts.length);
            // parseDouble throws NumberFormatException on a coordinate that is not a number, which
            // fails the test.
            Double.parseDouble(parts[1]);
            Double.parseDouble(parts[2]);
        }
        assertTrue(Arrays.asList(db.getStationLocations()).contains("RAJIV CHOWK,28.6328,77.2197"));
        assertTrue(db.getStationNamesWithLines().contains("MANDI HOUSE - Blue Line"));
        // Lookup by name ignores case: lower-case input finds the upper-case station.
        assertEquals("213", db.getStationIdByName("rajiv chowk"));
        assertEquals("IGI AIRPORT", db.getStationNameById("404"));
        assertEquals("MANDI HOUSE", db.getStationByName("MANDI HOUSE").getStartDate());
        assertEquals("Blue Line", db.getStationByName("MANDI HOUSE").getLine());
        // The key here is the user-facing "place : station" text, not the station name alone.
        assertEquals("1004", db.getDmrcIdByUserName("Connaught Place : RAJIV CHOWK"));
    }

    @Test
    public void startWithNoDatabaseFileCopiesTheAsset() throws Exception {
        // Removing the file on disk makes createDataBase take its copy-from-asset path.
        db.deleteDatabaseFile();
        new DbController(app()).createDataBase(); // as SplashBar's initDatabase
        // A fresh controller reads the copied file, so the 17 stations can only have come from the
        // asset.
        assertEquals(17, new DbController(app()).getStationNames().size());
    }

    @Test
    public void fareCalculatorMapLeavesOut6000And6001() {
        HashMap<String, Integer> map = db.getStationNameToIdMap();
        // 15 of the 17 stations: the rows with ids 6000 and 6001 are left out, and PHASE 2 is
        // missing too.
        assertEquals(15, map.size());
        assertFalse(map.containsValue(6000));
        assertFalse(map.containsValue(6001));
        assertFalse(map.containsKey("PHASE 2"));
        assertEquals(Integer.valueOf(213), map.get("RAJIV CHOWK"));
    }

    @Test
    public void stationsByIdsComeInTheOrderGiven() {
        // Ids go in as strings; the result follows the array's order, not the table's.
        ArrayList<StationInfo> stops = db.getStationsByIds(new String[]{"404", "212", "213", "210"});
        int[] codes = new int[stops.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = stops.get(i).getStationCode();
        }
        assertTrue(Arrays.equals(new int[]{404, 212, 213, 210}, codes));
        assertEquals("NEW DELHI", stops.get(1).getEnglishName());
        // Here the line is a number, unlike the line name that getStationByName returns.
        assertEquals(4, stops.get(0).getLine());
        // The stop type differs between stations: 1 for 213 and 0 for 210.
        assertEquals(1, stops.get(2).getStopType());
        assertEquals(0, stops.get(3).getStopType());
    }

    @Test
    public void everyFarePairHasARouteOnTheGraph() {
        HashMap<String, Integer> map = db.getStationNameToIdMap();
        // Every ordered pair of map stations, 15 × 14 = 210 pairs, is tried in both directions.
        for (int src : map.values()) {
            for (int dst : map.values()) {
                if (src == dst) {
                    continue;
                }
                String value = db.getRouteValue(src, dst);
                // A route value reads "id-id-…-id:distance"; the part before the colon is the stop
                // path.
                String[] ids = value.split(":")[0].split("-");
                assertEquals(value, String.valueOf(src), ids[0]);
                assertEquals(value, String.valueOf(dst), ids[ids.length - 1]);
                // Every id on the path has to resolve to a station, so a path can't name an
                // unknown stop.
                assertEquals(value, ids.length, db.getStationsByIds(ids).size());
                // Shipped distances stay at or under 100.
                assertTrue(value, Double.parseDouble(value.split(":")[1]) <= 100);
                // pairs with 401-404 compare the two tables and need the same path
                assertEquals(value, db.getTempRouteValue(src, dst));
            }
        }
        // Example: 210 to 328 runs through 211, 212 and 213 for 4.1 km.
        assertEquals("210-211-212-213-328:4.1", db.getRouteValue(210, 328));
        // The temp table's path from 301 to 211 runs through 404 down to 401, then 212 and 211,
        // for 23.5 km.
        assertEquals("301-404-403-402-401-212-211:23.5", db.getTempRouteValue(301, 211));

        OfferRecord route = db.getRoute("210", "328");
        // The summary is split by "!": distance, time, interchanges and fare, after an empty first
        // field.
        assertEquals("!4.1 Km!8 Min!1!Rs 15", route.getSummary());
        // The image field lists the stops split by "#", with "~line" after the stop where a line
        // starts or changes, here 210 and 213.
        assertEquals("210~Yellow Line#211#212#213~Blue Line#328", route.getImageUrl());
    }

    @Test
    public void recentSearchesPairFlagWithValue() {
        // Both searches use the "place : station" form that recent searches store.
        db.insertRecentSearch("Red Fort : CHANDNI CHOWK");
        db.insertRecentSearch("India Gate : CENTRAL SECRETARIAT");

        ArrayList<StringPair> recent = db.getRecentSearches();
        assertEquals(2, recent.size());
        // MainActivity reads the flag first and the search second
        assertEquals("0", recent.get(0).getFirst());
        assertEquals("Red Fort : CHANDNI CHOWK", recent.get(0).getSecond());
        assertEquals("1", db.getSearchId("India Gate : CENTRAL SECRETARIAT"));
        // getLastRecentSearches lists the newest first, the reverse of the order getRecentSearches
        // gave.
        assertEquals(Arrays.asList("India Gate : CENTRAL SECRETARIAT", "Red Fort : CHANDNI CHOWK"),
                db.getLastRecentSearches());

        // Marking a search read removes it from getRecentSearches, which then lists only the other
        // one.
        db.markRecentSearchRead("Red Fort : CHANDNI CHOWK");
        recent = db.getRecentSearches();
        assertEquals(1, recent.size());
        assertEquals("India Gate : CENTRAL SECRETARIAT", recent.get(0).getSecond());
    }

    @Test
    public void offersByStation() {
        // A lower-case station name still matches.
        List<OfferItem> atRajivChowk = db.getOffersByMetro("rajiv chowk");
        assertEquals(1, atRajivChowk.size());
        assertEquals("501", atRajivChowk.get(0).getId());
        assertEquals("Coffee House", atRajivChowk.get(0).getMerchantName());
        assertEquals("1", atRajivChowk.get(0).getTermsFlag());
        // A station with no offers gives an empty list, not null.
        assertEquals(0, db.getOffersByMetro("PATEL CHOWK").size());
        assertEquals("Coffee House", db.getOffersByName("Coffee House").get(0).getMerchantName());

        // newest creation first: the future offer, then the two of 2019
        List<OfferItem> all = db.getOffers();
        assertEquals(3, all.size());
        assertEquals("503", all.get(0).getId());
    }

    @Test
    public void notificationsNewestFirst() {
        // Inserted out of date order, so the sort, not the insertion order, decides the result
        // checked below.
        insertNotification("n1", "2019-05-01 10:00:00");
        insertNotification("n3", "2019-07-01 10:00:00");
        insertNotification("n2", "2019-06-01 10:00:00");

        List<NotificationItem> notifications = db.getNotifications();
        assertEquals(3, notifications.size());
        assertEquals("n3", notifications.get(0).getId());
        assertEquals("n2", notifications.get(1).getId());
        assertEquals("n1", notifications.get(2).getId());

        db.deleteNotification("n3");
        assertEquals(Arrays.asList("n1", "n2"), Arrays.asList(db.getNotificationUniqCodes()));
    }

    /**
     * Builds the row under the keys insertNotification reads, with an end date far ahead of the
     * creation dates.
     */
    private void insertNotification(String id, String created) {
        HashMap<String, String> data = new HashMap<>();
        data.put("notifSubject", "Station notice " + id);
        data.put("notifPlaceName", "Red Fort");
        data.put("notifMetroName", "CHANDNI CHOWK");
        data.put("notificationMsg", "Gate 5 is closed for repairs.");
        data.put("notificationCreationDate", created);
        data.put("notifEndDate", "2099-12-31 23:59:59");
        data.put("notifiID", id);
        // insertNotification reports success as a boolean; false fails the test here.
        assertTrue(db.insertNotification(data));
    }
}
