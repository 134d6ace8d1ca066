/*
 * Robolectric tests drive the main screen into the route summary, journey and place screens, then
 * check both what those screens post to `Backend` and what they render from its replies. A typical
 * test picks a source and destination and opens the activity that `showJourney` captured. It waits
 * for the terms dialog as the sign that loading ended, reads the screen and dismisses the dialog.
 * `Backend.stop`, `Backend.reply` and `setOnline(false)` steer the fallback paths: a stored route
 * with RETRY, or a no-connection message. Dialogs, toasts and requests are all read as "latest",
 * so each step must finish before the next one reads them.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.talnovan.nexttometro.route.RouteSummaryActivityOnline;
import com.talnovan.nexttometro.subfragment.Next;
import com.talnovan.nexttometro.subfragment.ShowJouneyTest;
import com.talnovan.nexttometro.subfragment.ShowJourney;

import backend.Backend;

import java.util.Map;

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

/** Show journey's server parts (backend stand-in): route summaries, journeys to a place, the place screen and its posts. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsTest {

    /**
     * Declared as a JUnit rule, so it wraps every test method below, running before and after each
     * one.
     */
    @Rule
    public final TestRule backend = backendStandIn();

    /**
     * True only when the latest dialog is still showing and holds the agree button; the tests wait
     * on this before reading loaded fields, because the terms dialog appears once a load has
     * answered. It is false when no dialog was ever shown.
     */
    static boolean termsShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.iagreeBtn) != null;
    }

    /**
     * Waits until a toast exists and the newest `feedbackNReviews.php` request carries this
     * `searchTable`, so an earlier post for another form cannot satisfy the wait; it returns that
     * request's fields.
     */
    static Map<String, String> posted(String form) throws InterruptedException {
        waitAndAssert(() -> ShadowToast.getTextOfLatestToast() != null && Backend.last("feedbackNReviews.php") != null
                && form.equals(Backend.last("feedbackNReviews.php").get("searchTable")));
        return Backend.last("feedbackNReviews.php");
    }

    /** Opened, then resumed again while loading (no idle between): none of its loading dialogs is left showing once both loads end. */
    static void resumedWhileLoading(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        // Counting requests made before this point lets the wait demand two new ones, one per
        // resume.
        int asked = Backend.requests().size();
        // Pausing and resuming with no idle between starts the screen's load a second time while
        // the first is still outstanding.
        Activity a = Robolectric.buildActivity(type, intent).create().start().resume().pause().resume().get();
        // Both loads have been answered once two new requests exist and the terms dialog is up.
        waitAndAssert(() -> Backend.requests().size() >= asked + 2 && termsShown());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only progress dialogs whose base context is this activity count, so dialogs left
            // from earlier screens in the same test cannot fail it.
            assertFalse(d instanceof ProgressDialog && ((ContextWrapper) d.getContext()).getBaseContext() == a && d.isShowing());
        }
        // Agreeing here leaves no terms dialog showing for the next `termsShown` check.
        ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn).performClick();
    }

    /** Home, from your location (Rajiv Chowk), Show journey to the place picked. */
    static Intent toPlace(String typed, String place, Class<?> opens) throws Exception {
        // Selects "your location" as the source, and `idle` lets the nearest-station lookup finish
        // before a destination is picked; the returned intent is the one `showJourney` saw started
        // for `opens`.
        MainActivity main = home();
        main.findViewById(R.id.radioButton).performClick();
        idle();
        pick(main, R.id.destinationValue, typed, place);
        return showJourney(main, opens);
    }

    @Test
    public void missedSearchSendsTheTypedText() throws Exception {
        // Text is typed directly instead of being picked from the suggestions, so the search does
        // not match a known place.
        MainActivity main = home();
        ((TextView) main.findViewById(R.id.destinationValue)).setText("Lotus Temple");
        main.findViewById(R.id.showJourney).performClick();
        // The unmatched text is cleared from the field, yet it is still what gets posted below.
        assertEquals("", text(main, R.id.destinationValue));
        httpsOnly();
        // Confirming the dialog's positive button is what sends the `MissedSearch` post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Lotus Temple", posted("MissedSearch").get("searchedString"));
        assertEquals(" Thank you, we will add Lotus Temple soon.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromYourLocationToStationShowsServerRouteOrStoredRouteWithRetry() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton).performClick();
        idle();
        // Tapping the location option fills the source with the nearest station and its distance.
        assertEquals("Nearest Metro is RAJIV CHOWK @ 0.19 Km", text(main, R.id.sourceText));
        pick(main, R.id.destinationValue, "CHA", "CHANDNI CHOWK");
        Intent route = showJourney(main, RouteSummaryActivityOnline.class);
        RouteSummaryActivityOnline summary = open(RouteSummaryActivityOnline.class, route);
        // Route fields are read only after the terms dialog shows, which marks the server reply as
        // handled.
        waitAndAssert(PlaceDetailsTest::termsShown);
        // CHANDNI CHOWK goes to the server as destination id 210.
        assertEquals("210", Backend.last("fareNRouteData.php").get("destinationMetroId"));
        assertEquals("2.9 Km", text(summary, R.id.distance));
        assertEquals("4", text(summary, R.id.station));
        assertEquals("RAJIV CHOWK - CHANDNI CHOWK", ((ExpandableListView) summary.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroup(0));
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.donotCheck)).setChecked(true);
        terms.findViewById(R.id.iagreeBtn).performClick();

        Backend.stop(); // the stored route 213-210 and RETRY; the declined terms stay away
        RouteSummaryActivityOnline stored = open(RouteSummaryActivityOnline.class, route);
        waitAndAssert(() -> withText(stored, "RETRY") != null);
        // The stored route prints the distance as "KM", while the server reply gives "Km"; that
        // case difference shows which source filled the field.
        assertEquals("2.9 KM", text(stored, R.id.distance));
        assertFalse(termsShown());
        // Once the server is back, RETRY reloads from it, and the distance switches back to "Km".
        Backend.start();
        withText(stored, "RETRY").performClick();
        waitAndAssert(() -> text(stored, R.id.distance).equals("2.9 Km"));

        // Offline, the stored route is shown at once with no wait, together with the no-connection
        // message.
        setOnline(false);
        RouteSummaryActivityOnline offline = open(RouteSummaryActivityOnline.class, route);
        assertEquals("2.9 KM", text(offline, R.id.distance));
        assertNotNull(withText(offline, "No internet connection. For updated results, check your connection and try again"));
    }

    @Test
    public void fromAnyStationToPlaceShowsJourneyAndWalkThenShowMoreOpensThePlace() throws Exception {
        MainActivity main = home();
        // The second option makes the source a chosen metro station rather than the current
        // location.
        main.findViewById(R.id.radioButton2).performClick();
        pick(main, R.id.sourceMetroStation, "RAJ", "RAJIV CHOWK");
        pick(main, R.id.destinationValue, "Red", "Red Fort : CHANDNI CHOWK");
        Intent journey = showJourney(main, ShowJourney.class);
        ShowJourney screen = open(ShowJourney.class, journey);
        waitAndAssert(PlaceDetailsTest::termsShown);
        // Red Fort is sent as key 1001, and `searchTable` is "Via " followed by the source
        // station's name.
        assertEquals("1001", Backend.last("journeyNRouteData.php").get("dmrc_key"));
        assertEquals("Via RAJIV CHOWK", Backend.last("journeyNRouteData.php").get("searchTable"));
        assertEquals("Red Fort", text(screen, R.id.placeName));
        assertEquals("2.9 Km", text(screen, R.id.distance));
        assertEquals(View.GONE, screen.findViewById(R.id.walkLayour).getVisibility()); // no walk to a chosen station
        assertEquals("Walk for 1.08 Km", text(screen, R.id.distanceFromMetro));
        assertEquals("Take the Chandni Chowk main road exit and walk east to its end.", text(screen, R.id.routetext));
        // Agreeing first leaves no dialog in front of the "show more" button.
        ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn).performClick();
        screen.findViewById(R.id.showMorePlace).performClick();
        // The place screen receives the same "place : station" selection string that was picked on
        // the main screen.
        assertEquals("Red Fort : CHANDNI CHOWK", started(screen, Next.class).getStringExtra("Selection"));

        resumedWhileLoading(ShowJourney.class, journey);
        // closed while loading (no idle between): nothing comes back to it
        ShowJourney left = Robolectric.buildActivity(ShowJourney.class, journey).create().start().resume().pause().stop().destroy().get();
        View details = left.findViewById(R.id.detailslayout);
        // `waitFor` evidently returns without failing when its condition never becomes true, so
        // the next line can assert the layout stayed hidden.
        waitFor(() -> details.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.getVisibility());

        Backend.reply("journeyNRouteData.php", "[{}]"); // a reply without its fields: the stored route and RETRY
        ShowJourney fallback = open(ShowJourney.class, journey);
        waitAndAssert(() -> withText(fallback, "RETRY") != null);
        // A reply without the expected fields still shows the details, filled from the stored
        // route, with RETRY offered.
        assertEquals(View.VISIBLE, fallback.findViewById(R.id.detailslayout).getVisibility());
        assertEquals("2.9 Km", text(fallback, R.id.distance));

        setOnline(false);
        // Offline, the stored distance and RETRY appear immediately, with no wait for a load.
        ShowJourney stored = open(ShowJourney.class, journey);
        assertEquals("2.9 Km", text(stored, R.id.distance));
        assertNotNull(withText(stored, "RETRY"));
    }

    /** A place at the nearest station opens the place screen straight away; here once loaded. */
    static ActivityController<Next> connaughtPlace() throws Exception {
        // The place lies at the nearest station, so the flag shows the place screen was started
        // from the journey step rather than from a route.
        Intent intent = toPlace("Conn", "Connaught Place : RAJIV CHOWK", Next.class);
        assertTrue(intent.getBooleanExtra("fromShowJourney", false));
        // `setup()` drives the activity through create, start and resume, and the address text
        // serves as the sign that its load answered; the controller is returned so tests can end
        // the lifecycle themselves.
        ActivityController<Next> place = Robolectric.buildActivity(Next.class, intent).setup();
        waitAndAssert(() -> !text(place.get(), R.id.textViewAddress).isEmpty());
        return place;
    }

    @Test
    public void placeDetailsMarkersOffersShareDirectionsAndRecentSearch() throws Exception {
        ActivityController<Next> screen = connaughtPlace();
        Next place = screen.get();
        // Connaught Place is requested as key 1004.
        assertEquals("1004", Backend.last("callNextNew.php").get("dmrc_key"));
        assertEquals("Connaught Place, New Delhi 110001", text(place, R.id.textViewAddress));
        // A one-element array lets the map callback lambda store the map, because a captured local
        // must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) place.getSupportFragmentManager().findFragmentById(R.id.myMap)).getMapAsync(m -> map[0] = m);
        // Idling runs the posted map callback, so `map[0]` is set before it is read.
        idle();
        // The station's marker is added first and the place's marker second.
        assertEquals("RAJIV CHOWK", map[0].getMarkers().get(0).getTitle());
        assertEquals("Connaught Place", map[0].getMarkers().get(1).getTitle());

        assertEquals("OFFERS AVAILABLE at RAJIV CHOWK", text(place, R.id.slideButton));
        ((SlidingDrawer) place.findViewById(R.id.SlidingDrawer)).open();
        // Opening the offers drawer hides the floating `multiple_actions` buttons.
        assertEquals(View.GONE, place.findViewById(R.id.multiple_actions).getVisibility());
        place.findViewById(R.id.shareButton).performClick();
        String shared = shadowOf(place).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Address: Connaught Place"));
        // A second share produces the same text, so sharing does not keep appending to the
        // message.
        place.findViewById(R.id.shareButton).performClick();
        assertEquals(shared, shadowOf(place).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // The directions intent carries the station and place coordinates as a maps URL.
        place.findViewById(R.id.distanceImage).performClick();
        assertEquals("https://www.google.co.in/maps/dir/28.6328 ,+77.2197/28.6315, +77.2167",
                shadowOf(place).getNextStartedActivity().getDataString());
        // Opening the place screen recorded its selection as the newest recent search.
        assertEquals("Connaught Place : RAJIV CHOWK", new DbController(place).getRecentSearchValues()[0]);

        screen.pause().stop().destroy(); // the station marker's bounce ends with the screen
        // After the screen is destroyed, no animation frame may still be scheduled.
        assertNoFrameDue();

        // closed while loading (no idle between): nothing comes back to it
        Next left = Robolectric.buildActivity(Next.class, place.getIntent()).create().start().resume().pause().stop().destroy().get();
        // As above, the wait is expected to run out, and the address must still be empty.
        waitFor(() -> !text(left, R.id.textViewAddress).isEmpty());
        assertEquals("", text(left, R.id.textViewAddress));
    }

    @Test
    public void reviewReportAbuseAndReportShutdownPostOnlyWhenValid() throws Exception {
        Next place = connaughtPlace().get();
        // Set before any dialog opens, so the posts below are made with it in effect.
        httpsOnly();
        place.findViewById(R.id.reviewImage).performClick();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) review.findViewById(R.id.name_review_text)).setText("Asha");
        ((TextView) review.findViewById(R.id.nextReview)).setText("Lovely");
        ((TextView) review.findViewById(R.id.email_review_text)).setText("asha@mail");
        // An email without a dotted domain keeps the positive button disabled; a mixed-case
        // address with a digit, a hyphen and a two-level domain enables it.
        assertFalse(review.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((TextView) review.findViewById(R.id.email_review_text)).setText("Asha@Mail-1.co.in");
        assertTrue(review.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((RatingBar) review.findViewById(R.id.ratingBarReview)).setRating(4f);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The review is posted with the place's key 1004, and a rating of 4f is sent as "4.0".
        Map<String, String> sent = posted("ReviewTable");
        assertEquals("1004", sent.get("place"));
        assertEquals("4.0", sent.get("value"));
        assertEquals(" Thank you for your review.", ShadowToast.getTextOfLatestToast());

        place.findViewById(R.id.reportAbuse).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) report.findViewById(R.id.routIncorrect)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.landmarkIncorrect)).setChecked(true);
        ((TextView) report.findViewById(R.id.reportText)).setText("Wrong exit");
        ((TextView) report.findViewById(R.id.reportEmailText)).setText("asha@mail.com");
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each checked issue's label is joined with " | " in the order of its checkbox.
        assertEquals("Route is incorrect | Landmark is incorrect", posted("ReportAbuse").get("issuesReported"));

        place.findViewById(R.id.reportShutDown).performClick();
        // Confirming the shutdown dialog is enough to post the place's key; nothing else has to be
        // filled in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1004", posted("ReportIfGetClosed").get("place"));
    }

    @Test
    public void showJouneyTestShowsTheRouteWithLineColours() throws Exception {
        // The captured intent is copied and retargeted at `ShowJouneyTest`, keeping its extras, so
        // both journey screens run on the same request.
        Intent journey = new Intent(toPlace("Red", "Red Fort : CHANDNI CHOWK", ShowJourney.class))
                .setClassName("com.talnovan.nexttometro", ShowJouneyTest.class.getName());
        ExpandableListView stops = open(ShowJouneyTest.class, journey).findViewById(R.id.lvExp);
        waitAndAssert(PlaceDetailsTest::termsShown);
        // The newest request's host is checked as well as its form fields.
        assertEquals("routeapp.example", Backend.requests().get(Backend.requests().size() - 1).host);
        // With the current location as source, `searchTable` reads "Via My Location".
        assertEquals("Via My Location", Backend.last("journeyNRouteData.php").get("searchTable"));
        assertEquals("RAJIV CHOWK - CHANDNI CHOWK", stops.getExpandableListAdapter().getGroup(0));
        assertEquals(4, stops.getExpandableListAdapter().getChildrenCount(0));
        // The fourth stop (index 3) is drawn with the yellow line icon.
        assertEquals(R.drawable.info_yellow, lineIcon(stops, 3));
        ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn).performClick();

        // Every field but `Junctions` is empty, and that field alone turns the first stop's icon
        // red.
        Backend.reply("journeyNRouteData.php", "[{\"latitude\":\"\",\"longitude\":\"\",\"routeFromMetro\":\"\","
                + "\"distance\":\"\",\"Junctions\":\"210~Red Line#211\"}]");
        stops = open(ShowJouneyTest.class, journey).findViewById(R.id.lvExp);
        waitAndAssert(PlaceDetailsTest::termsShown);
        assertEquals(R.drawable.info_red, lineIcon(stops, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn).performClick();
        // Runs the double-resume check on this screen as well.
        resumedWhileLoading(ShowJouneyTest.class, journey);
    }

    static int lineIcon(ExpandableListView list, int stop) {
        // The child view of group 0 is built directly from the adapter with no recycled view, so
        // it does not depend on the list being laid out; the drawable resource its background came
        // from identifies the line colour.
        View row = list.getExpandableListAdapter().getChildView(0, stop, false, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.line_icon_one)).getBackground()).getCreatedFromResId();
    }
}
