/*
 * Drives the online and offline fare calculators, the route summary screens they open and both
 * fare detail screens against the reinstalled database. Tests that need network replies start the
 * Backend. Helpers tap a field's clear icon with a touch near its right edge, and list the main
 * looper's pending messages to tell whether a cleared field is still polling. Another helper reads
 * a screen's distance, time, fare, interchanges and stop count as one string. checkDetails runs
 * the same cases through either detail screen, including the airport pairs that compare the two
 * route tables, then edits those tables in place to check distance offsets and a path mismatch.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovan.nexttometro.farecalculator.FareCalculatorActivity;
import com.talnovan.nexttometro.farecalculator.FareCalculatorDetailActivity;
import com.talnovan.nexttometro.offline.FareCalculatorDetailsActivityOffline;
import com.talnovan.nexttometro.offline.FareCalculatorOffline;
import com.talnovan.nexttometro.offline.OfflineHomePage;
import com.talnovan.nexttometro.route.RouteSummaryActivity;
import com.talnovan.nexttometro.route.RouteSummaryActivityOnline;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fare calculators (Home tab shortcut, offline home page), the route summaries they open, the
 * two fare detail screens and the stop list's tap through to the station details.
 */
@RunWith(RobolectricTestRunner.class)
public class FareCalculatorTest {

    @Before
    public void prepareDatabase() throws Exception {
        installDb();
    }

