/*
 * Exercises app start-up and the main screen under Robolectric. On the start-up side it covers
 * SplashBar installing or upgrading the bundled database and syncing places, the offline retry
 * dialog, and the optional and forced upgrade prompts. On the main-screen side it covers
 * MainActivity's tabs, drawer, action-bar icons, place-review dialog, push registration and
 * location updates. Tests feed canned replies to Backend and read its recorded posts, and they
 * inspect preferences and the DbController database directly. The private helpers read the
 * bottom-bar titles, describe the next started intent and dump the dmrcGlobal place table.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.roughike.bottombar.BottomBar;
import com.talnovan.nexttometro.fcm.MyGcmListenerService;
import com.talnovan.nexttometro.fcm.RegistrationIntentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening the app (SplashBar's database install/upgrade, offline retry, upgrade prompts) and the main
 * screen it opens: tabs, drawer, action bar, the review of a place search, and the device's
 * registration and location, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Every test runs inside this rule; the Backend replies and the posts read through
     * Backend.last depend on it.
     */
    @Rule
    public final TestRule backend = backendStandIn();

    @Before
    public void setUp() throws Exception {
        // Static fields outlive an activity and stay set across tests in one JVM. Clearing them
        // makes the registration tests see this test's Android id and version, not values left by
        // an earlier test.
        MainActivity.deviceId = MainActivity.appVersion = ""; // a cold start
        MainActivity.latitude = MainActivity.longitude = 0;
        // This id is what the registration and review posts are later expected to carry as
        // deviceid/deviceId.
        setAndroidId("a1b2c3");
    }

    /**
     * setup() runs create, start and resume, so SplashBar's start-up work begins at once. Callers
     * then wait for the activity or dialog it produces.
     */
    private static SplashBar splash() {
        return Robolectric.buildActivity(SplashBar.class).setup().get();
    }

    private static MainActivity open(Intent intent) {
        return TestSupport.open(MainActivity.class, intent);
    }

    /**
     * Installs the database first so MainActivity has station data. The extra is passed as true;
     * extrasChooseTabAndBackGoesHomeThenOut shows which tab each extra selects.
     */
    private static MainActivity open(String extra) throws Exception {
        installDb();
        return open(new Intent(app(), MainActivity.class).putExtra(extra, true));
    }

    private static BottomBar bar(MainActivity main) {
        // The bar is reached as the parent of R.id.myCoordinate, a view placed inside the bottom
        // bar's layout.
        return (BottomBar) main.findViewById(R.id.myCoordinate).getParent();
    }

    private static String tabs(MainActivity main) {
        // Child 1 of the bar holds one TextView per tab. The titles are joined with "|", e.g.
        // "Home|Metro Info|Near Metro|Offers".
        ViewGroup strip = (ViewGroup) bar(main).getChildAt(1);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(i > 0 ? "|" : "").append(((TextView) strip.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Consumes the next started intent. An explicit intent gives its short class name
        // (".MainActivity"); an implicit one gives action plus data, e.g.
        // "android.intent.action.SEND null" when there is no data.
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData();
    }

    private static Map<String, String> places() {
        Map<String, String> places = new HashMap<>();
        // Maps userName to categoryName. If two rows shared a userName, only the last one read
        // would survive.
        Cursor rows = new DbController(app()).getReadableDatabase().rawQuery("SELECT userName, categoryName FROM dmrcGlobal", null);
        while (rows.moveToNext()) {
            places.put(rows.getString(0), rows.getString(1));
        }
        rows.close();
        return places;
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // idle() lets the work queued by the click run before the caller's next assertion.
        idle();
    }

    @Test
    public void firstStartInstallsDatabaseAndOpensMainScreen() throws Exception {
        SplashBar splash = splash();
        // The install finishes asynchronously, so the test polls until SplashBar starts its next
        // activity before checking the database.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // After a first install the shipped database is recorded as version 15 and holds 17
        // station ids.
        assertEquals(15, myPref().getInt("databaseversion", 0));
        assertEquals(17, new DbController(app()).getStationIds().size());
        MainActivity main = open(shadowOf(splash).getNextStartedActivity());
        assertEquals("Home|Metro Info|Near Metro|Offers", tabs(main));
        assertTrue(((AnalyticsApplication) main.getApplication()).trackers
                .containsKey(AnalyticsApplication.Tracker.APP_TRACKER));

        // A reply with no "~" separator must still let the second start reach the main screen.
        Backend.reply("getUsersUpdated.php", ""); // an answer without "~"
        SplashBar again = splash();
        // Permission requests from the main screen may be started before or alongside it. The loop
        // drains every started intent and stops once ".MainActivity" has been seen.
        List<String> opened = new ArrayList<>(); // with main's permission requests, before and meanwhile
        waitFor(() -> {
            while (shadowOf(again).peekNextStartedActivity() != null) {
                opened.add(started(again));
            }
            return opened.contains(".MainActivity");
        });
        assertTrue(opened.toString(), opened.contains(".MainActivity"));
    }

    @Test
    public void olderDatabaseIsReplacedAndSameVersionKept() throws Exception {
        // Offline, the splash does only its local database work, so the results are visible right
        // after splash() returns.
        setNetwork(null);
        // Removing station 210 makes the installed copy detectably different: 16 stations instead
        // of 17.
        installDb().getWritableDatabase().delete("dmrcStationInfo", "StationID=210", null);
        // Version 14 is below the shipped 15, so the splash replaces the database. The assertions
        // below show that the station is restored and all four sync markers are cleared.
        myPref().edit().putInt("databaseversion", 14).putString("lastsyncdate", "2026-01-01 00:00:00")
                .putString("myMapUpdatedOn", "2026-04-01 00:00:00").commit();
        defaults().edit().putBoolean("userprofilefetchedfromserver", true)
                .putString("myCardsUpdatedOnDYK", "2026-11-01 09:00:00").commit();

        splash();
        assertEquals(17, new DbController(app()).getStationIds().size());
        assertNull(myPref().getString("lastsyncdate", null));
        assertNull(myPref().getString("myMapUpdatedOn", null));
        assertFalse(defaults().getBoolean("userprofilefetchedfromserver", true));
        assertNull(defaults().getString("myCardsUpdatedOnDYK", null));
        assertEquals(15, myPref().getInt("databaseversion", 0));

        // Now at the same version, the database is kept, so the new deletion survives and 16
        // stations remain.
        new DbController(app()).getWritableDatabase().delete("dmrcStationInfo", "StationID=210", null);
        splash();
        assertEquals(16, new DbController(app()).getStationIds().size());
    }

    @Test
    public void offlineRetryChecksAgainThenSyncs() throws Exception {
        // setNetwork returns the previous network info, which is kept so the connection can be
        // restored for the second retry.
        NetworkInfo wifi = setNetwork(null);
        SplashBar splash = splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View retry = dialog.findViewById(R.id.connectionCheck);

        // Retry hides itself while it checks and reappears after a second. The dialog stays open
        // because the device is still offline.
        retry.performClick();
        assertEquals(View.INVISIBLE, retry.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(dialog.isShowing());

        // With wifi back, the next retry succeeds: the dialog closes, the sync posts its stored
        // update marker and MainActivity starts.
        setNetwork(wifi);
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        assertEquals("2018-11-17 00:00:01", Backend.last("getUsersUpdated.php").get("myAppLastUpdatedOn"));
        assertEquals(".MainActivity", started(splash));
    }

    @Test
    public void upgradeLaterOpensMainAndForcedUpgradeClosesOnAnyKey() throws Exception {
        // Setting storeVersion to "-1" brings up an upgrade dialog that has a Later button; "-2"
        // below brings up one without. In both cases the place sync has already run.
        Backend.storeVersion = "-1";
        SplashBar splash = splash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("2018-11-17 00:00:01", Backend.last("getUsersUpdated.php").get("myAppLastUpdatedOn"));
        // The sync applies each returned place by its flag, adding, recategorising or deleting
        // rows, which leaves 9 places.
        Map<String, String> places = places();
        assertEquals(9, places.size());
        assertEquals("MallsNOthers", places.get("Palika Bazaar : RAJIV CHOWK")); // flag 1: added
        assertEquals("MonumentsNOthers", places.get("Agrasen ki Baoli : BARAKHAMBA ROAD"));
        assertEquals("MallsNOthers", places.get("Connaught Place : RAJIV CHOWK")); // flag 2: was LifestyleNOthers
        assertFalse(places.containsKey("Terminal 3 : IGI AIRPORT")); // flag -1: deleted
        assertEquals("2026-11-20 10:00:00", myPref().getString("lastsyncdate", null)); // newest first
        // referalactive is stored from the same sync reply.
        assertEquals("-1", myPref().getString("referalactive", null));
        Button later = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        idle();
        assertEquals(".MainActivity", started(splash));

        // Clearing the shadow's dialogs makes the wait below see the new prompt, not the one from
        // the first start.
        ShadowAlertDialog.reset();
        Backend.storeVersion = "-2";
        SplashBar forced = splash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The second sync sends the marker saved by the first. Re-applying the reply adds no
        // duplicates, so there are still 9 places.
        assertEquals("2026-11-20 10:00:00", Backend.last("getUsersUpdated.php").get("myAppLastUpdatedOn"));
        assertEquals(9, places().size());
        // The forced prompt hides Later. Any key, Back included, finishes the splash without
        // opening the main screen.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    @Test
    public void extrasChooseTabAndBackGoesHomeThenOut() throws Exception {
        String[] extras = {"hometab", "metroinfo", "nearmetro", "offercame"};
        for (int tab = 0; tab < extras.length; tab++) {
            // Extras are ordered by tab position: the extra at index i must select tab i.
            assertEquals(extras[tab], tab, bar(open(extras[tab])).getCurrentTabPosition());
        }
        MainActivity main = open("metroinfo");
        // Back from a tab other than Home returns to Home instead of finishing; a second Back then
        // finishes.
        main.onBackPressed();
        assertEquals(0, bar(main).getCurrentTabPosition());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offersTabOnlyWithActiveOffers() throws Exception {
        // Once every offer's expiry date has passed, MainActivity leaves out the Offers tab.
        installDb().getWritableDatabase().execSQL("UPDATE dmrcOfferTable SET expiryDate = '2019-12-31 23:59:59'");
        assertEquals("Home|Metro Info|Near Metro", tabs(open(new Intent(app(), MainActivity.class))));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndDialogs() throws Exception {
        MainActivity main = open("hometab");
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.scanBarcode, R.id.recentSearch, R.id.facebook, R.id.twitter, R.id.shareApp, R.id.rateApp,
                R.id.contactUs};
        String[] opened = {".ScannBarcodeActivity", ".RecentSearchActivity",
                "android.intent.action.VIEW https://www.facebook.com/pages/TransitApp/1000000000000000",
                "android.intent.action.VIEW https://twitter.com/TransitApp", "android.intent.action.SEND null",
                "android.intent.action.VIEW market://details?id=com.talnovan.nexttometro", "android.intent.action.CHOOSER null"};
        // Items and expected descriptions pair up by index. Each click consumes one started
        // intent, so the two arrays must stay in the same order.
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(opened[i], started(main));
        }
        for (int id : new int[] {R.id.about, R.id.disclaimer, R.id.credits, R.id.faq}) {
            drawer.performIdentifierAction(id, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The FAQ dialog is recognised by one of its answer views; the other three are
            // recognised by their linktxt view.
            assertTrue(id == R.id.faq ? dialog.findViewById(R.id.fragmentFAQTextAnswer9) != null
                    : dialog.findViewById(R.id.linktxt) != null);
        }
        // The last dialog shown is the FAQ one, and its positive button closes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void feedbackChecksFieldsPostsAndShowsAnswer() throws Exception {
        MainActivity main = open("hometab");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.feedback, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ((RatingBar) dialog.findViewById(R.id.ratingBarFeedback)).setRating(4);
        ((EditText) dialog.findViewById(R.id.mainFeedback)).setText("Clear routes");
        ((EditText) dialog.findViewById(R.id.name_feedback_text)).setText("Asha");
        ((EditText) dialog.findViewById(R.id.email_feedback_text)).setText("asha@mail");
        // An address with no dot in its domain keeps submit disabled and shows the warning.
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.warningTextFeedback).getVisibility());
        ((EditText) dialog.findViewById(R.id.email_feedback_text)).setText("Asha@Mail-1.co.in");
        assertTrue(submit.isEnabled());
        ((EditText) dialog.findViewById(R.id.email_feedback_text)).setText("asha@mail.com");
        assertTrue(submit.isEnabled());

        httpsOnly();
        submit.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The thank-you toast starts with a space, and the comparison depends on it.
        assertEquals(" Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        Map<String, String> post = Backend.last("feedbackNReviews.php");
        // The post carries the table name, the form fields and the rating as a float string
        // ("4.0").
        assertEquals("FeedBackTable|Asha|asha@mail.com|Clear routes|4.0", post.get("searchTable") + "|" + post.get("name")
                + "|" + post.get("email") + "|" + post.get("msg") + "|" + post.get("value"));
    }

    @Test
    public void badgeFromPushAndBellOpensNotificationsAndClearsIt() throws Exception {
        MainActivity main = open("hometab");
        TextView badge = (TextView) main.findViewById(R.id.actionbar_notifcation_textview);
        // The push service's broadcastResult passes the count "3" to the main screen, which shows
        // it on the bell badge.
        Robolectric.buildService(MyGcmListenerService.class).create().get().broadcastResult("3");
        idle();
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Opening notifications hides the badge and removes the stored notification text.
        main.findViewById(R.id.imageviewnoti).performClick();
        assertEquals(".NotificationActivity", started(main));
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertNull(myPref().getString("notificationtext", null));
        main.findViewById(R.id.imageviewProfile).performClick();
        assertEquals(".UserProfileActivity", started(main));
        // The offer icon opens RecentSearchActivity.
        main.findViewById(R.id.imageviewoffer).performClick();
        assertEquals(".RecentSearchActivity", started(main));
    }

    // A place search stores "<place> : <station>" unread; the next main screen asks about the first unread one.
    private static AlertDialog reviewDialog() throws Exception {
        // Two searches are stored and the first is marked read, so the dialog must ask about the
        // second.
        DbController db = installDb();
        db.insertRecentSearch("Red Fort : CHANDNI CHOWK");
        db.insertRecentSearch("India Gate : CENTRAL SECRETARIAT");
        db.markRecentSearchRead("Red Fort : CHANDNI CHOWK");
        open(new Intent(app(), MainActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("India Gate : CENTRAL SECRETARIAT",
                ((TextView) dialog.findViewById(R.id.placesearch)).getText().toString());
        return dialog;
    }

    @Test
    public void reviewNoPostsTheIssuesAndMarksSearchRead() throws Exception {
        AlertDialog dialog = reviewDialog();
        // Answering No shows the issue choices, and submit stays disabled until one is picked.
        click(dialog, R.id.no_button2);
        View submit = dialog.findViewById(R.id.yes_button);
        assertFalse(submit.isEnabled());
        click(dialog, R.id.Routewrong);
        assertTrue(submit.isEnabled());
        httpsOnly();
        click(dialog, R.id.yes_button);

        waitFor(() -> Backend.last("feedbackNReviews.php") != null && ShadowToast.getTextOfLatestToast() != null);
        Map<String, String> post = Backend.last("feedbackNReviews.php");
        // metroname is the station part after the colon, with its leading space kept. deviceid is
        // the Android id set in setUp.
        assertEquals("PlaceReview|NO|Route was wrong| CENTRAL SECRETARIAT|1|a1b2c3", post.get("searchTable") + "|"
                + post.get("status") + "|" + post.get("check") + "|" + post.get("metroname") + "|" + post.get("place")
                + "|" + post.get("deviceid"));
        assertFalse(dialog.isShowing());
        // After the review is posted the search no longer comes back, so the dialog will not ask
        // about it again.
        assertTrue(new DbController(app()).getRecentSearches().isEmpty());
    }

    @Test
    public void reviewYesAsksHelpfulThenRateUs() throws Exception {
        AlertDialog dialog = reviewDialog();
        // Yes moves on to the helpfulness question. "May Be" is posted as isN2MHelpful alongside
        // status YES.
        click(dialog, R.id.yes_button);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.next2metrohelpfulLO).getVisibility());
        click(dialog, R.id.mayBehelpful);
        click(dialog, R.id.submithelpFulfull);
        waitFor(() -> Backend.last("feedbackNReviews.php") != null);
        assertEquals("YES|May Be", Backend.last("feedbackNReviews.php").get("status") + "|"
                + Backend.last("feedbackNReviews.php").get("isN2MHelpful"));
        assertTrue(new DbController(app()).getRecentSearches().isEmpty());

        // Once the helpfulness answer is posted, the rate-us step appears. Agreeing stores
        // appisrated and closes the dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rateusonplaystore).getVisibility());
        click(dialog, R.id.suretoplaystore);
        assertTrue(myPref().getBoolean("appisrated", false));
        assertFalse(dialog.isShowing());

        // next time, helpfulness answered but the app not rated: Yes goes straight to rate-us
        myPref().edit().putBoolean("appisrated", false).commit();
        dialog = reviewDialog();
        click(dialog, R.id.yes_button);
        // The dialog stays open because it jumped to the rate-us step, not because it closed after
        // posting.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rateusonplaystore).getVisibility());
    }

    @Test
    public void registrationUploadsTokenThenNextStartSyncsStationInfo() throws Exception {
        MainActivity main = open("hometab");
        // Opening the main screen starts RegistrationIntentService. The test runs it by hand so
        // that it can wait for the result.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        // allreadyRegiter_fcm becomes true once the registration post has been made.
        waitFor(() -> defaults().getBoolean("allreadyRegiter_fcm", false));
        Map<String, String> post = Backend.last("registerUserNew.php");
        // The post carries the Firebase token, the Android id from setUp and the app version
        // "1.0".
        assertEquals(FirebaseInstanceId.getInstance().getToken() + "|a1b2c3|1.0",
                post.get("registrationId") + "|" + post.get("deviceId") + "|" + post.get("appVersion"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        assertTrue(defaults().getBoolean("sentTokenToServer_fcm", false));
        // The first open makes no metro-info sync; only the next main screen sends one, carrying
        // the stored address marker.
        assertNull(Backend.last("syncMetroInfoData.php"));

        open("hometab");
        waitFor(() -> Backend.last("syncMetroInfoData.php") != null);
        assertEquals("2018-11-22 11:11:11", Backend.last("syncMetroInfoData.php").get("myAddressUpdatedOn"));
    }

    @Test
    public void deviceRegisteredOnColdStartWithItsIdAndVersion() throws Exception {
        // The token is already marked as sent, yet a cold start, with the statics cleared in
        // setUp, still registers the device with its id and version.
        defaults().edit().putBoolean("sentTokenToServer_fcm", true).commit();
        open("hometab");
        waitFor(() -> defaults().getBoolean("allreadyRegiter_fcm", false));
        assertTrue(defaults().getBoolean("allreadyRegiter_fcm", false)); // where registerForPush reads it
        Map<String, String> post = Backend.last("registerUserNew.php");
        assertEquals("a1b2c3|1.0", post.get("deviceid") + "|" + post.get("appVersion"));
    }

    @Test
    public void locationFixFillsLatitudeAndLongitude() throws Exception {
        // The fine-location permission lets MainActivity listen for fixes. Without a fix, latitude
        // keeps the 0 set in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        open("hometab");
        assertEquals(0, MainActivity.latitude, 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6328);
        fix.setLongitude(77.2197);
        fix.setTime(System.currentTimeMillis());
        // Once the simulated fix has been delivered on the main looper, MainActivity writes its
        // coordinates into the static fields.
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals(28.6328, MainActivity.latitude, 1e-9);

        // After the statics are cleared, a new main screen fills in longitude again without a new
        // simulated fix, using the location the manager already holds.
        MainActivity.latitude = MainActivity.longitude = 0;
        open("hometab");
        assertEquals(77.2197, MainActivity.longitude, 1e-9);
    }
}
