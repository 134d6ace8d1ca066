/*
 * Drives MainActivity's Home tab under Robolectric, covering the Show Journey checks, the clean-up
 * of pending work when the tab is left, the share and shortcut tiles, and the first-run tooltips.
 * Each test gets a new activity from home(). It then reads the results through Robolectric
 * shadows: the latest toast, the next started intent and the main looper's schedule.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.talnovan.nexttometro.farecalculator.FareCalculatorActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Home tab's journey planner from the app's start, its shortcuts and tooltips. */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerTest {

    /**
     * Applied around every test, so the TestSupport backend set-up is in place before home()
     * builds the activity.
     */
    @Rule
    public final TestRule backend = backendStandIn();

    @Test
    public void showJourneyRefusesMissingOrEqualStations() throws Exception {
        MainActivity main = home();
        // Leaving Home and coming back twice re-runs the tab's set-up, so the adapter count below
        // shows that repeat showings add no duplicate suggestions.
        for (int shown = 0; shown < 2; shown++) {
            tab(main, "Metro Info");
            tab(main, "Home");
        }
        pick(main, R.id.destinationValue, "MANDI", "MANDI HOUSE");
        // Home shown again lists each station and place once: MANDI HOUSE, National School of Drama : MANDI HOUSE
        assertEquals(2, ((AutoCompleteTextView) main.findViewById(R.id.destinationValue)).getAdapter().getCount());
        // No source has been chosen yet, so the first click is refused before the stations are
        // compared.
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Please select source station", ShadowToast.getTextOfLatestToast());
        // radioButton2 switches the source to a metro-station field, which is then given the same
        // station as the destination.
        main.findViewById(R.id.radioButton2).performClick();
        pick(main, R.id.sourceMetroStation, "MAN", "MANDI HOUSE");
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Source and destination cannot be same", ShadowToast.getTextOfLatestToast());
        // The refusal left no destination selected, so the same click now reports a missing
        // destination instead.
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Please select your destination", ShadowToast.getTextOfLatestToast());

        // With the network off, a typed place is refused with the Internet toast. The typed text
        // stays in the field and no activity is started.
        setOnline(false);
        ((TextView) main.findViewById(R.id.destinationValue)).setText("Lotus Temple");
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("Please make sure your Internet is Turned ON", ShadowToast.getTextOfLatestToast());
        assertEquals("Lotus Temple", text(main, R.id.destinationValue));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeLeftWithoutAFixLeavesNothingRunning() throws Exception {
        MainActivity main = home();
        // A null last-known GPS fix leaves the header spinner running, which means a location wait
        // is pending when the tab is left.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        tab(main, "Metro Info");
        tab(main, "Home");
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbHeaderProgress).getVisibility());
        ((TextView) main.findViewById(R.id.destinationValue)).setText("Lotus Temple");
        main.findViewById(R.id.showJourney).performClick(); // reported as missed, the field emptied
        tab(main, "Metro Info");
        // After a simulated minute, a next task time of zero means nothing is queued on the main
        // looper, so leaving Home cancelled the pending location wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void shareMyLocationAndShortcuts() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.shareMyLocationLL).performClick();
        // Share sends plain text through ACTION_SEND, starting with a map place link built from
        // the location's coordinates.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Check My Location on Map:- https://www.google.co.in/maps/place/28.632,+77.218"));
        main.findViewById(R.id.fareCalculatorLL).performClick();
        // Each tile is checked straight after its click, because every check consumes the next
        // started intent.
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

        // A fresh MainActivity reads the stored flags and shows neither tooltip, so the sequence
        // runs only once.
        MainActivity again = open(MainActivity.class, new Intent());
        assertNull(withText(again, source));
        assertNull(withText(again, destination));
    }
}