    /**
     * x is two pixels inside the field's right edge, where the clear icon sits; a single ACTION_UP
     * at y 10 is enough for the field to treat it as a tap on the icon.
     */
    private static void tapClearIcon(AutoCompleteTextView field) {
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 2, 10, 0));
    }

    /** The main thread's pending messages, as Looper.dump lists them. */
    private static String pending() {
        StringBuilder out = new StringBuilder();
        // Looper.dump writes one line per queued message, naming its target or callback class, so
        // searching for an activity's class name finds the runnables it posted, inner classes
        // included.
        Looper.getMainLooper().dump(line -> out.append(line).append('\n'), "");
        return out.toString();
    }

    private static void click(Activity a, int id) {
        // Toasts are reset first, so a check after the click sees only a toast this click raised.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        idle();
    }

    /** distance, time, fare, interchanges, stop count of a summary or detail screen */
    private static String figures(Activity a, int timeId) {
        // Joined with " | ", for example "4.4 Km | 8 Min | Rs 15 | 1 | 5".
        return text(a, R.id.distance) + " | " + text(a, timeId) + " | " + text(a, R.id.fare) + " | "
                + text(a, R.id.interchange) + " | " + text(a, R.id.station);
    }

    private static String summaryStops(Activity a) {
        ExpandableListView list = a.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder names = new StringBuilder();
        // The stops are the children of group 0; each child view is inflated fresh, with no view
        // to reuse.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            TextView name = adapter.getChildView(0, i, false, null, list).findViewById(R.id.stationName);
            names.append(i == 0 ? "" : ", ").append(name.getText());
        }
        return names.toString();
    }

    @Test
    public void homeShortcutCalculatorSyncsRoutesAndOpensRouteSummary() throws Exception {
        // The Backend is up before MainActivity so the route sync gets an answer, and the finally
        // block stops it.
        Backend.start();
        try {
            MainActivity main = home();
            final DbController db = new DbController(app());
            // Route 12 is removed first, so its return can only come from the sync.
            db.deleteRoute("12");
            main.findViewById(R.id.fareCalculatorLL).performClick();
            FareCalculatorActivity calc = open(main, FareCalculatorActivity.class);

            // the route sync in the background stores the routes changed after the default marker
            // under their ids: 12 is back, 11 replaced, not added twice
            waitFor(() -> db.getRoute("404", "331") != null);
            // With no stored marker the request carries the default one, and the newest date in
            // the reply is then stored in MyPref.
            assertEquals("2018-11-22 11:11:11", Backend.last("syncRouteData.php").get("myRouteUpdatedOn"));
            assertEquals("2026-08-15 10:00:00", app().getSharedPreferences("MyPref", 0).getString("myRouteInfoUpdatedOn", null));
            // A route 11 stored twice would push the count past 210.
            assertEquals(210, db.getRouteIds().size());
            assertEquals("!4.4 Km!8 Min!1!Rs 15", db.getRoute("327", "215").getSummary());

            // pick types a prefix and chooses the suggestion, which is how the calculator accepts
            // a station; typed text alone fails, as the clear-icon test shows.
            pick(calc, R.id.slide_from_station, "jhande", "JHANDEWALAN");
            pick(calc, R.id.slide_to_station, "central", "CENTRAL SECRETARIAT");
            click(calc, R.id.fab);
            Intent summary = started(calc, RouteSummaryActivityOnline.class);
            assertEquals("JHANDEWALAN", summary.getStringExtra("fromstation"));
            assertEquals("CENTRAL SECRETARIAT", summary.getStringExtra("tostation"));

            // the server's route, one change at Rajiv Chowk
            final Activity route = Robolectric.buildActivity(RouteSummaryActivityOnline.class, summary).setup().get();
            // The stop count reaching 5 marks that the server's answer is shown.
            waitFor(() -> text(route, R.id.station).equals("5"));
            assertEquals("4.4 Km | 8 Min | Rs 15 | 1 | 5", figures(route, R.id.timetext));
            assertEquals("JHANDEWALAN, RAMAKRISHNA ASHRAM MARG, RAJIV CHOWK, PATEL CHOWK, CENTRAL SECRETARIAT",
                    summaryStops(route));

            // the terms dialog follows the answer; a summary left before the server answers shows none
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn) != null);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            // (no step below runs the main thread between the request and the destroy)
            ActivityController<RouteSummaryActivityOnline> left = Robolectric.buildActivity(RouteSummaryActivityOnline.class, summary)
                    .create().start().resume().pause().stop().destroy();
            // The destroyed screen's views still reach 5, so the reply was handled.
            waitFor(() -> text(left.get(), R.id.station).equals("5"));
            // Extra time and an idle let any dialog the late reply would post come up; the latest
            // dialog is still the first screen's.
            Thread.sleep(200);
            idle();
            assertSame(shown, ShadowDialog.getLatestDialog());
        } finally {
            Backend.stop();
        }
    }

    @Test
    public void calculatorChecksAndClearIcons() throws Exception {
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<FareCalculatorActivity> screen = Robolectric.buildActivity(FareCalculatorActivity.class).setup();
        FareCalculatorActivity calc = screen.get();
        AutoCompleteTextView to = calc.findViewById(R.id.slide_to_station);

        // Both fields are empty, and the from field is checked first.
        click(calc, R.id.fab);
        assertEquals("Kindly select station from", ShadowToast.getTextOfLatestToast());
        pick(calc, R.id.slide_from_station, "rajiv", "RAJIV CHOWK");
        click(calc, R.id.fab);
        assertEquals("Kindly select station to", ShadowToast.getTextOfLatestToast());
        pick(calc, R.id.slide_to_station, "mandi", "MANDI HOUSE");
        // the clear icon empties the field and drops the pick: typed text is not enough
        tapClearIcon(to);
        assertEquals("", to.getText().toString());
        // Typing the exact name without picking it still fails the check.
        to.setText("MANDI HOUSE");
        click(calc, R.id.fab);
        assertEquals("Kindly select valid metro station", ShadowToast.getTextOfLatestToast());

        // Picking the same station as the from field is refused, and the to field is emptied.
        pick(calc, R.id.slide_to_station, "rajiv", "RAJIV CHOWK");
        click(calc, R.id.fab);
        assertEquals("Source and Destination cannot be same", ShadowToast.getTextOfLatestToast());
        assertEquals("", to.getText().toString());

        // a cleared field polls until the screen is closed
        tapClearIcon(calc.findViewById(R.id.slide_from_station));
        // The cleared field posts a repeating runnable whose class name contains the activity's;
        // destroy removes it from the queue.
        assertTrue(pending().contains(FareCalculatorActivity.class.getName()));
        screen.pause().stop().destroy();
        assertFalse(pending().contains(FareCalculatorActivity.class.getName()));
    }

    @Test
    public void offlineHomeCalculatorOpensStoredRouteSummaryAndSyncsRoutesWhenOnline() throws Exception {
        Backend.start();
        try {
            setOnline(false);
            // Offline, SplashBar offers goOffline, which leads to OfflineHomePage.
            SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goOffline).performClick();
            OfflineHomePage home = open(splash, OfflineHomePage.class);
            home.findViewById(R.id.fareCalculatorLL).performClick();
            ActivityController<FareCalculatorOffline> screen = Robolectric.buildActivity(FareCalculatorOffline.class,
                    started(home, FareCalculatorOffline.class)).setup();
            FareCalculatorOffline calc = screen.get();

            pick(calc, R.id.slide_from_station, "CHA", "CHANDNI CHOWK");
            pick(calc, R.id.slide_to_station, "CHA", "CHANDNI CHOWK");
            click(calc, R.id.fab);
            // The wording of this screen's message differs in letter case from the online one's.
            assertEquals("Source and destination cannot be same", ShadowToast.getTextOfLatestToast());
            pick(calc, R.id.slide_to_station, "CEN", "CENTRAL SECRETARIAT");
            click(calc, R.id.fab);

            Activity route = open(calc, RouteSummaryActivity.class);
            assertEquals("CENTRAL SECRETARIAT", text(route, R.id.toMetro));
            // Offline figures come from the stored route and show in capitals: 5.1 KM, no change,
            // six stops.
            assertEquals("5.1 KM | 10 MIN | RS 20 | 0 | 6", figures(route, R.id.timetext));
            assertEquals("CHANDNI CHOWK, CHAWRI BAZAR, NEW DELHI, RAJIV CHOWK, PATEL CHOWK, CENTRAL SECRETARIAT",
                    summaryStops(route));
            // The list's single group is titled "from - to".
            assertEquals("CHANDNI CHOWK - CENTRAL SECRETARIAT",
                    ((ExpandableListView) route.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroup(0));

            // every pair is stored: one change at New Delhi
            pick(calc, R.id.slide_from_station, "PAT", "PATEL CHOWK");
            pick(calc, R.id.slide_to_station, "DHA", "DHAULA KUAN");
            click(calc, R.id.fab);
            assertEquals("10.6 KM | 20 MIN | RS 20 | 1 | 5", figures(open(calc, RouteSummaryActivity.class), R.id.timetext));
            // While offline, no route sync request reaches the Backend.
            assertNull(Backend.last("syncRouteData.php"));

            // online, the summary also starts the route sync
            setOnline(true);
            // The same pair is submitted again online; the summary then starts the sync that the
            // wait below sees.
            click(calc, R.id.fab);
            open(calc, RouteSummaryActivity.class);
            waitAndAssert(() -> Backend.last("syncRouteData.php") != null);

            // cleared fields poll until the screen is closed
            tapClearIcon(calc.findViewById(R.id.slide_from_station));
            tapClearIcon(calc.findViewById(R.id.slide_to_station));
            assertTrue(pending().contains(FareCalculatorOffline.class.getName()));
            screen.pause().stop().destroy();
            assertFalse(pending().contains(FareCalculatorOffline.class.getName()));
        } finally {
            Backend.stop();
        }
    }

    /**
     * Builds one detail screen for a pair and idles it, resetting toasts first so the caller sees
     * only this screen's.
     */
    private static Activity details(Class<? extends Activity> type, String from, String to) {
        // Both detail screens read the stations from the extras fromstation and tostation.
        Intent intent = new Intent(app(), type).putExtra("fromstation", from).putExtra("tostation", to);
        ShadowToast.reset();
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        // idle lets the work the screen posts during setup finish before the caller reads its
        // views.
        idle();
        return a;
    }

    private static String stopList(Activity a) {
        ListView list = a.findViewById(R.id.routeList);
        ListAdapter adapter = list.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh from the adapter, so the list needs no layout.
            TextView name = adapter.getView(i, null, list).findViewById(R.id.stationName);
            names.append(i == 0 ? "" : ", ").append(name.getText());
        }
        return names.toString();
    }

    /** Both detail screens: plain line, a change of line, the airport pairs that compare two tables, offsets. */
    private static Activity checkDetails(Class<? extends Activity> type) {
        // Mixed-case names are accepted, and the stops are shown in capitals.
        Activity a = details(type, "Chandni Chowk", "Central Secretariat");
        // These screens count hops: six names listed give 5, where the offline summary counted 6.
        assertEquals("5.1 Km | 10 Min | 20 | 0 | 5", figures(a, R.id.timeText));
        assertEquals("CHANDNI CHOWK, CHAWRI BAZAR, NEW DELHI, RAJIV CHOWK, PATEL CHOWK, CENTRAL SECRETARIAT", stopList(a));

        a = details(type, "CHANDNI CHOWK", "RAMAKRISHNA ASHRAM MARG");
        // One interchange, and four hops across five names.
        assertEquals("4.1 Km | 8 Min | 15 | 1 | 4", figures(a, R.id.timeText));
        assertEquals("CHANDNI CHOWK, CHAWRI BAZAR, NEW DELHI, RAJIV CHOWK, RAMAKRISHNA ASHRAM MARG", stopList(a));

        // to the airport line from outside it: the route tables are compared path to path
        a = details(type, "RAJIV CHOWK", "IGI AIRPORT");
        // No toast: the temp and stored paths agree, so the route is taken.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("20 Km | 38 Min | 30 | 1 | 5", figures(a, R.id.timeText));
        assertEquals("RAJIV CHOWK, NEW DELHI, SHIVAJI STADIUM, DHAULA KUAN, DELHI AEROCITY, IGI AIRPORT", stopList(a));

        // stored distances may carry a 100 or 200 offset
        SQLiteDatabase db = new DbController(app()).getWritableDatabase();
        // Offset example: a stored 103.9 shows as 3.9 Km and a stored 218.9 as 18.9 Km.
        db.execSQL("UPDATE n2mRouteInfo SET s327 = '327-328-213-330-331:103.9' WHERE StationID = '331'");
        db.execSQL("UPDATE n2mRouteInfoTemp SET s212 = '212-401-402-403-404:218.9' WHERE StationID = '404'");
        assertEquals("3.9 Km | 7 Min | 15 | 0 | 4", figures(details(type, "JHANDEWALAN", "MANDI HOUSE"), R.id.timeText));
        assertEquals("18.9 Km | 35 Min | 30 | 0 | 4", figures(details(type, "NEW DELHI", "IGI AIRPORT"), R.id.timeText));

        // a temp path that differs from the stored one (same first character) is not taken
        db.execSQL("UPDATE n2mRouteInfoTemp SET s213 = '213-212-401-402-404:20.0' WHERE StationID = '404'");
        a = details(type, "RAJIV CHOWK", "IGI AIRPORT");
        assertEquals("in else", ShadowToast.getTextOfLatestToast());
        // Returned so the offline test can check what this last screen shows.
        return a;
    }

    @Test
    public void fareDetailScreen() {
        checkDetails(FareCalculatorDetailActivity.class);
    }

    @Test
    public void offlineFareDetailScreen() {
        Activity a = checkDetails(FareCalculatorDetailsActivityOffline.class);
        // no route is shown for that pair, not the one of the search before it
        assertEquals("", text(a, R.id.distance));
        assertNull(((ListView) a.findViewById(R.id.routeList)).getAdapter());
    }

    @Test
    public void stopOpensStationDetails() {
        Activity a = details(FareCalculatorDetailActivity.class, "RAJIV CHOWK", "IGI AIRPORT");
        ListView list = a.findViewById(R.id.routeList);
        // Row 2 of the RAJIV CHOWK to IGI AIRPORT list is SHIVAJI STADIUM; a tap on that row's
        // view starts MetroInfoNext with the station in the Name extra.
        list.getAdapter().getView(2, null, list).performClick();
        Intent station = started(a, MetroInfoNext.class);
        assertEquals("SHIVAJI STADIUM", station.getStringExtra("Name"));

        Activity info = Robolectric.buildActivity(MetroInfoNext.class, station).setup().get();
        // idle lets the station details load before their texts are read.
        idle();
        assertEquals("SHIVAJI STADIUM", text(info, R.id.textViewMetroInfoName));
        assertEquals("Airport Line", text(info, R.id.textMetroInfoLine));
        assertEquals("155370", text(info, R.id.textMetroPhoneNo));
        assertEquals("04:45", text(info, R.id.textMetroInfoTime1));
    }
}
