package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import backend.Backend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * SplashBar's startup sync against the backend stand-in (stubs/backend/data.txt): the places it
 * writes to dmrcGlobal and the version prompt it shows follow from the server's update list and
 * store version.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashBarBackendTest {

    @Rule
    public final TestRule backend = backendStandIn();

    @Test
    public void updatesAppliedThenOptionalUpgradeOffered() throws Exception {
        Backend.storeVersion = "-1";
        SplashBar splash = launch();

        assertEquals("2018-11-17 00:00:01", Backend.last("getUsersUpdated.php").get("myAppLastUpdatedOn"));
        Map<String, String> places = places(splash);
        assertEquals(9, places.size());
        assertEquals("MallsNOthers", places.get("Palika Bazaar : RAJIV CHOWK")); // flag 1: added
        assertEquals("MonumentsNOthers", places.get("Agrasen ki Baoli : BARAKHAMBA ROAD"));
        assertEquals("MallsNOthers", places.get("Connaught Place : RAJIV CHOWK")); // flag 2: was LifestyleNOthers
        assertFalse(places.containsKey("Terminal 3 : IGI AIRPORT")); // flag -1: deleted
        SharedPreferences prefs = splash.getSharedPreferences("MyPref", 0);
        assertEquals("2026-11-20 10:00:00", prefs.getString("lastsyncdate", null)); // newest first
        assertEquals("-1", prefs.getString("referalactive", null));

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Later", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void currentVersionOpensMainThenNextStartSendsMarkerAndForcedUpgradeBlocks() throws Exception {
        assertEquals(MainActivity.class.getName(),
                shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        Backend.storeVersion = "-2";
        SplashBar splash = launch();

        assertEquals("2026-11-20 10:00:00", Backend.last("getUsersUpdated.php").get("myAppLastUpdatedOn"));
        assertEquals(9, places(splash).size());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    // Starts SplashBar as the launcher does and runs its main thread until the sync's reply has led
    // to a screen or a dialog (the 5 s fallback never fires: Robolectric's clock stands still).
    private SplashBar launch() throws InterruptedException {
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null
                && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        return splash;
    }

    private Map<String, String> places(SplashBar splash) {
        Map<String, String> places = new HashMap<>();
        Cursor rows = new DbController(splash).getReadableDatabase()
                .rawQuery("SELECT userName, categoryName FROM dmrcGlobal", null);
        while (rows.moveToNext()) {
            places.put(rows.getString(0), rows.getString(1));
        }
        rows.close();
        return places;
    }
}
