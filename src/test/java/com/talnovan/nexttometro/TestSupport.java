/*
 * Shared helpers for the Robolectric tests: they run the Backend server around each test, reset
 * the database, and set the device id, location and network. Screens are opened from the intents
 * the previous screen started: started checks each intent's target class, then open builds and
 * resumes the activity. Requests run on other threads, so waitFor and waitAndAssert alternate
 * sleeping with idling the main looper until a condition holds. Views are found by id, or by their
 * text for tabs that have no id.
 */
package com.talnovan.nexttometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import backend.Backend;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the test classes share: the app and its settings, the main thread, the network, the database and screens. */
final class TestSupport {

    private TestSupport() {
    }

    /** As a @Rule: the backend stand-in serves from before each test's set-up until after its tear-down. */
    static TestRule backendStandIn() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                Backend.start();
            }

            @Override
            protected void after() {
                Backend.stop();
            }
        };
    }

    // Stops the backend stand-in's plain HTTP server: from then on only https reaches it.
    static void httpsOnly() {
        // Reads Backend's private static http field by reflection and stops that server with no
        // delay.
        ReflectionHelpers.<HttpServer>getStaticField(Backend.class, "http").stop(0);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences myPref() {
        // Mode 0 is Context.MODE_PRIVATE; the tests read the sync markers myMetroInfoUpdatedOn and
        // myAddressUpdatedOn from this file.
        return app().getSharedPreferences("MyPref", 0);
    }

    static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void setAndroidId(String id) {
        // Written through the Robolectric content resolver, so code reading Settings.Secure gets
        // this id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    // Two seconds on, no task is due within 100 ms: an animation's frames have stopped.
    static void assertNoFrameDue() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // getNextScheduledTaskTime is zero when nothing is queued; otherwise it must lie more than
        // 100 ms past the current uptime.
        assertTrue(next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 100);
    }

    static void idle() {
        // Runs every main-looper task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main thread until done holds (up to 10 s): the app's requests answer on other threads.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms bound the wait at about 10 s. The condition is checked before each
        // round, and the final idle runs what the last change posted. It never fails on a timeout,
        // so callers check for themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    // Sleeps and runs the main thread until done holds (up to 10 s), then fails unless it does.
    static void waitAndAssert(BooleanSupplier done) throws InterruptedException {
        // Unlike waitFor, it sleeps before idling, which gives the background thread time to post
        // before the looper runs, and it reports a timeout as an assertion failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // Robolectric's device is on wifi; null is no network. Returns the network it had.
    static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous value is returned so that a test can restore it with another setNetwork
        // call.
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network);
        return was;
    }

    static void setOnline(boolean online) {
        // A connected wifi network, or null for no active network.
        setNetwork(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // The database as SplashBar installs it on a first start: delete the file, copy the asset, open it;
    // then a fresh helper for the queries.
    static DbController installDb() throws Exception {
        // The first helper deletes the file before copying, so a database changed by an earlier
        // test is replaced.
        DbController splash = new DbController(app());
        splash.deleteDatabaseFile();
        splash.createDataBase();
        splash.openDataBase();
        return new DbController(app());
    }

    static void setFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time and installed as the GPS provider's last known location.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The launcher, then the Home tab; location allowed, the fix 190 m from Rajiv Chowk. */
    static MainActivity home() throws Exception {
        setAndroidId("device-1");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        setFix(28.6320, 77.2180);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        // Polls up to 10 s for SplashBar's started intent, idling the looper each round, then
        // opens whatever it started as MainActivity.
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        return open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible; the idle then runs
        // what those steps posted.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** The next activity from started, checked to be expected, opened. */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so each started intent is opened once.
        return open(expected, started(from, expected));
    }

    static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return open(from, type);
    }

    static void tab(MainActivity main, String title) {
        // The tab is the first view in the window showing that title.
        withText(main, title).performClick();
        idle();
    }

    static Intent started(Activity from, Class<?> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails if the target class differs; the intent is consumed either way.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    static Intent showJourney(MainActivity main, Class<?> expected) {
        main.findViewById(R.id.showJourney).performClick();
        return started(main, expected);
    }

    /** Taps a search field, types, and picks an entry from its suggestions. */
    static void pick(Activity a, int id, String typed, String entry) {
        AutoCompleteTextView field = a.findViewById(id);
        // Focus plus showDropDown let the adapter filter on the typed text; the idle lets the
        // filtered result arrive.
        shadowOf(a).setCurrentFocus(field);
        field.setText(typed);
        field.showDropDown();
        idle();
        // Selects the row equal to entry, and if several match the last one wins; the final
        // assertion confirms that the field holds entry.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals(entry)) field.setListSelection(i);
        }
        field.performCompletion();
        idle();
        assertEquals(entry, field.getText().toString());
    }

    static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    /** The first view under v showing text, or null. */
    static View withText(View v, String text) {
        // Depth-first in child order: a matching TextView is returned before its children are
        // searched, and the first match found below stops the search.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }
}
