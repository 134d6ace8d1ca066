/*
 * Covers the screens that work without a network: the offline home page reached from the splash
 * screen's Go Offline choice, the offline and online metro map screens with their stored map, the
 * FAQ text, and the map fragment on the place screen. goOffline turns the network off, starts
 * SplashBar, clicks the offline button in its dialog and starts OfflineHomePage from the captured
 * intent, so each offline test starts where a user would. Started activities are read back from
 * the shadow's queue of started intents; only the online map test runs the backend, inside its own
 * try block.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talnovan.nexttometro.dyktab.DoYouKnowActivity;
import com.talnovan.nexttometro.offline.FareCalculatorOffline;
import com.talnovan.nexttometro.offline.MetroMapActivityOffline;
import com.talnovan.nexttometro.offline.OfflineHomePage;
import com.talnovan.nexttometro.subfragment.Next;

import backend.Backend;
import me.biubiubiu.justifytext.library.JustifyTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The offline home page (from the splash's Go Offline), the metro map screens, FAQ and the map
 * fragment of the place screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {

    /**
     * Toast both map screens show when no map is stored.
     */
    private static final String NO_MAP = "Kindly Turn on Internet Connection to get latest Metro Map";

    /** Splash offline, "Go offline" in its dialog: the offline home page built from that intent. */
    private static OfflineHomePage goOffline() {
        // The network goes off before setup, since SplashBar checks connectivity while starting
        // and only then shows the dialog with goOffline.
        setOnline(false);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.goOffline).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OfflineHomePage.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes once it hands over, so it is not left behind the offline
        // page.
        assertTrue(splash.isFinishing());
        OfflineHomePage home = Robolectric.buildActivity(OfflineHomePage.class, next).setup().get();
        idle();
        return home;
    }

    /**
     * Returns null when nothing was started, so tests can check that a click started no activity.
     */
    private static String started(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void offlineHomeTilesOpenTheOfflineTools() {
        OfflineHomePage home = goOffline();
        assertEquals(home.getString(R.string.app_name), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        home.findViewById(R.id.fareCalculatorLL).performClick();
        open(home, FareCalculatorOffline.class);
        home.findViewById(R.id.metroMapLL).performClick();
        open(home, MetroMapActivityOffline.class);
        home.findViewById(R.id.metroInfoLL).performClick();
        open(home, MetroInfoOffline.class);
        home.findViewById(R.id.scannLL).performClick();
        open(home, ScannBarcodeActivity.class);
        home.findViewById(R.id.showallcard).performClick();
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(DoYouKnowActivity.class.getName(), all.getComponent().getClassName());
        // The see-all card opens DoYouKnowActivity on tab 1 rather than the default of 0.
        assertEquals(1, all.getIntExtra(DoYouKnowActivity.EXTRA_TAB, 0));
    }

    private static View card(RecyclerView strip, int position) {
        // Binds a new holder by hand, so a card at any position can be read without layout; each
        // call makes a new view.
        RecyclerView.Adapter adapter = strip.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(strip, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void offlineHomeStripShowsUnreadCardsThenSeeMoreAndDropsExpired() {
        OfflineHomePage home = goOffline();
        RecyclerView strip = home.findViewById(R.id.recycler_view_offline_dyk);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.dykProgress).getVisibility());
        // unread cards newest first ("Tokens" has expired and is deleted), then the see-more card
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("AIRPORT EXPRESS", ((TextView) card(strip, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("RAJIV CHOWK", ((TextView) card(strip, 1).findViewById(R.id.title)).getText().toString());
        // The last position is the see-more card: its see-more block shows and its content block
        // is hidden.
        assertEquals(View.VISIBLE, card(strip, 2).findViewById(R.id.seemorell).getVisibility());
        assertEquals(View.GONE, card(strip, 2).findViewById(R.id.contentll).getVisibility());
        // Three rows remain in the database once the expired one is deleted.
        assertEquals(3, new DbController(app()).getDoYouKnowList().size());
    }

    @Test
    public void goOnlineRetryReturnsToSplashOnlyWhenNetworkIsBack() {
        OfflineHomePage home = goOffline();
        View retry = home.findViewById(R.id.snackbar_action);
        assertEquals("Retry", ((TextView) retry).getText().toString());
        retry.performClick();
        idle();
        // idle runs any work the click posted before the test checks that nothing was started.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        setOnline(true);
        // The same Retry button, now with the network back, starts SplashBar and finishes the
        // offline page.
        home.findViewById(R.id.snackbar_action).performClick();
        assertEquals(SplashBar.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineMapTileShowsTheStoredMapOrTheToast() {
        OfflineHomePage home = goOffline();
        home.findViewById(R.id.metroMapLL).performClick();
        MetroMapActivityOffline map = open(home, MetroMapActivityOffline.class);
        SubsamplingScaleImageView image = map.findViewById(R.id.imageView);
        assertEquals(480, image.getSWidth());
        assertEquals(400, image.getSHeight());

        // With the stored map removed, the next open has nothing to show and toasts instead.
        new DbController(app()).clearMetroMap();
        home.findViewById(R.id.metroMapLL).performClick();
        open(home, MetroMapActivityOffline.class);
        assertEquals(NO_MAP, ShadowToast.getTextOfLatestToast());
    }

    /** The database as SplashBar leaves it, then MainActivity and its Home tab's map shortcut. */
    private static MainActivity homeTab(boolean online) throws Exception {
        // The database is reinstalled as SplashBar leaves it, and connectivity is set before
        // MainActivity starts, so its first checks see the chosen state.
        installDb();
        setOnline(online);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static MetroMapActivity openMap(MainActivity main) {
        main.findViewById(R.id.metroMapLL).performClick();
        return open(main, MetroMapActivity.class);
    }

    /**
     * Decoding runs off the main thread, so this polls up to 200 times at 50 ms, about 10 seconds,
     * idling the main looper each round so the view receives the image. It returns quietly on
     * timeout and leaves the size checks to fail.
     */
    private static void waitForImage(SubsamplingScaleImageView image) throws InterruptedException {
        for (int i = 0; i < 200 && image.getSWidth() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void homeTabMapShortcutOnlineSyncsDownloadsStoresAndShowsTheMap() throws Exception {
        // This class has no backend rule, so the backend is started here and stopped in finally
        // even when an assertion fails.
        Backend.start();
        try {
            MainActivity main = homeTab(true);
            myPref().edit().putString("myMetroInfoUpdatedOn", "2026-08-01 09:00:00").commit(); // as a station sync leaves it
            SubsamplingScaleImageView image = openMap(main).findViewById(R.id.imageView);
            waitForImage(image);
            // The first sync sends the map marker from the shipped data.
            assertEquals("2018-11-22 00:00:01", Backend.last("syncMap.php").get("myMapUpdatedOn"));
            // the stand-in's 640x480 image replaced the shipped 480x400 one, in the view and the database
            assertEquals(640, image.getSWidth());
            assertEquals(480, new DbController(app()).getMetroMap().getHeight());
            // The marker saved in MyPref is the one the map sync returned.
            assertEquals("2026-04-01 00:00:00", app().getSharedPreferences("MyPref", 0).getString("myMapUpdatedOn", null));
            // The loading dialog is closed once the map is shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // next time the stored date is sent; no newer map ("" reply): the stored one is shown
            image = openMap(main).findViewById(R.id.imageView);
            waitForImage(image);
            assertEquals("2026-04-01 00:00:00", Backend.last("syncMap.php").get("myMapUpdatedOn"));
            assertEquals(640, image.getSWidth());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopped so later tests in this class run without a backend.
            Backend.stop();
        }
    }

    @Test
    public void homeTabMapShortcutOfflineShowsTheStoredMapOrTheToast() throws Exception {
        MainActivity main = homeTab(false);
        MetroMapActivity map = openMap(main);
        // Offline, the map comes straight from the database, at the shipped map's width.
        assertEquals(480, ((SubsamplingScaleImageView) map.findViewById(R.id.imageView)).getSWidth());

        new DbController(app()).clearMetroMap();
        openMap(main);
        assertEquals(NO_MAP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqShowsNineAnswersInTheFaqColour() {
        FAQ faq = Robolectric.buildActivity(FAQ.class, new Intent(app(), FAQ.class)).setup().get();
        // The expected colour is read from resources, so the check follows the colour resource
        // rather than a fixed value.
        int colour = faq.getResources().getColor(R.color.faq_text_color);
        int[] ids = {R.id.fragmentFAQTextAnswer1, R.id.fragmentFAQTextAnswer2, R.id.fragmentFAQTextAnswer3,
                R.id.fragmentFAQTextAnswer4, R.id.fragmentFAQTextAnswer5, R.id.fragmentFAQTextAnswer6,
                R.id.fragmentFAQTextAnswer7, R.id.fragmentFAQTextAnswer8, R.id.fragmentFAQTextAnswer9};
        // All nine answers must have text and use the FAQ colour.
        for (int id : ids) {
            JustifyTextView answer = faq.findViewById(id);
            assertTrue(answer.getText().length() > 0);
            assertEquals(colour, answer.getCurrentTextColor());
        }
    }

    @Test
    public void placeScreenMapIsTheTransparentFragmentInsideTheScrollView() {
        // The network is off, and Next starts without any extras.
        setOnline(false);
        Next next = Robolectric.buildActivity(Next.class).setup().get();
        idle();
        Fragment fragment = next.getSupportFragmentManager().findFragmentById(R.id.myMap);
        // The place screen's map is a TransparentSupportMapFragment and not the plain map
        // fragment.
        assertEquals(TransparentSupportMapFragment.class, fragment.getClass());
        ViewGroup mapView = (ViewGroup) fragment.getView();
        // The fragment's last child is a FrameLayout overlay spanning the full height of the map
        // view.
        View overlay = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals(FrameLayout.class, overlay.getClass());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        View v = mapView;
        // Walks up parents to the nearest ScrollView, which has to be scrollAddresheaderll for the
        // map to sit inside the scrolling header.
        while (!(v instanceof ScrollView)) {
            v = (View) v.getParent();
        }
        assertEquals(R.id.scrollAddresheaderll, v.getId());
    }
}
