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
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talnovan.nexttometro.offline.MetroInfoNextOffline;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;
import com.talnovan.nexttometro.subfragment.NearMeCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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

    @Before
    public void prepareDatabaseAsSplashBarDoes() throws Exception {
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
    public void metroInfoTabShowsStoredStationWithMarkerMapsLinkAndDial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        withText(main.getWindow().getDecorView(), "Metro Info").performClick();
        idle();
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
    public void nearMetroTabOpensPlacesOfACategoryAroundThePickedStation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        withText(main.getWindow().getDecorView(), "Near Metro").performClick();
        idle();
        main.findViewById(R.id.life_stylel).performClick();
        assertEquals("Kindly select metro and category", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.autocompletenm, "RAJIV");
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.life_stylel).performClick();
        Intent i = shadowOf(main).peekNextStartedActivity();
        assertEquals("LifestyleNOthers", i.getStringExtra("cat"));
        assertEquals("RAJIV CHOWK", i.getStringExtra("metroName"));
        assertEquals("28.6328", i.getStringExtra("lat"));
        assertEquals("77.2197", i.getStringExtra("long"));
        NearMeCategory places = open(main, NearMeCategory.class);
    }

    @Test
    public void searchByAddressFarFromEveryStationWarnsInsteadOfListing() {
        setFix(28.9000, 77.6000); // some 45 km north-east
        SearchByAddressNearestMetro search = openSearchByAddress();
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_nearest_metro_warning).getVisibility());
        assertNull(((ListView) search.findViewById(R.id.list)).getAdapter());
    }
}
