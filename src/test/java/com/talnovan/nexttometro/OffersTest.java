/*
 * Exercises the offer features under Robolectric: the sync MainActivity runs on start and again
 * from its Offers tab, the tab's list, station spinner and terms dialog, the offer card's actions,
 * OfferDetailsActivity and OfferActivity. setUp installs the shipped database and queues a
 * getNewOffers.php reply whose timestamps come from the current clock, so the new offer is always
 * started and unexpired. Syncs run in the background, so tests poll with waitAndAssert for a
 * preference key or a dialog and then idle the main looper. Results are read from the UI, from
 * rows loaded by a fresh DbController, and from the myOffersUpdatedOn marker sent and saved.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.talnovan.nexttometro.adapters.OfferAdapter;
import com.talnovan.nexttometro.model.OfferItem;
import com.talnovan.nexttometro.subfragment.OfferDetailsActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Offers: the sync MainActivity starts and the Offers tab's own, the tab's list, station filter and
 * terms dialog, the offer card, OfferDetailsActivity and OfferActivity. user.db holds 501 (started,
 * RAJIV CHOWK), 502 (expired) and 503 (not started); the server's reply adds 504 (CHANDNI CHOWK).
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Marker sent when no sync has saved one yet; the first request is expected to carry it.
     */
    private static final String DEFAULT_MARKER = "2016-10-20 21:10:00";
    /**
     * updateDate of the newest entry in the reply; a finished sync saves it, and the next request
     * sends it.
     */
    private static final String NEW_MARKER = "2026-12-01 08:00:00";

    /**
     * Holds the controller from the latest startMain, so a test can pause and resume MainActivity
     * later.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * Formats now plus the given hours in the server's timestamp form, in the default time zone.
     * at(-1) is an hour ago, and at(241) is ten days and one hour ahead, which the card shows as
     * 10 days left.
     */
    private static String at(long hoursFromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hoursFromNow * 3600000L));
    }

    /** getNewOffers.php, newest first: 504 (started an hour ago, ends in 10 days) is new, 501 is older than the marker. */
    private static String offersReply() {
        // The first entry's updateDate is the value the tests expect to be saved as the marker, so
        // the newest entry has to stay first.
        return "[{\"updateDate\":\"" + NEW_MARKER + "\",\"notifiID\":\"504\",\"notificationCreationDate\":\"" + at(-1)
                + "\",\"notifSubject\":\"Free box of sweets\",\"notificationMsg\":\"With any order above Rs 500.\",\"notifEndDate\":\""
                + at(241) + "\",\"notifPlaceName\":\"Sweet Shop\",\"notifMetroName\":\"CHANDNI CHOWK\",\"type\":\"offer\","
                + "\"largeIconURL\":\"sweets.png\",\"smallIcon\":\"sweets.png\"},"
                + "{\"updateDate\":\"2016-01-01 00:00:00\",\"notifiID\":\"501\"}]";
    }

    @Rule
    public final TestRule backend = backendStandIn();

    @Before
    public void prepareDatabaseAsSplashBarDoesAndSetOffersReply() throws Exception {
        installDb();
        // Queued before any activity starts, because MainActivity's first sync requests it during
        // setup.
        Backend.reply("getNewOffers.php", offersReply());
    }

    private static List<String> storedOfferIds() {
        List<String> ids = new ArrayList<>();
        // A new DbController on each call reads the rows as they are now, in the order getOffers
        // returns them; the tests treat that order as newest start first.
        for (OfferItem o : new DbController(app()).getOffers()) ids.add(o.getId());
        return ids;
    }

    private static AlertDialog termsDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog that contains iagreeBtn counts as the terms dialog, so a loading
        // dialog or a dismissed terms dialog gives null, which the tests read as not shown.
        return d != null && d.isShowing() && d.findViewById(R.id.iagreeBtn) != null ? d : null;
    }

    private static List<String> cardNames(RecyclerView list) {
        // Robolectric does not lay out views by itself, so the list is measured and laid out into
        // a 1000 by 4000 box; only then are its card views created as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.marchantName)).getText().toString());
        }
        return names;
    }

    private MainActivity startMain() throws InterruptedException {
        // setup runs create, start and resume; the sync it starts ends by saving
        // myOffersUpdatedOn, so waiting for that key waits for the start-up sync.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        waitAndAssert(() -> myPref().contains("myOffersUpdatedOn"));
        return mainController.get();
    }

    /** MainActivity, then the Offers tab, until its sync has finished and the terms dialog shows. */
    private MainActivity openOffersTab() throws InterruptedException {
        MainActivity main = startMain();
        // A click on the tab title switches tabs; idle runs the fragment change and the tab's
        // sync, which ends by showing the terms dialog.
        withText(main.getWindow().getDecorView(), "Offers").performClick();
        idle();
        waitAndAssert(() -> termsDialog() != null);
        return main;
    }

    @Test
    public void mainStartSyncsNewOffersAndShowsOffersTab() throws Exception {
        MainActivity main = startMain();

        // The first request sends the default marker, and the saved marker becomes the reply's
        // newest updateDate.
        assertEquals(DEFAULT_MARKER, Backend.last("getNewOffers.php").get("myOffersUpdatedOn"));
        assertEquals(NEW_MARKER, myPref().getString("myOffersUpdatedOn", null));
        assertEquals("1", myPref().getString("referalactive", null));
        // 502 (expired) removed, 504 stored, 501 (not newer than the marker) kept; newest start first
        assertEquals(Arrays.asList("503", "504", "501"), storedOfferIds());
        assertNotNull(withText(main.getWindow().getDecorView(), "Offers"));
    }

    @Test
    public void offersTabListsStartedOffersFiltersByStationAndRemembersTerms() throws Exception {
        MainActivity main = openOffersTab();

        // The tab's sync follows MainActivity's, so it sends the marker the first sync saved.
        assertEquals(NEW_MARKER, Backend.last("getNewOffers.php").get("myOffersUpdatedOn"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only started offers become cards: 503 has not started and 502 is gone, leaving 504 then
        // 501.
        assertEquals(Arrays.asList("Sweet Shop", "Coffee House"), cardNames(list));
        Spinner stations = main.findViewById(R.id.metroSationspinner);
        assertEquals(3, stations.getAdapter().getCount());
        assertEquals("RAJIV CHOWK", stations.getAdapter().getItem(2));
        // Index 2 is RAJIV CHOWK; choosing it filters the cards to the one offer at that station
        // and updates the caption.
        stations.setSelection(2);
        idle();
        assertEquals("Showing offers for RAJIV CHOWK", ((TextView) main.findViewById(R.id.shwoingoffertext)).getText().toString());
        assertEquals(Arrays.asList("Coffee House"), cardNames((RecyclerView) main.findViewById(R.id.recycler_view)));

        AlertDialog terms = termsDialog();
        ((CheckBox) terms.findViewById(R.id.donotCheck)).setChecked(true);
        // With donotCheck ticked, agreeing closes the dialog and saves donotshowagaintnc as true.
        terms.findViewById(R.id.iagreeBtn).performClick();
        idle();
        assertFalse(terms.isShowing());
        assertTrue(myPref().getBoolean("donotshowagaintnc", false));
        assertNotNull(withText(main.getWindow().getDecorView(), "Select Metro Station to see offers arround that"));

        // the next resume syncs again and no longer asks; a pause while it loads closes its dialog
        mainController.pause().resume();
        // The resume has just started a sync, and its loading dialog is the latest dialog; pausing
        // before the sync ends has to close it.
        Dialog loading = ShadowDialog.getLatestDialog();
        mainController.pause();
        assertFalse(loading.isShowing());
        mainController.resume();
        // Four requests in all: the start-up sync, the first tab visit and the two resumes.
        waitAndAssert(() -> Backend.requests().stream().filter(r -> r.path.endsWith("getNewOffers.php")).count() == 4);
        waitAndAssert(() -> cardNames((RecyclerView) main.findViewById(R.id.recycler_view)).size() == 2);
        idle();
        // donotshowagaintnc is set, so this sync ends without showing the terms dialog.
        assertNull(termsDialog());
        assertEquals(NEW_MARKER, Backend.last("getNewOffers.php").get("myOffersUpdatedOn"));
    }

    @Test
    public void offersTabLeftWhileSyncingShowsNoLateMessageAndLosesNoOffer() throws Exception {
        MainActivity main = startMain();
        Backend.reply("getNewOffers.php", null); // the tab's request fails at once (404): no retries, whose sleeps move the clock
        tab(main, "Offers");
        waitAndAssert(() -> termsDialog() != null);
        tab(main, "Home");
        // The looper clock moves 11 seconds after the tab is left, past any message the tab may
        // have posted with a delay; no slow-connection toast may follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotEquals("Slow connection please try again later", ShadowToast.getTextOfLatestToast());

        // the tab left before its reply, 505 (newer than the marker), is handled: the next visit stores it
        Backend.start();
        // Both the marker and the id change, so the stored ids and the saved marker show whether
        // this reply was handled.
        Backend.reply("getNewOffers.php", offersReply().replace(NEW_MARKER, "2026-12-02 08:00:00").replace("\"504\"", "\"505\""));
        // Removed so that its return marks the end of the next MainActivity-level sync.
        myPref().edit().remove("referalactive").commit();
        for (String title : new String[] {"Offers", "Home"}) {
            withText(main, title).performClick();
            // Applies each tab switch at once, so Offers is attached and then left before its sync
            // can finish.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        waitAndAssert(() -> myPref().contains("referalactive"));
        // The marker stays where it was while 505 is not yet stored, so the next request still
        // asks for entries newer than the old marker and 505 comes back.
        assertEquals(NEW_MARKER, myPref().getString("myOffersUpdatedOn", null));
        tab(main, "Offers");
        waitAndAssert(() -> storedOfferIds().contains("505"));
    }

    @Test
    public void offerCardShowsTimeLeftTermsShareAndOpensDetails() throws Exception {
        MainActivity main = openOffersTab();
        // Agreeing closes the terms dialog before the card is used; cardNames is then called for
        // its layout step, so child 0 exists and is the 504 card.
        termsDialog().findViewById(R.id.iagreeBtn).performClick();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        cardNames(list);
        View card = list.getChildAt(0);

        // 504 ends 241 hours after the reply was built, which shows as 10 days left.
        assertEquals("10 days left", ((TextView) card.findViewById(R.id.timeLeftText)).getText().toString());
        card.findViewById(R.id.talnovanTC).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertNotNull(withText(terms.getWindow().getDecorView(), "Terms and conditions"));

        card.findViewById(R.id.shareLayout).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is merchant, blank line, subject, then the same time-left text as the
        // card.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sweet Shop\n\nFree box of sweets\nExpires in: 10 days left"));

        card.findViewById(R.id.card_view).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The card passes the offer id and its large icon name to the details screen.
        assertEquals("504", details.getStringExtra("offerCode"));
        assertEquals("sweets.png", details.getStringExtra("imageurl"));

        // an offer whose end has passed shows no time left
        OfferAdapter adapter = new OfferAdapter(Arrays.asList(new OfferItem("9", "Old Shop", "Gone", "", at(-100), at(-2), "", "RAJIV CHOWK", "1")), main, 0.0, 0.0);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.timeLeftText)).getText().toString());
    }

    @Test
    public void offerDetailsShowServerDetailsCodeImageAndDialWithoutPermission() throws Exception {
        MainActivity main = openOffersTab();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        cardNames(list);
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        OfferDetailsActivity details = Robolectric.buildActivity(OfferDetailsActivity.class, i).setup().get();
        // setup starts the offerDetail.php request in the background; the scroll view turns
        // visible only when the reply is shown, so the test waits on it.
        waitAndAssert(() -> details.findViewById(R.id.scrollviewForOfferdetails).getVisibility() == View.VISIBLE);

        assertEquals("504", Backend.last("offerDetail.php").get("offerId"));
        assertEquals("504", text(details, R.id.offercode));
        assertEquals("Sweet Shop", text(details, R.id.marchantName));
        assertEquals("CHANDNI CHOWK", text(details, R.id.metroName));
        assertEquals("sweets@offers.example", text(details, R.id.emailid));
        assertEquals("011-23270505", text(details, R.id.landLineNumber));
        // An offer with no website hides the whole website row.
        assertEquals(View.GONE, details.findViewById(R.id.webAddLO).getVisibility()); // no website
        assertNotNull(((ImageView) details.findViewById(R.id.offerImage)).getDrawable());

        while (shadowOf(details).getNextStartedActivity() != null); // MainActivity's permission requests
        details.findViewById(R.id.mobileNum).performClick(); // nothing granted: the dialler needs no permission
        // The dial intent only fills in the number; no call permission is involved.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9810000504", dial.getDataString());
        details.findViewById(R.id.landLineNumber).performClick();
        assertEquals("tel:011-23270505", shadowOf(details).getNextStartedActivity().getDataString());

        details.findViewById(R.id.locationonmap).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Passing the data string as the message prints the URI if the coordinate check fails.
        assertTrue(map.getDataString(), map.getDataString().contains("28.6570") && map.getDataString().contains("77.2310"));
    }

    @Test
    public void offerActivityListsStartedOffersFiltersAndCardsUseTheActivity() throws Exception {
        OfferActivity offers = Robolectric.buildActivity(OfferActivity.class, new Intent(app(), OfferActivity.class)).setup().get();
        // No MainActivity has run here, and 504 is not stored, so the list comes from the shipped
        // rows, minus expired 502.
        idle();

        assertNotNull(termsDialog());
        assertEquals(Arrays.asList("503", "501"), storedOfferIds()); // 502 expired: removed
        RecyclerView list = offers.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Coffee House"), cardNames(list));
        Spinner stations = offers.findViewById(R.id.metroSationspinner);
        // With one station left among the started offers, the spinner has two entries, and index 1
        // is RAJIV CHOWK.
        assertEquals(2, stations.getAdapter().getCount());
        stations.setSelection(1);
        idle();
        assertEquals("Showing offers for RAJIV CHOWK", text(offers, R.id.shwoingoffertext));

        View card = ((RecyclerView) offers.findViewById(R.id.recycler_view)).getChildAt(0);
        card.findViewById(R.id.n2mlo).performClick();
        // The dialog's context unwraps to this activity, so the adapter was given the activity and
        // not the application context.
        assertSame(offers, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        card.findViewById(R.id.shareLayout).performClick(); // no NEW_TASK: needs the activity
        assertEquals(Intent.ACTION_SEND, shadowOf(offers).getNextStartedActivity().getAction());
    }
}
