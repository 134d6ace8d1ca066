/*
 * Drives the station-information screens under Robolectric against the Backend HTTP server and the
 * packaged station database. It checks what each screen shows, what it sends and which screens it
 * starts. Each test opens its screens through TestSupport (home, open, pick, tab) and lets the
 * app's background requests finish with waitAndAssert. It then reads views, the last request
 * Backend recorded, the MyPref markers and the intents the screens started. Map markers are read
 * from each screen's SupportMapFragment after its callback has run, and they are tapped by
 * projecting their positions onto the map view. Several tests end by closing a screen and idling
 * the main looper, to show that its delayed checks, marker frames and call handling stop with it.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talnovan.nexttometro.offline.MetroInfoNextOffline;
import com.talnovan.nexttometro.offline.OfflineHomePage;
import com.talnovan.nexttometro.server.MetroInfoSync;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;
import com.talnovan.nexttometro.subfragment.NearMeCategory;
import com.talnovan.nexttometro.subfragment.NearestMetroNext;
import com.talnovan.nexttometro.subfragment.Next;

import backend.Backend;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Station information: the Metro Info and Near Metro tabs, the nearest-metro screen, the search by
 * address and the offline station screens, with the backend stand-in serving.
 */
@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {

    @Rule
    public final TestRule backend = backendStandIn();

    /**
     * Permissions come first so that screens opened later find location allowed; installDb deletes
     * and recopies the database, so UPDATE statements run by one test never reach the next.
     */
    @Before
    public void start() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        installDb();
    }

    /**
     * Returns the map the fragment hands to getMapAsync; the one-slot array lets the lambda write
     * it. The idle delivers the callback, so the result is null if the fragment with that id has
     * not called back by then.
     */
    private static GoogleMap mapOf(FragmentActivity a, int id) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    // Taps the stand-in map's view on marker, its camera being on center at zoom (Web Mercator, as the map projects).
    private static void tapMarker(FragmentActivity a, int id, LatLng center, float zoom, Marker marker) {
        View map = a.getSupportFragmentManager().findFragmentById(id).getView();
        // Pixels per degree of longitude for a 256-px world scaled by density and 2^zoom. At
        // density 1 and zoom 14.5 this is 256 × 23170 / 360 ≈ 16477 px, so a marker 0.001° east of
        // center lands about 16.5 px right of the middle.
        double perDegree = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
        float x = map.getWidth() / 2f + (float) ((marker.getPosition().longitude - center.longitude) * perDegree);
        // Screen y grows downward, so the marker's Mercator value is subtracted from the center's;
        // the point is then raised 5 px above the marker's position.
        float y = map.getHeight() / 2f + (float) ((mercator(center.latitude) - mercator(marker.getPosition().latitude)) * perDegree) - 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap, which the map view reads as a
        // click on whatever it drew there.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Mercator y in degrees: ln((1+sin φ)/(1−sin φ))/2, converted from radians. 0° gives 0, and
     * the values grow faster than latitude away from the equator, so north-south gaps are
     * stretched as the map draws them.
     */
    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.toDegrees(Math.log((1 + sin) / (1 - sin)) / 2);
    }

    /**
     * Clicks the button and requires an ACTION_DIAL intent to the station number; every screen
     * that offers a call must put this same number in its intent.
     */
    private static void assertDials(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:155370", dial.getDataString());
    }

    // A call taken and ended, then whatever it restarted.
    private static Intent afterACall() {
        // Moving the shadow call state from off-hook to idle makes a completed call. The idle runs
        // whatever listener the app registered, and a null return means nothing was started.
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void metroInfoTabSyncsStationsAndShowsOneWithMarkerMapsLinkAndDial() throws Exception {
        MainActivity main = home();
        tab(main, "Metro Info");
        // the tab's station sync: 6001 was changed on the server after the default marker
        DbController db = new DbController(app());
        // The tab starts a sync in the background; the changed description shows that the sync
        // finished and wrote 6001's new row.
        waitAndAssert(() -> "Exits to Belvedere Towers and Cyber City".equals(db.getStationByName("BELVEDERE TOWERS").getDescription()));
        // Backend.last gives the parameters of the latest request to that script; the sync sends
        // the myAddressUpdatedOn value it holds, while the reply moves myMetroInfoUpdatedOn
        // forward.
        assertEquals("2018-11-22 11:11:11", Backend.last("syncMetroInfoData.php").get("myAddressUpdatedOn"));
        assertEquals("2026-08-01 09:00:00", myPref().getString("myMetroInfoUpdatedOn", null));
        assertEquals(17, db.getStationIds().size());

        pick(main, R.id.autocompletee, "RAJIV", "RAJIV CHOWK");
        // pick leaves the tab's started intent pending. Building MetroInfoNext from it with setup
        // runs create through resume, and the controller is kept so the screen can be destroyed
        // later.
        ActivityController<MetroInfoNext> opened = Robolectric.buildActivity(MetroInfoNext.class, started(main, MetroInfoNext.class)).setup();
        idle();
        MetroInfoNext info = opened.get();
        assertEquals("RAJIV CHOWK", text(info, R.id.textViewMetroInfoName));
        assertEquals("Yellow Line", text(info, R.id.textMetroInfoLine));
        assertEquals("155370", text(info, R.id.textMetroPhoneNo));
        assertEquals("05:30", text(info, R.id.textMetroInfoTime1));
        assertEquals("23:30", text(info, R.id.textMetroInfoTime2));
        assertEquals("No", text(info, R.id.textMetroFeederServices));
        assertEquals("Yes", text(info, R.id.textMetroParkingFacility));
        assertEquals("011-23417910", text(info, R.id.textMetroLandLineNo));
        assertEquals("Yes", text(info, R.id.textMetroATMFacility));
        // The first marker is the station's; its latitude must equal the stored coordinate, since
        // 1e-9 allows only rounding.
        Marker marker = mapOf(info, R.id.myMetroInfoMap).getMarkers().get(0);
        assertEquals("RAJIV CHOWK", marker.getTitle());
        assertEquals(28.6328, marker.getPosition().latitude, 1e-9);

        info.findViewById(R.id.metroInfoTransitbutton).performClick();
        Intent maps = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The link is built from the stored latitude and longitude as written, including the space
        // before the comma.
        assertEquals("https://www.google.co.in/maps/place/28.6328 ,+77.2197", maps.getDataString());
        assertDials(info, R.id.phoneButton);

        // once closed, a call no longer restarts the app
        opened.pause().stop().destroy();
        assertNull(afterACall());
        // a station whose ATM is null shows the rest in full, NA for the ATM
        db.getWritableDatabase().execSQL("UPDATE dmrcStationInfo SET ATM = NULL WHERE Name = 'RAJIV CHOWK'");
        // The same field is used again for the row with a null ATM, and open requires the tab to
        // start MetroInfoNext again.
        pick(main, R.id.autocompletee, "RAJIV", "RAJIV CHOWK");
        info = open(main, MetroInfoNext.class);
        assertEquals("Yellow Line", text(info, R.id.textMetroInfoLine));
        assertEquals("NA", text(info, R.id.textMetroATMFacility));
        // a station typed, then the tab left before its 2 s check
        ((TextView) main.findViewById(R.id.autocompletee)).setText("MANDI");
        tab(main, "Home");
        // Three seconds cover the 2 s delayed check scheduled for the typed text. It runs after
        // the tab switch, and any exception it throws fails the test here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void stationSyncAppliesNewerRowsOnlyDeletingOnOtherFlags() throws Exception {
        // Written with single quotes for readability; the replace below turns every ' into " so
        // the reply is valid JSON.
        String station = "'MetroName':'BELVEDERE TOWERS','MetroLine':'Rapid Metro','PhoneNo':'999','MetroTime1':'06:00',"
                + "'MetroTime2':'23:00','ParkingFacility':'No','FeederServices':'No','LandLine':'','ATM':'Yes',"
                + "'Toilet':'Yes','GateInfo':'Gate 1','Latitude':'28.4916','Longitude':'77.0884'";
        // The three rows cover three cases: flag 0 for 6000, flag 1 with full fields for 6001, and
        // flag -1 for 210 with an updateDate older than the stored marker.
        Backend.reply("syncMetroInfoData.php", ("[{'updateDate':'2026-12-01 00:00:00','flag':'0','MetroID':'6000'},"
                + "{'updateDate':'2026-11-01 00:00:00','flag':'1','MetroID':'6001'," + station + "},"
                + "{'updateDate':'2018-01-01 00:00:00','flag':'-1','MetroID':'210'}]").replace('\'', '"'));
        // The constructor alone starts the sync; waiting on the marker pref shows that the reply
        // was processed.
        new MetroInfoSync(app());
        waitAndAssert(() -> myPref().getString("myMetroInfoUpdatedOn", null) != null);
        // The marker becomes the newest updateDate among the rows, here the flag 0 row's and not
        // the last row's.
        assertEquals("2026-12-01 00:00:00", myPref().getString("myMetroInfoUpdatedOn", null));
        DbController db = new DbController(app());
        // PHASE 2 is gone after the flag 0 row.
        assertNull(db.getStationByName("PHASE 2"));
        // The flag 1 row overwrote the stored fields, the phone number included.
        assertEquals("999", db.getStationByName("BELVEDERE TOWERS").getPhoneNo());
        assertEquals("CHANDNI CHOWK", db.getStationNameById("210")); // not newer than the marker
        // Only the delete changes the row count; the update of 6001 rewrites a row in place.
        assertEquals(16, db.getStationIds().size());
    }

    @Test
    public void nearMetroCategoryListsServerPlacesWithinTheChosenDistance() throws Exception {
        MainActivity main = home();
        tab(main, "Near Metro");
        // Clicking a category before a station is chosen only shows this toast.
        main.findViewById(R.id.monumentsl).performClick();
        assertEquals("Kindly select metro and category", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.autocompletenm, "BARAKHAMBA", "BARAKHAMBA ROAD");
        // Discards anything started so far, so that started() reads the category screen's intent
        // from the next click.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).setCurrentFocus(null); // no view holds focus
        main.findViewById(R.id.monumentsl).performClick();
        ActivityController<NearMeCategory> screen = Robolectric.buildActivity(NearMeCategory.class, started(main, NearMeCategory.class)).setup();
        idle();
        NearMeCategory places = screen.get();

        // none within the first 0.2 km
        TextView message = places.findViewById(R.id.showconnectiontext);
        // The reply arrives on another thread; the message appears once the screen has handled it.
        waitAndAssert(() -> message.getText().length() > 0);
        assertEquals("Sorry no data available within 0.2 km, kindly increase distance", message.getText().toString());
        Map<String, String> sent = Backend.last("nearMeNew.php");
        assertEquals("MonumentsNOthers", sent.get("cat"));
        // metroName carries the station's id, 330, not its name.
        assertEquals("330", sent.get("metroName"));
        assertEquals("0.2", sent.get("selectedDistance"));

        // the distance bar set to 1 km asks again: the station's one place (Jantar Mantar, 0.8 km away, is Patel
        // Chowk's), and its marker beside the station's
        SeekBar bar = places.findViewById(R.id.seekBar1);
        // setProgress only places the thumb; the touch pair below is what makes the screen ask the
        // server again, as the next request's selectedDistance shows.
        bar.setProgress(3);
        bar.measure(0, 0);
        // The bar needs a measured and laid-out size of 500 px for the touch to land; x 375 is
        // three quarters across, at mid height 25.
        bar.layout(0, 0, 500, 50);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 375, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 375, 25, 0));
        RecyclerView list = places.findViewById(R.id.recycler_view);
        // Waits for the second reply to fill the list with its one place.
        waitAndAssert(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("1.0", Backend.last("nearMeNew.php").get("selectedDistance"));
        // connlayout holds the no-data message and is hidden once places are listed.
        assertEquals(View.GONE, places.findViewById(R.id.connlayout).getVisibility());
        List<Marker> markers = mapOf(places, R.id.map).getMarkers();
        // One marker for the place and one for the station, in that order.
        assertEquals(2, markers.size());
        // the station's window is open; a tap on the place's marker opens its window instead and leaves both on the map
        Marker baoli = markers.get(0), station = markers.get(1);
        assertTrue(station.isInfoWindowShown());
        // The center and zoom must match the camera the screen set, or the projected point misses
        // the marker.
        tapMarker(places, R.id.map, station.getPosition(), 14.5f, baoli);
        assertTrue(baoli.isInfoWindowShown());
        assertFalse(station.isInfoWindowShown());
        // The tap switches which info window is shown but neither removes nor adds markers.
        assertEquals(markers, mapOf(places, R.id.map).getMarkers());

        // Under Robolectric the list has no size until it is measured and laid out, and until then
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("Agrasen ki Baoli", ((TextView) first.findViewById(R.id.placename)).getText().toString());
        // The card's click starts Next with the place and the station joined by " : ".
        first.findViewById(R.id.card_view).performClick();
        Intent place = shadowOf(app()).getNextStartedActivity();
        assertEquals(Next.class.getName(), place.getComponent().getClassName());
        assertEquals("Agrasen ki Baoli : BARAKHAMBA ROAD", place.getStringExtra("Selection"));

        // a station picked, then the tab left before its 2 s check
        pick(main, R.id.autocompletenm, "MANDI", "MANDI HOUSE");
        tab(main, "Home");
        // As in the Metro Info test, the delayed check runs while the Home tab shows, and it must
        // not throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // an object for a reply, then no reply at all: the bar can be moved again after each
        Backend.reply("nearMeNew.php", "{}");
        // First pass: Backend answers with a JSON object. Second pass, after Backend.stop: there
        // is no server at all. In each pass the bar is disabled while the request runs and must
        // come back enabled.
        for (int i = 0; i < 2; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 375, 25, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 375, 25, 0));
            assertFalse(bar.isEnabled());
            waitAndAssert(bar::isEnabled);
            // Stopped inside the loop so that the second pass meets a closed server.
            Backend.stop();
        }

        screen.pause().stop().destroy(); // the station marker's bounce ends with the screen
        assertNoFrameDue();
    }

    @Test
    public void nearestMetroNextShowsTheServersStationRecordWithDirectionsAndCall() throws Exception {
        // The trailing space in the station name checks that the request trims it, as the
        // assertion on feedbackNReviews.php shows.
        Intent intent = new Intent(app(), NearestMetroNext.class).putExtra("selectedMetro", "MANDI HOUSE ")
                .putExtra("selectedDistance", "0.8 Km").putExtra("userLat", 28.6300).putExtra("userLng", 77.2300);
        ActivityController<NearestMetroNext> opened = Robolectric.buildActivity(NearestMetroNext.class, intent).setup();
        idle();
        NearestMetroNext next = opened.get();
        // The record comes from feedbackNReviews.php on another thread; once the line field is
        // filled, the other fields are too.
        waitAndAssert(() -> "Blue Line".equals(text(next, R.id.textMetroLine)));
        assertEquals("MANDI HOUSE", Backend.last("feedbackNReviews.php").get("metroname"));
        assertEquals("155370", text(next, R.id.textPhoneNo));
        assertEquals("05:30", text(next, R.id.textMetroTime1));
        assertEquals("No", text(next, R.id.textParkingFacility));
        assertEquals("Yes", text(next, R.id.textATMFacility));
        List<Marker> markers = mapOf(next, R.id.nearestMetroMap).getMarkers();
        assertEquals("MANDI HOUSE", markers.get(0).getTitle());
        assertEquals(28.6258, markers.get(0).getPosition().latitude, 1e-9);
        // The user's marker, placed from userLat and userLng, follows the station's.
        assertEquals("You!!", markers.get(1).getTitle());

        next.findViewById(R.id.transitbutton).performClick();
        // The directions link runs from the station to the user; 28.6300 appears as 28.63 because
        // the double is printed as Java formats it.
        assertEquals("https://www.google.co.in/maps/dir/28.6258 ,+77.2341/28.63, +77.23",
                shadowOf(next).getNextStartedActivity().getDataString());
        assertDials(next, R.id.metroPhoneButton);

        // once left, the station's marker stops bouncing and a call no longer restarts the app
        opened.pause().stop().destroy();
        // After destroy, two seconds let any frame already posted run; a zero next-task time means
        // nothing is left on the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertNull(afterACall());
    }

    @Test
    public void nearestMetroNextWithoutTheStationsRecordSaysNoResultOrConnectionFailed() throws Exception {
        Intent intent = new Intent(app(), NearestMetroNext.class).putExtra("selectedMetro", "LOTUS TEMPLE")
                .putExtra("selectedDistance", "1.2 Km");
        open(NearestMetroNext.class, intent);
        waitAndAssert(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // LOTUS TEMPLE has no record on the server, so its reply leads to this dialog.
        assertEquals("No result found..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a reply short of the station's ten fields leaves the details blank
        Backend.reply("feedbackNReviews.php", "Blue Line~155370");
        // Two tilde-separated fields instead of ten: the loading dialog must still close and the
        // fields stay empty.
        NearestMetroNext next = open(NearestMetroNext.class, intent);
        waitAndAssert(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(next, R.id.textMetroLine));
        // the server out of reach
        Backend.stop();
        // With the server stopped the request fails, and the screen shows the connection message
        // instead.
        open(NearestMetroNext.class, intent);
        waitAndAssert(() -> "Kindly check internet Connection..".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /** The Home tab's "search by address" shortcut. */
    private static SearchByAddressNearestMetro searchByAddress(MainActivity main) {
        // Clears earlier starts so that open() reads the intent from this click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.searchByAddressLL).performClick();
        return open(main, SearchByAddressNearestMetro.class);
    }

    /**
     * Requires the list to be shown with exactly five rows, and returns the first row's raw
     * "NAME,km" string.
     */
    private static String nearest(SearchByAddressNearestMetro search) {
        ListView list = search.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        return ((SearchByAddressNearestMetro.MetroListAdapter) list.getAdapter()).metroNameAndDistances[0];
    }

    @Test
    public void searchByAddressListsFiveNearestStationsFromTheFixAndOpensOne() throws Exception {
        MainActivity main = home();
        // Station 213 is RAJIV CHOWK, as the first row's icon check shows; giving it a two-colour
        // line tests the choice of drawable from the line text.
        new DbController(app()).getWritableDatabase().execSQL("UPDATE dmrcStationInfo SET MetroLine = 'Yellow - Blue Line' WHERE StationID = 213");
        setFix(28.6300, 77.2200);
        SearchByAddressNearestMetro search = searchByAddress(main);
        // From 28.6300, 77.2200 to Rajiv Chowk at 28.6328, 77.2197, 0.0028° north is ≈ 0.311 km
        // and 0.0003° west is ≈ 0.029 km, about 0.313 km in all, shown as 0.31.
        assertEquals("RAJIV CHOWK,0.31", nearest(search));
        ListView list = search.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("0.31 Km", ((TextView) first.findViewById(R.id.distance)).getText().toString());
        assertEquals(R.drawable.info_yellow_blue, shadowOf(((ImageView) first.findViewById(R.id.some_image)).getDrawable()).getCreatedFromResId());
        // Clicking the row starts MetroInfoNext with the station's name in the Name extra.
        list.performItemClick(first, 0, 0);
        Intent row = started(search, MetroInfoNext.class);
        assertEquals("RAJIV CHOWK", row.getStringExtra("Name"));

        setFix(28.9000, 77.6000); // some 45 km away: a warning, no list
        // Beyond the search range the warning replaces the list, and no adapter is set.
        search = searchByAddress(main);
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_nearest_metro_warning).getVisibility());
        assertNull(((ListView) search.findViewById(R.id.list)).getAdapter());

        Locale locale = Locale.getDefault();
        // Distances must still be written with a point under a German default locale, since
        // nearest() compares "0.31"; finally restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            setFix(28.6300, 77.2200);
            assertEquals("RAJIV CHOWK,0.31", nearest(searchByAddress(main)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void searchByAddressWithGpsOffAsksToTurnItOnThenListsStations() throws Exception {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the screen shows its instruction layout and the turn-on button.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SearchByAddressNearestMetro search = searchByAddress(home());
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_nearest_metro_Instruction).getVisibility());
        search.findViewById(R.id.turnongpsbutton).performClick();
        idle();
        // The button opens location settings for a result, which the test answers below.
        ShadowActivity.IntentForResult settings = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setFix(28.6258, 77.2341); // at Mandi House
        // Delivering RESULT_OK with GPS now on makes the screen take the location, list the
        // stations and hide the button.
        shadowOf(search).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.turnongpsbutton).getVisibility());
        // The location is the station's own position, so its distance rounds to 0.0.
        assertEquals("MANDI HOUSE,0.0", nearest(search));
    }

    @Test
    public void searchByLocalityUsesTheSyncedLocalities() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.searchByAddressLL).performClick();
        // Not built with setup: visible() is held back so that the screen can be paused and
        // resumed while its first locality sync is still loading.
        ActivityController<SearchByAddressNearestMetro> screen = Robolectric.buildActivity(SearchByAddressNearestMetro.class,
                started(main, SearchByAddressNearestMetro.class)).create().start().postCreate(null).resume();
        // The dialog shown by the first resume, kept to check that it is closed even after the
        // pause and resume.
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.pause().resume().visible(); // back from a prompt while the first sync runs
        SearchByAddressNearestMetro search = screen.get();
        // radioButton2 switches to searching by locality, which uses the localities the sync
        // stored.
        search.findViewById(R.id.radioButton2).performClick();
        // The sync has finished once myAddressUpdatedOn holds the server's marker.
        waitAndAssert(() -> "2026-10-10 10:00:00".equals(myPref().getString("myAddressUpdatedOn", null)));
        waitAndAssert(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutForSearchByAddress).getVisibility());
        // A locality from the synced list; the five nearest stations are measured from it, with
        // JHANDEWALAN first.
        pick(search, R.id.searchByPlaceAutocom, "Karol", "Karol Bagh");
        assertEquals("Nearest Metro Near Karol Bagh", text(search, R.id.fragment_nearest_metro_text));
        assertTrue(nearest(search).startsWith("JHANDEWALAN,"));
    }

    @Test
    public void offlineStationInfoShowsStoredDetailsAndDials() {
        // The offline screens read the installed database, so they open without any request to
        // Backend.
        OfflineHomePage home = open(OfflineHomePage.class, new Intent(app(), OfflineHomePage.class));
        home.findViewById(R.id.metroInfoLL).performClick();
        MetroInfoOffline search = open(home, MetroInfoOffline.class);
        pick(search, R.id.autocompletee, "MANDI", "MANDI HOUSE");
        // Kept in a controller so that the screen can be destroyed before the call.
        ActivityController<MetroInfoNextOffline> screen = Robolectric.buildActivity(MetroInfoNextOffline.class,
                started(search, MetroInfoNextOffline.class)).setup();
        MetroInfoNextOffline info = screen.get();
        assertEquals("MANDI HOUSE", text(info, R.id.textViewMetroInfoName));
        assertEquals("Blue Line", text(info, R.id.textMetroInfoLine));
        assertEquals("05:30", text(info, R.id.textMetroInfoTime1));
        assertDials(info, R.id.phoneButton);

        // a call that ends after the screen is closed does not relaunch the app
        screen.pause().stop().destroy();
        assertNull(afterACall());

        // typed, cleared with the clear icon, then left by the back arrow: its 2 s check ends with it
        home.findViewById(R.id.metroInfoLL).performClick();
        ActivityController<MetroInfoOffline> searchScreen = Robolectric.buildActivity(MetroInfoOffline.class,
                started(home, MetroInfoOffline.class)).setup();
        AutoCompleteTextView box = searchScreen.get().findViewById(R.id.autocompletee);
        // The clear icon sits at the field's right edge; an ACTION_UP one pixel inside it clears
        // the text.
        box.setText("MAN");
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, box.getRight() - 1, box.getHeight() / 2f, 0));
        assertEquals("", box.getText().toString());
        // After two seconds the screen's handler still holds searchRunnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(searchScreen.get().handler.hasCallbacks(searchScreen.get().searchRunnable));
        // The home arrow finishes the screen, and destroying it must remove the runnable from the
        // handler.
        shadowOf(searchScreen.get()).clickMenuItem(android.R.id.home);
        assertTrue(searchScreen.get().isFinishing());
        searchScreen.pause().stop().destroy();
        assertFalse(searchScreen.get().handler.hasCallbacks(searchScreen.get().searchRunnable));
    }
}
