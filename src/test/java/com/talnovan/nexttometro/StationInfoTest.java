package com.talnovan.nexttometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talnovan.nexttometro.offline.MetroInfoNextOffline;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        DbController splash = new DbController(app());
        splash.deleteDatabaseFile();
        splash.createDataBase();
        splash.openDataBase();
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(String.valueOf(i), expected.getName(), i.getComponent().getClassName());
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
    private static void pick(AutoCompleteTextView box, String typed) {
        box.requestFocus();
        box.setText(typed);
        for (int i = 0; i < 200 && box.getAdapter().getCount() == 0; i++) {
            idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        box.showDropDown();
        box.setListSelection(0);
        box.performCompletion();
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
        pick((AutoCompleteTextView) main.findViewById(R.id.autocompletee), "RAJIV");
        MetroInfoNext info = open(main, MetroInfoNext.class);

        assertEquals("RAJIV CHOWK", text(info, R.id.textViewMetroInfoName));
        assertEquals("Yellow Line", text(info, R.id.textMetroInfoLine));
        assertEquals("155370", text(info, R.id.textMetroPhoneNo));
        assertEquals("05:30", text(info, R.id.textMetroInfoTime1));
        assertEquals("23:30", text(info, R.id.textMetroInfoTime2));
        assertEquals("011-23417910", text(info, R.id.textMetroLandLineNo));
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
        pick((AutoCompleteTextView) search.findViewById(R.id.autocompletee), "MANDI");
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
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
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
}
