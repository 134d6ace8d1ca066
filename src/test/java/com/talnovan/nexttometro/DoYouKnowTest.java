/*
 * Exercises the "do you know" cards through the app's screens, with the backend rule answering
 * requests and the database reinstalled before each test. Helpers lay a RecyclerView out at 1000 ×
 * 1000 to reach a row's view, open a card's dialog from its row, and close the dialog after
 * setting its favourite box. fab reads a card's favourite flag back from the database. home writes
 * the sync marker to the default preferences before building MainActivity, so each test chooses
 * which cards the Home tab's sync asks for, and keeps the controller in mainScreen for later
 * lifecycle steps. Assertions compare strip titles, stored flags, snackbars, toasts and the
 * requests the Backend recorded.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talnovan.nexttometro.dyktab.DoYouKnowActivity;
import com.talnovan.nexttometro.model.DoYouKnowCard;
import com.talnovan.nexttometro.offline.OfflineHomePage;

import backend.Backend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "Do you know" cards: the Home tab's strip and its card dialog, the offline strip's dialog,
 * DoYouKnowActivity's two tabs and the card suggestion, with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DoYouKnowTest {

    /** The newest updateDate of the backend's cards: a Home tab sync from it brings nothing. */
    private static final String SYNCED = "2026-11-01 09:00:00";

    /**
     * Backend.last and Backend.reply below read and queue the traffic of the Backend this rule
     * provides.
     */
    @Rule
    public final TestRule backend = backendStandIn();

    @Before
    public void prepareDatabase() throws Exception {
        installDb();
    }

    private static View item(RecyclerView list, int position) {
        // Scrolling first lets the layout below bind the row even when it lies past the first
        // screenful.
        list.scrollToPosition(position);
        // A fixed exact measure and layout make the scroll take effect;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out, and
        // itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.title)).getText().toString();
    }

    private static AlertDialog openCard(RecyclerView list, int position) {
        // The click opens an AlertDialog, and getLatestAlertDialog returns the newest one, which
        // is this card's.
        item(list, position).findViewById(R.id.knowmorell).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Ticks or unticks the dialog's favourite box, then closes it. */
    private static void close(AlertDialog dialog, boolean favourite) {
        ((CheckBox) dialog.findViewById(R.id.fabCheckBox)).setChecked(favourite);
        dialog.findViewById(R.id.clsbtn).performClick();
        // Two seconds of main-thread time let the delayed work the close posts run before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String fab(String id) {
        // A new controller on each call reads the stored flag, not a card held in memory.
        for (DoYouKnowCard c : new DbController(RuntimeEnvironment.getApplication()).getDoYouKnowWithFab()) {
            if (c.getId().equals(id)) {
                return c.getFavourite();
            }
        }
        // null means the id is not among the cards getDoYouKnowWithFab returns.
        return null;
    }

    private static ActivityController<MainActivity> mainScreen;

    /** MainActivity after the Home tab's card sync from marker (null: the default date). */
    private static MainActivity home(String marker) throws InterruptedException {
        // commit writes before returning, so the activity built next reads the marker; putString
        // with null removes the key, and the default date applies.
        defaults().edit().putString("myCardsUpdatedOnDYK", marker).commit();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // Polls until the strip has an adapter, which marks here that the sync has finished.
        waitAndAssert(() -> ((RecyclerView) main.findViewById(R.id.recycler_view_jp)).getAdapter() != null);
        return main;
    }

    private static String titles(RecyclerView strip) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            View card = item(strip, i);
            // A row whose see-more part is visible is the trailing link and adds "Seemore" with no
            // comma; every other row adds its title and ", ".
            b.append(card.findViewById(R.id.seemorell).getVisibility() == View.VISIBLE ? "Seemore" : title(strip, i) + ", ");
        }
        return b.toString();
    }

    @Test
    public void homeStripShowsCardsSyncedSinceTheStoredDate() throws Exception {
        MainActivity main = home("2019-03-05 10:00:00");
        // The request carries the stored marker, and the newest updateDate in the reply replaces
        // it.
        assertEquals("2019-03-05 10:00:00", Backend.last("doUKnowCadsNew.php").get("myCardsUpdatedOn"));
        assertEquals("2026-11-01 09:00:00", defaults().getString("myCardsUpdatedOnDYK", null));
        RecyclerView strip = main.findViewById(R.id.recycler_view_jp);
        // the new card first; "Tokens" has expired and is deleted; "Chandni Chowk" is read
        assertEquals("SMART CARDS, AIRPORT EXPRESS, RAJIV CHOWK, Seemore", titles(strip));
        // Four cards stay in the database once the expired one is deleted and the new one added.
        assertEquals(4, new DbController(main).getDoYouKnowList().size());
        // Row 3 is the see-more link; it opens DoYouKnowActivity on tab 1, the all-cards tab.
        item(strip, 3).findViewById(R.id.seemore).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        DoYouKnowActivity dyk = Robolectric.buildActivity(DoYouKnowActivity.class, all).setup().get();
        assertEquals(1, ((TabLayout) dyk.findViewById(R.id.dykTabs)).getSelectedTabPosition());

        // Home left before the reply to its sync, a newer card, is handled: the next Home stores it
        Backend.reply("doUKnowCadsNew.php", "[{\"updateDate\":\"2026-12-01 00:00:00\",\"dID\":\"99\",\"dCreationDate\":"
                + "\"2026-12-01 00:00:00\",\"dEndDate\":\"2099-12-31 23:59:59\",\"dSubject\":\"Night trains\",\"dMsg\":\"m\"}]");
        // Away, back and away again builds the Home tab a second time and leaves it before the
        // queued reply can be handled.
        for (String tab : new String[] {"Metro Info", "Home", "Metro Info"}) {
            withText(main, tab).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // waitFor gives a late reply time to land; the marker still reading SYNCED afterwards
        // shows that a Home left early stored nothing.
        waitFor(() -> !SYNCED.equals(defaults().getString("myCardsUpdatedOnDYK", null)));
        assertEquals(SYNCED, defaults().getString("myCardsUpdatedOnDYK", null));
        // Coming back to Home starts a fresh sync, which now stores the newer card and moves the
        // marker.
        tab(main, "Home");
        waitAndAssert(() -> "2026-12-01 00:00:00".equals(defaults().getString("myCardsUpdatedOnDYK", null)));
        // Five cards: the four from before plus the one in the reply.
        assertEquals(5, new DbController(main).getDoYouKnowList().size());
    }

    @Test
    public void homeStripShowsFiveUnreadElseFiveRecent() throws Exception {
        // Ten cards, Card 9 down to Card 0 with ids 19 to 10; cards 9 to 2 are dated after the
        // default marker and cards 1 and 0 before it.
        StringBuilder reply = new StringBuilder("[");
        for (int i = 9; i >= 0; i--) {
            // newest first; the last two are not after the default marker and are not stored
            reply.append(i == 9 ? "" : ",").append("{\"updateDate\":\"").append(i < 2 ? "2018-01-0" + (i + 1) : "2020-01-0" + i)
                    .append(" 00:00:00\",\"dID\":\"").append(10 + i).append("\",\"dCreationDate\":\"2019-01-01 00:00:00\",")
                    .append("\"dEndDate\":\"2099-12-31 23:59:59\",\"dSubject\":\"Card ").append(i).append("\",\"dMsg\":\"m\"}");
        }
        Backend.reply("doUKnowCadsNew.php", reply.append("]").toString());
        // With a null marker the sync runs from the default date; 8 of the ten reply cards are
        // stored, making 11 with the cards already present.
        MainActivity main = home(null);
        RecyclerView strip = main.findViewById(R.id.recycler_view_jp);
        // Five unread cards fill the strip, newest first, then the see-more link.
        assertEquals("CARD 9, CARD 8, CARD 7, CARD 6, CARD 5, Seemore", titles(strip));
        // The marker becomes the newest updateDate in the reply, which is Card 9's.
        assertEquals("2020-01-09 00:00:00", defaults().getString("myCardsUpdatedOnDYK", null));
        assertEquals(11, new DbController(main).getDoYouKnowList().size());
        // With every card read, the strip falls back to the five most recent, which here are the
        // same five.
        for (DoYouKnowCard card : new DbController(main).getDoYouKnowList()) {
            new DbController(main).markDoYouKnowRead(card.getId());
        }
        // Clearing the adapter lets the wait below tell when the reload on resume has set a new
        // one.
        strip.setAdapter(null);
        mainScreen.pause().resume();
        waitAndAssert(() -> strip.getAdapter() != null);
        assertEquals("CARD 9, CARD 8, CARD 7, CARD 6, CARD 5, Seemore", titles(strip));
        // The sync on resume sends the marker that the first sync stored.
        assertEquals("2020-01-09 00:00:00", Backend.last("doUKnowCadsNew.php").get("myCardsUpdatedOn"));
    }

    @Test
    public void homeCardDialogSharesFavouritesAndMarksRead() throws Exception {
        MainActivity main = home(SYNCED);
        RecyclerView strip = main.findViewById(R.id.recycler_view_jp);
        AlertDialog dialog = openCard(strip, 1);
        assertEquals("RAJIV CHOWK", ((TextView) dialog.findViewById(R.id.dyktitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.details)).getText().toString().startsWith("Rajiv Chowk, under"));
        // Sharing starts an ACTION_SEND intent whose text holds the card's details.
        dialog.findViewById(R.id.sharedyk).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("where the Yellow and Blue lines meet"));
        // Ticking the box makes card 1 a favourite and closing marks it read, so the strip drops
        // to one card plus the see-more link.
        close(dialog, true);
        assertEquals("1", fab("1"));
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(1, new DbController(main).getUnreadDoYouKnow().size());
        assertNotNull(withText(main, "A Card added to Favourite"));
        // UNDO on the snackbar sets the stored flag back to "0".
        withText(main, "UNDO").performClick();
        assertEquals("0", fab("1"));
    }

    @Test
    public void offlineCardDialogFavouritesAndMarksRead() throws Exception {
        // With no network SplashBar shows its offline dialog; goOffline leads to OfflineHomePage,
        // whose strip is checked the same way as the Home tab's.
        setOnline(false);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goOffline).performClick();
        OfflineHomePage home = Robolectric.buildActivity(OfflineHomePage.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView strip = home.findViewById(R.id.recycler_view_offline_dyk);
        AlertDialog dialog = openCard(strip, 1);
        assertEquals("RAJIV CHOWK", ((TextView) dialog.findViewById(R.id.dyktitle)).getText().toString());
        dialog.findViewById(R.id.sharedyk).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
        close(dialog, true);
        assertEquals("1", fab("1"));
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(1, new DbController(home).getUnreadDoYouKnow().size());
        assertNotNull(withText(home, "A Card added to Favourite"));
        withText(home, "UNDO").performClick();
        assertEquals("0", fab("1"));
    }

    @Test
    public void allCardsTabFavouriteFollowsTheDatabase() throws Exception {
        MainActivity main = home(SYNCED);
        main.findViewById(R.id.showallcard).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DoYouKnowActivity all = Robolectric.buildActivity(DoYouKnowActivity.class, intent).setup().get();
        idle();
        assertEquals(1, ((TabLayout) all.findViewById(R.id.dykTabs)).getSelectedTabPosition());
        RecyclerView list = all.findViewById(R.id.dykRecyclerView);
        assertEquals("RAJIV CHOWK", title(list, 1));
        AlertDialog dialog = openCard(list, 1);
        close(dialog, true);
        assertEquals("1", fab("1"));
        assertNotNull(withText(all, "A Card added to Favourite"));
        // the card shows its new flag: unticking it now removes the favourite
        dialog = openCard(list, 1);
        // The reopened dialog reads the flag from the database, so its box is already ticked.
        assertTrue(((CheckBox) dialog.findViewById(R.id.fabCheckBox)).isChecked());
        close(dialog, false);
        assertEquals("0", fab("1"));
        assertNotNull(withText(all, "A Card removed from Favourite"));
        // UNDO after an untick restores "1", and the next dialog shows the box ticked again.
        withText(all, "UNDO").performClick();
        assertEquals("1", fab("1"));
        assertTrue(((CheckBox) openCard(list, 1).findViewById(R.id.fabCheckBox)).isChecked());
    }

    @Test
    public void favouritesTabChosenByExtraDropsAnUntickedCard() throws Exception {
        // EXTRA_TAB 0 opens the favourites tab directly; card 2, AIRPORT EXPRESS, is its only
        // entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoYouKnowActivity.class).putExtra(DoYouKnowActivity.EXTRA_TAB, 0);
        DoYouKnowActivity dyk = Robolectric.buildActivity(DoYouKnowActivity.class, intent).setup().get();
        idle();
        RecyclerView favs = dyk.findViewById(R.id.dykFavRecyclerView);
        assertEquals(1, favs.getAdapter().getItemCount());
        assertEquals("AIRPORT EXPRESS", title(favs, 0));
        AlertDialog dialog = openCard(favs, 0);
        close(dialog, false);
        // This tab confirms with a toast rather than a snackbar and drops the row at once.
        assertEquals("A card removed from favourite", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favs.getAdapter().getItemCount());
        assertEquals("0", fab("2"));
        ((TabLayout) dyk.findViewById(R.id.dykTabs)).getTabAt(1).select();
        idle();
        RecyclerView all = dyk.findViewById(R.id.dykRecyclerView);
        assertEquals("AIRPORT EXPRESS", title(all, 0));
        assertTrue(!((CheckBox) openCard(all, 0).findViewById(R.id.fabCheckBox)).isChecked());
    }

    @Test
    public void suggestCardChecksNetworkAndFieldsThenPosts() throws Exception {
        DoYouKnowActivity dyk = Robolectric.buildActivity(DoYouKnowActivity.class).setup().get();
        dyk.findViewById(R.id.suggestdyk).performClick();
        Intent intent = shadowOf(dyk).getNextStartedActivity();
        DoYouKnowSuggetion suggest = Robolectric.buildActivity(DoYouKnowSuggetion.class, intent).setup().get();
        // Going offline after setup shows that the network check runs on each submit, not when the
        // screen opens.
        setOnline(false);
        suggest.findViewById(R.id.submitdyks).performClick();
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        suggest.findViewById(R.id.submitdyks).performClick();
        assertEquals("Please enter Title for suggestion", ShadowToast.getTextOfLatestToast());
        ((TextView) suggest.findViewById(R.id.dyktitle)).setText("Lifts");
        suggest.findViewById(R.id.submitdyks).performClick();
        assertEquals("Please enter description for suggestion", ShadowToast.getTextOfLatestToast());
        assertTrue(!suggest.isFinishing());
        ((TextView) suggest.findViewById(R.id.dyksuggetion)).setText("Every station has lifts.");
        suggest.findViewById(R.id.submitdyks).performClick();
        // The screen finishes at once; the thank-you toast only comes when the post returns, hence
        // the wait.
        assertTrue(suggest.isFinishing());
        waitAndAssert(() -> "Thank you! Your card has been sent for review.".equals(ShadowToast.getTextOfLatestToast()));
        // The Backend recorded the typed title and description as dTitle and dDesc.
        assertEquals("Lifts", Backend.last("uploadDYKCards.php").get("dTitle"));
        assertEquals("Every station has lifts.", Backend.last("uploadDYKCards.php").get("dDesc"));
    }
}
