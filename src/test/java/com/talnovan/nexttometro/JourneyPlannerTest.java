package com.talnovan.nexttometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talnovan.nexttometro.farecalculator.FareCalculatorActivity;
import com.talnovan.nexttometro.offline.FareCalculatorOffline;
import com.talnovan.nexttometro.offline.OfflineHomePage;
import com.talnovan.nexttometro.route.RouteSummaryActivity;
import com.talnovan.nexttometro.route.RouteSummaryActivityOnline;
import com.talnovan.nexttometro.subfragment.ShowJourney;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The Home tab's journey planner (source, destination, Show journey) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Launcher to Home tab with location allowed and a fix 190 m from Rajiv Chowk. */
    static MainActivity home() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6320);
        fix.setLongitude(77.2180);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        Intent main = null;
        for (int i = 0; i < 200 && main == null; i++) {
            idle();
            main = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /** Types into a search field and picks an entry from its suggestions, as a tap on the list does. */
    static void pick(Activity a, int id, String typed, String entry) {
        AutoCompleteTextView field = a.findViewById(id);
        field.requestFocus();
        field.setText(typed);
        field.showDropDown();
        idle();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals(entry)) field.setListSelection(i);
        }
        field.performCompletion();
        idle();
        assertEquals(entry, field.getText().toString());
    }

    static Intent showJourney(MainActivity main, Class<?> expected) {
        main.findViewById(R.id.showJourney).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    @Test
    public void fromYourLocationToStationOpensRouteSummaryWithStoredRouteOffline() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton).performClick();
        idle();
        assertEquals("Nearest Metro is RAJIV CHOWK @ 0.19 Km", text(main, R.id.sourceText));
        pick(main, R.id.destinationValue, "CHA", "CHANDNI CHOWK");
        Intent route = showJourney(main, RouteSummaryActivityOnline.class);
        assertEquals("RAJIV CHOWK", route.getStringExtra("fromstation"));
        assertEquals("CHANDNI CHOWK", route.getStringExtra("tostation"));
        assertEquals("", text(main, R.id.destinationValue));

        setOnline(false);
        RouteSummaryActivityOnline summary = open(RouteSummaryActivityOnline.class, route);
        assertEquals("2.9 KM", text(summary, R.id.distance));
        assertEquals("5 MIN", text(summary, R.id.timetext));
        assertEquals("RS 15", text(summary, R.id.fare));
        assertEquals("0", text(summary, R.id.interchange));
        assertEquals("4", text(summary, R.id.station));
        ExpandableListAdapter stops = ((ExpandableListView) summary.findViewById(R.id.lvExp)).getExpandableListAdapter();
        assertEquals("RAJIV CHOWK - CHANDNI CHOWK", stops.getGroup(0));
        assertEquals(4, stops.getChildrenCount(0));
        assertNotNull(withText(summary.getWindow().getDecorView(), "RETRY"));
        assertNull(ShadowDialog.getLatestDialog()); // no terms dialog without the server
    }

    @Test
    public void fromAnyStationToPlaceOpensShowJourneyWithStoredRouteOffline() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton2).performClick();
        pick(main, R.id.sourceMetroStation, "RAJ", "RAJIV CHOWK");
        pick(main, R.id.destinationValue, "Red", "Red Fort : CHANDNI CHOWK");
        Intent journey = showJourney(main, ShowJourney.class);
        assertEquals("Red Fort", journey.getStringExtra("placeName"));
        assertEquals("RAJIV CHOWK", journey.getStringExtra("fromstation"));
        assertEquals("CHANDNI CHOWK", journey.getStringExtra("tostation"));
        assertEquals("Via RAJIV CHOWK", journey.getStringExtra("searchingVia"));

        setOnline(false);
        ShowJourney screen = open(ShowJourney.class, journey);
        assertEquals("Red Fort", text(screen, R.id.placeName));
        assertEquals("2.9 Km", text(screen, R.id.distance));
        assertEquals("Rs 15", text(screen, R.id.fare));
        assertEquals("4", text(screen, R.id.station));
        assertEquals(View.GONE, screen.findViewById(R.id.walkLayour).getVisibility()); // no walk from a station
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detailslayout).getVisibility());
        assertNotNull(withText(screen.getWindow().getDecorView(), "RETRY"));
    }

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

    @org.junit.Ignore @Test
    public void shareMyLocationAndShortcuts() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.shareMyLocationLL).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Check My Location on Map:- https://www.google.co.in/maps/place/28.632,+77.218"));

        main.findViewById(R.id.fareCalculatorLL).performClick();
        assertEquals(FareCalculatorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.metroMapLL).performClick();
        assertEquals(MetroMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.searchByAddressLL).performClick();
        assertEquals(SearchByAddressNearestMetro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.shareMyLocationLL).performClick();
        assertEquals("Make sure your GPS is turned on!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void firstRunTooltipsShowSourceThenDestinationOnce() throws Exception {
        MainActivity main = home();
        String source = "Plan your journey from your current location or from any Metro Station";
        String destination = "Select any destination around Metro stations like Schools, Banks, ATMs, Hospitals etc";
        View tip = withText(main.getWindow().getDecorView(), source);
        long now = SystemClock.uptimeMillis();
        ((View) tip.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(withText(main.getWindow().getDecorView(), source));
        assertNotNull(withText(main.getWindow().getDecorView(), destination));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("homesourcehg", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("homedestinationhg", false));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(withText(again.getWindow().getDecorView(), source));
        assertNull(withText(again.getWindow().getDecorView(), destination));
    }

    @Test
    public void offlineFareCalculatorShowsStoredRouteSummaryAndSyncsRoutesWhenOnline() throws Exception {
        setOnline(false);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goOffline).performClick();
        OfflineHomePage offline = open(OfflineHomePage.class, shadowOf(splash).getNextStartedActivity());
        offline.findViewById(R.id.fareCalculatorLL).performClick();
        FareCalculatorOffline fares = open(FareCalculatorOffline.class, shadowOf(offline).getNextStartedActivity());
        pick(fares, R.id.slide_from_station, "IGI", "IGI AIRPORT");
        pick(fares, R.id.slide_to_station, "RAJ", "RAJIV CHOWK");
        System.out.println("FOCUS " + fares.getCurrentFocus() + " " + fares.findViewById(R.id.slide_to_station).isFocused() + " " + fares.findViewById(R.id.slide_to_station).requestFocus()+ " " + fares.getWindow().getDecorView().findFocus() + " " + fares.getWindow());
        fares.findViewById(R.id.fab).performClick();
        RouteSummaryActivity summary = open(RouteSummaryActivity.class, shadowOf(fares).getNextStartedActivity());
        assertEquals("20.0 KM", text(summary, R.id.distance));
        assertEquals("38 MIN", text(summary, R.id.timetext));
        assertEquals("RS 30", text(summary, R.id.fare));
        assertEquals("1", text(summary, R.id.interchange));
        assertEquals("6", text(summary, R.id.station));
        assertEquals("IGI AIRPORT - RAJIV CHOWK",
                ((ExpandableListView) summary.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroup(0));

        // Online again: Jhandewalan to Central Secretariat is not stored; the sync brings it.
        setOnline(true);
        pick(fares, R.id.slide_from_station, "JHA", "JHANDEWALAN");
        pick(fares, R.id.slide_to_station, "CEN", "CENTRAL SECRETARIAT");
        fares.findViewById(R.id.fab).performClick();
        Intent route = shadowOf(fares).getNextStartedActivity();
        assertEquals("JHANDEWALAN", text(open(RouteSummaryActivity.class, route), R.id.fromMetro));
        for (int i = 0; i < 200 && fares.getSharedPreferences("MyPref", 0).getString("myRouteInfoUpdatedOn", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("2018-11-22 11:11:11", Backend.last("syncRouteData.php").get("myRouteUpdatedOn"));
        assertEquals("2026-05-01 10:00:00", fares.getSharedPreferences("MyPref", 0).getString("myRouteInfoUpdatedOn", null));
        summary = open(RouteSummaryActivity.class, route);
        assertEquals("4.4 KM", text(summary, R.id.distance));
        assertEquals("5", text(summary, R.id.station));
    }
}
