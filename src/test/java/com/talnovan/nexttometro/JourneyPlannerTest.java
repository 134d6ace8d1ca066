package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talnovan.nexttometro.farecalculator.FareCalculatorActivity;
import com.talnovan.nexttometro.offline.FareCalculatorOffline;
import com.talnovan.nexttometro.offline.OfflineHomePage;
import com.talnovan.nexttometro.route.RouteSummaryActivity;

import backend.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Home tab's journey planner from the app's start, its shortcuts and tooltips, and the offline route summary. */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerTest {

    @Rule
    public final TestRule backend = backendStandIn();

    @Test
    public void showJourneyRefusesMissingOrEqualStations() throws Exception {
        MainActivity main = home();
        pick(main, R.id.destinationValue, "MAN", "MANDI HOUSE");
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Please select source station", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.radioButton2).performClick();
        pick(main, R.id.sourceMetroStation, "MAN", "MANDI HOUSE");
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Source and destination cannot be same", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Please select your destination", ShadowToast.getTextOfLatestToast());

        setOnline(false);
        ((TextView) main.findViewById(R.id.destinationValue)).setText("Lotus Temple");
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Please make sure your Internet is Turned ON", ShadowToast.getTextOfLatestToast());
        assertEquals("Lotus Temple", text(main, R.id.destinationValue));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareMyLocationAndShortcuts() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.shareMyLocationLL).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Check My Location on Map:- https://www.google.co.in/maps/place/28.632,+77.218"));
        main.findViewById(R.id.fareCalculatorLL).performClick();
        started(main, FareCalculatorActivity.class);
        main.findViewById(R.id.metroMapLL).performClick();
        started(main, MetroMapActivity.class);
        main.findViewById(R.id.searchByAddressLL).performClick();
        started(main, SearchByAddressNearestMetro.class);
    }

    @Test
    public void firstRunTooltipsShowSourceThenDestinationOnce() throws Exception {
        MainActivity main = home();
        String source = "Plan your journey from your current location or from any Metro Station";
        String destination = "Select any destination around Metro stations like Schools, Banks, ATMs, Hospitals etc";
        ((View) withText(main, source).getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(withText(main, source));
        assertNotNull(withText(main, destination));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("homedestinationhg", false));

        MainActivity again = open(MainActivity.class, new Intent());
        assertNull(withText(again, source));
        assertNull(withText(again, destination));
    }

    @Test
    public void offlineFareCalculatorShowsStoredRouteSummaryAndSyncsRoutesWhenOnline() throws Exception {
        setOnline(false);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goOffline).performClick();
        OfflineHomePage offline = open(OfflineHomePage.class, started(splash, OfflineHomePage.class));
        offline.findViewById(R.id.fareCalculatorLL).performClick();
        FareCalculatorOffline fares = open(FareCalculatorOffline.class, started(offline, FareCalculatorOffline.class));
        pick(fares, R.id.slide_from_station, "IGI", "IGI AIRPORT");
        pick(fares, R.id.slide_to_station, "RAJ", "RAJIV CHOWK");
        fares.findViewById(R.id.fab).performClick();
        RouteSummaryActivity summary = open(RouteSummaryActivity.class, started(fares, RouteSummaryActivity.class));
        assertEquals("20.0 KM", text(summary, R.id.distance));
        assertEquals("6", text(summary, R.id.station));
        assertEquals("IGI AIRPORT - RAJIV CHOWK", ((ExpandableListView) summary.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroup(0));

        // Back online: Jhandewalan to Central Secretariat is not stored until the route sync brings it.
        setOnline(true);
        pick(fares, R.id.slide_from_station, "JHA", "JHANDEWALAN");
        pick(fares, R.id.slide_to_station, "CEN", "CENTRAL SECRETARIAT");
        fares.findViewById(R.id.fab).performClick();
        Intent route = started(fares, RouteSummaryActivity.class);
        assertEquals("", text(open(RouteSummaryActivity.class, route), R.id.distance));
        for (int i = 0; i < 200 && fares.getSharedPreferences("MyPref", 0).getString("myRouteInfoUpdatedOn", null) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("2018-11-22 11:11:11", Backend.last("syncRouteData.php").get("myRouteUpdatedOn"));
        summary = open(RouteSummaryActivity.class, route);
        assertEquals("4.4 KM", text(summary, R.id.distance));
        assertEquals("5", text(summary, R.id.station));
    }
}
