package com.talnovan.nexttometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talnovan.nexttometro.offline.MetroInfoNextOffline;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;
import com.talnovan.nexttometro.server.MetroInfoSync;
import com.talnovan.nexttometro.subfragment.NearMeCategory;
import com.talnovan.nexttometro.subfragment.NearestMetroNext;
import com.talnovan.nexttometro.subfragment.Next;

import backend.Backend;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Station information: the Metro Info tab, the offline station screens and the search by address.
 */
@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void prepareDatabaseAsSplashBarDoes() throws Exception {
        Backend.start();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DbController splash = new DbController(app());
        splash.deleteDatabaseFile();
        splash.createDataBase();
        splash.openDataBase();
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(String.valueOf(i), expected.getName(), String.valueOf(i.getComponent().getClassName()));
        T a = Robolectric.buildActivity(expected, i).setup().get();
        idle();
        return a;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into a station box and picks the first suggestion, as a user does. */
    private static void pick(Activity a, int box, String typed) {
        AutoCompleteTextView view = a.findViewById(box);
        view.requestFocus();
        shadowOf(a).setCurrentFocus(view); // Robolectric keeps the activity's focus apart
        view.setText(typed);
        for (int i = 0; i < 200 && view.getAdapter().getCount() == 0; i++) {
            idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        view.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(view, "mPopup")).performItemClick(0);
        idle();
    }

    private static GoogleMap mapOf(FragmentActivity a, int id) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                map[0] = m;
            }
        });
        idle();
        return map[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void metroInfoTabSyncsStationsAndShowsOneWithMarkerMapsLinkAndDial() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        withText(main.getWindow().getDecorView(), "Metro Info").performClick();
        // the tab's station sync: 6001 was changed on the server after the default marker
        final DbController db = new DbController(app());
        waitFor(() -> "Exits to Belvedere Towers and Cyber City".equals(db.getStationByName("BELVEDERE TOWERS").getDescription()));
        assertEquals("2018-11-22 11:11:11", Backend.last("syncMetroInfoData.php").get("myAddressUpdatedOn"));
        assertEquals("2026-08-01 09:00:00", app().getSharedPreferences("MyPref", 0).getString("myMetroInfoUpdatedOn", null));
        assertEquals(17, db.getStationIds().size());

        pick(main, R.id.autocompletee, "RAJIV");
        MetroInfoNext info = open(main, MetroInfoNext.class);

        assertEquals("RAJIV CHOWK", text(info, R.id.textViewMetroInfoName));
        assertEquals("Yellow Line", text(info, R.id.textMetroInfoLine));
        assertEquals("155370", text(info, R.id.textMetroPhoneNo));
        assertEquals("05:30", text(info, R.id.textMetroInfoTime1));
        assertEquals("23:30", text(info, R.id.textMetroInfoTime2));
        assertEquals("011-23417910", text(info, R.id.textMetroLandLineNo));
        assertEquals("No", text(info, R.id.textMetroFeederServices));
        assertEquals("Yes", text(info, R.id.textMetroParkingFacility));
        assertEquals("Yes", text(info, R.id.textMetroATMFacility));
        Marker marker = mapOf(info, R.id.myMetroInfoMap).getMarkers().get(0);
        assertEquals("RAJIV CHOWK", marker.getTitle());
        assertEquals(28.6328, marker.getPosition().latitude, 1e-9);
        assertEquals(77.2197, marker.getPosition().longitude, 1e-9);

        info.findViewById(R.id.metroInfoTransitbutton).performClick();
        Intent maps = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString(), maps.getDataString().contains("28.6328") && maps.getDataString().contains("77.2197"));
        info.findViewById(R.id.phoneButton).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:155370", dial.getDataString());
    }

    @Test
    public void offlineStationInfoShowsStoredDetailsAndDials() {
        MetroInfoOffline search = Robolectric.buildActivity(MetroInfoOffline.class).setup().get();
        pick(search, R.id.autocompletee, "MANDI");
        MetroInfoNextOffline info = open(search, MetroInfoNextOffline.class);

        assertEquals("MANDI HOUSE", text(info, R.id.textViewMetroInfoName));
        assertEquals("Blue Line", text(info, R.id.textMetroInfoLine));
        assertEquals("05:30", text(info, R.id.textMetroInfoTime1));
        info.findViewById(R.id.phoneButton).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:155370", dial.getDataString());
    }

    private static void setFix(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static SearchByAddressNearestMetro openSearchByAddress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.searchByAddressLL).performClick();
        return open(main, SearchByAddressNearestMetro.class);
    }

    @Test
    public void searchByAddressListsFiveNearestStationsFromTheFixAndOpensOne() {
        setFix(28.6300, 77.2200); // by Rajiv Chowk
        SearchByAddressNearestMetro search = openSearchByAddress();
        ListView list = search.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("RAJIV CHOWK", ((TextView) first.findViewById(R.id.metroName)).getText().toString().trim());
        list.performItemClick(first, 0, 0);
        Intent row = shadowOf(search).getNextStartedActivity();
        assertEquals(MetroInfoNext.class.getName(), row.getComponent().getClassName());
        assertEquals("RAJIV CHOWK", row.getStringExtra("Name"));
    }

    @Test
    public void searchByAddressWithGpsOffAsksToTurnItOnThenListsStations() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SearchByAddressNearestMetro search = openSearchByAddress();
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_nearest_metro_Instruction).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.turnongpsbutton).getVisibility());

        search.findViewById(R.id.turnongpsbutton).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setFix(28.6258, 77.2341); // at Mandi House
        shadowOf(search).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.turnongpsbutton).getVisibility());
        ListView list = search.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("MANDI HOUSE,0.0", list.getAdapter() == null ? null : ((SearchByAddressNearestMetro.MetroListAdapter) list.getAdapter()).metroNameAndDistances[0]);
    }

    @Test
    public void searchByAddressFarFromEveryStationWarnsInsteadOfListing() {
        setFix(28.9000, 77.6000); // some 45 km north-east
        SearchByAddressNearestMetro search = openSearchByAddress();
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_nearest_metro_warning).getVisibility());
        assertNull(((ListView) search.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void stationSyncAppliesNewerRowsOnlyDeletingOnOtherFlags() throws Exception {
        String station = "\"MetroName\":\"BELVEDERE TOWERS\",\"MetroLine\":\"Rapid Metro\",\"PhoneNo\":\"999\",\"MetroTime1\":\"06:00\","
                + "\"MetroTime2\":\"23:00\",\"ParkingFacility\":\"No\",\"FeederServices\":\"No\",\"LandLine\":\"\",\"ATM\":\"Yes\","
                + "\"Toilet\":\"Yes\",\"GateInfo\":\"Gate 1\",\"Latitude\":\"28.4916\",\"Longitude\":\"77.0884\"";
        Backend.reply("syncMetroInfoData.php", "[{\"updateDate\":\"2026-12-01 00:00:00\",\"flag\":\"0\",\"MetroID\":\"6000\"},"
                + "{\"updateDate\":\"2026-11-01 00:00:00\",\"flag\":\"1\",\"MetroID\":\"6001\"," + station + "},"
                + "{\"updateDate\":\"2018-01-01 00:00:00\",\"flag\":\"-1\",\"MetroID\":\"210\"}]");
        new MetroInfoSync(app());
        final DbController db = new DbController(app());
        waitFor(() -> app().getSharedPreferences("MyPref", 0).getString("myMetroInfoUpdatedOn", null) != null);
        assertEquals("2026-12-01 00:00:00", app().getSharedPreferences("MyPref", 0).getString("myMetroInfoUpdatedOn", null));
        assertNull(db.getStationByName("PHASE 2"));
        assertEquals("999", db.getStationByName("BELVEDERE TOWERS").getPhoneNo());
        assertEquals("CHANDNI CHOWK", db.getStationNameById("210"));
        assertEquals(16, db.getStationIds().size());
    }

    @Test
    public void nearMetroCategoryListsServerPlacesWithinTheChosenDistance() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        withText(main.getWindow().getDecorView(), "Near Metro").performClick();
        idle();
        main.findViewById(R.id.shoppingl).performClick();
        assertEquals("Kindly select metro and category", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.autocompletenm, "BARAKHAMBA");
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.shoppingl).performClick();
        final NearMeCategory places = open(main, NearMeCategory.class);
        assertEquals("28.6298", places.getIntent().getStringExtra("lat"));

        // none within the first 0.2 km
        final TextView message = places.findViewById(R.id.showconnectiontext);
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Sorry no data available within 0.2 km, kindly increase distance", message.getText().toString());
        Map<String, String> sent = Backend.last("nearMeNew.php");
        assertEquals("MallsNOthers", sent.get("cat"));
        assertEquals("330", sent.get("metroName"));
        assertEquals("0.2", sent.get("selectedDistance"));

        // the distance bar at 1 km asks again: two places, nearest first, each a marker besides the station's
        SeekBar bar = places.findViewById(R.id.seekBar1);
        bar.setProgress(3);
        bar.measure(0, 0);
        bar.layout(0, 0, 500, 50);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 375, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 375, 25, 0));
        final RecyclerView list = places.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("1.0", Backend.last("nearMeNew.php").get("selectedDistance"));
        assertEquals(View.GONE, places.findViewById(R.id.connlayout).getVisibility());
        assertEquals(3, mapOf(places, R.id.map).getMarkers().size());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("Palika Bazaar", ((TextView) first.findViewById(R.id.placename)).getText().toString());
        first.findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(Next.class.getName(), next.getComponent().getClassName());
        assertEquals("Palika Bazaar : BARAKHAMBA ROAD", next.getStringExtra("Selection"));
    }

    @Test
    public void nearestMetroNextShowsTheServersStationRecordWithDirectionsAndCall() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent intent = new Intent(app(), NearestMetroNext.class).putExtra("selectedMetro", "MANDI HOUSE ")
                .putExtra("selectedDistance", "0.8 Km").putExtra("userLat", 28.6300).putExtra("userLng", 77.2300);
        final NearestMetroNext next = Robolectric.buildActivity(NearestMetroNext.class, intent).setup().get();
        waitFor(() -> "Blue Line".equals(text(next, R.id.textMetroLine)));
        assertEquals("MANDI HOUSE", Backend.last("feedbackNReviews.php").get("metroname"));
        assertEquals("155370", text(next, R.id.textPhoneNo));
        assertEquals("05:30", text(next, R.id.textMetroTime1));
        assertEquals("No", text(next, R.id.textParkingFacility));
        assertEquals("Yes", text(next, R.id.textATMFacility));
        List<Marker> markers = mapOf(next, R.id.nearestMetroMap).getMarkers();
        assertEquals("MANDI HOUSE", markers.get(0).getTitle());
        assertEquals(28.6258, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("You!!", markers.get(1).getTitle());

        next.findViewById(R.id.transitbutton).performClick();
        assertEquals("https://www.google.co.in/maps/dir/28.6258 ,+77.2341/28.63, +77.23",
                shadowOf(next).getNextStartedActivity().getDataString());
        next.findViewById(R.id.metroPhoneButton).performClick();
        Intent dial = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:155370", dial.getDataString());
    }

    @Test
    public void nearestMetroNextForAStationTheServerLacksSaysNoResult() throws Exception {
        Intent intent = new Intent(app(), NearestMetroNext.class).putExtra("selectedMetro", "LOTUS TEMPLE")
                .putExtra("selectedDistance", "1.2 Km");
        Robolectric.buildActivity(NearestMetroNext.class, intent).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("No result found..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchByLocalityUsesTheSyncedLocalities() throws Exception {
        final SearchByAddressNearestMetro search = openSearchByAddress();
        search.findViewById(R.id.radioButton2).performClick();
        waitFor(() -> "2026-10-10 10:00:00".equals(app().getSharedPreferences("MyPref", 0).getString("myAddressUpdatedOn", null)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutForSearchByAddress).getVisibility());
        idle();
        pick(search, R.id.searchByPlaceAutocom, "Karol");
        assertEquals("Nearest Metro Near Karol Bagh", text(search, R.id.fragment_nearest_metro_text));
        ListView list = search.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(((SearchByAddressNearestMetro.MetroListAdapter) list.getAdapter()).metroNameAndDistances[0].startsWith("JHANDEWALAN,"));
    }
}
