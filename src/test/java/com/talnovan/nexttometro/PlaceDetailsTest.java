package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.JourneyPlannerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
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

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What Show journey fetches from the backend stand-in: route summaries, journeys to a place, place details. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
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

    static boolean termsShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.iagreeBtn) != null;
    }

    static Map<String, String> posted(String form) throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && Backend.last("feedbackNReviews.php") != null
                && form.equals(Backend.last("feedbackNReviews.php").get("searchTable")));
        return Backend.last("feedbackNReviews.php");
    }

    @Test
    public void missedSearchSendsTheTypedText() throws Exception {
        MainActivity main = home();
        ((TextView) main.findViewById(R.id.destinationValue)).setText("Lotus Temple");
        main.findViewById(R.id.showJourney).performClick();
        assertEquals("", text(main, R.id.destinationValue));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Lotus Temple", posted("MissedSearch").get("searchedString"));
        assertEquals(" Thank you, we will add Lotus Temple soon.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routeSummaryFromServerThenStoredRouteAndRetryWhenServerFails() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton2).performClick();
        pick(main, R.id.sourceMetroStation, "JHA", "JHANDEWALAN");
        pick(main, R.id.destinationValue, "MAN", "MANDI HOUSE");
        Intent route = showJourney(main, RouteSummaryActivityOnline.class);
        RouteSummaryActivityOnline summary = open(RouteSummaryActivityOnline.class, route);
        waitFor(PlaceDetailsTest::termsShown);
        assertEquals("327", Backend.last("fareNRouteData.php").get("sourceMetroId"));
        assertEquals("331", Backend.last("fareNRouteData.php").get("destinationMetroId"));
        assertEquals("3.9 Km", text(summary, R.id.distance));
        assertEquals("7 Min", text(summary, R.id.timetext));
        assertEquals("Rs 15", text(summary, R.id.fare));
        assertEquals("5", text(summary, R.id.station));
        ExpandableListAdapter stops = ((ExpandableListView) summary.findViewById(R.id.lvExp)).getExpandableListAdapter();
        assertEquals("JHANDEWALAN - MANDI HOUSE", stops.getGroup(0));
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.donotCheck)).setChecked(true);
        terms.findViewById(R.id.iagreeBtn).performClick();
        assertFalse(terms.isShowing());

        // Server down: the stored route 327-331 and RETRY; no terms dialog once declined.
        Backend.stop();
        RouteSummaryActivityOnline stored = open(RouteSummaryActivityOnline.class, route);
        waitFor(() -> withText(stored.getWindow().getDecorView(), "RETRY") != null);
        assertEquals("3.9 KM", text(stored, R.id.distance));
        assertFalse(termsShown());
        Backend.start();
        withText(stored.getWindow().getDecorView(), "RETRY").performClick();
        waitFor(() -> text(stored, R.id.distance).equals("3.9 Km"));
    }

    @Test
    public void placeJourneyShowsRouteAndWalkFromServerAndShowMoreOpensThePlace() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton).performClick();
        idle();
        pick(main, R.id.destinationValue, "Red", "Red Fort : CHANDNI CHOWK");
        Intent journey = showJourney(main, ShowJourney.class);
        ShowJourney screen = open(ShowJourney.class, journey);
        waitFor(PlaceDetailsTest::termsShown);
        Map<String, String> sent = Backend.last("journeyNRouteData.php");
        assertEquals("1001", sent.get("dmrc_key"));
        assertEquals("Via My Location", sent.get("searchTable"));
        assertEquals("2.9 Km", text(screen, R.id.distance));
        assertEquals("4", text(screen, R.id.station));
        assertEquals("Walk 0.19 Km", text(screen, R.id.walktext));
        assertEquals("Walk for 1.08 Km", text(screen, R.id.distanceFromMetro));
        assertEquals("Take the Chandni Chowk main road exit and walk east to its end.", text(screen, R.id.routetext));
        ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn).performClick();

        screen.findViewById(R.id.showMorePlace).performClick();
        Intent place = shadowOf(screen).getNextStartedActivity();
        assertEquals(Next.class.getName(), place.getComponent().getClassName());
        assertEquals("Red Fort : CHANDNI CHOWK", place.getStringExtra("Selection"));
    }

    /** Home, from your location (Rajiv Chowk), to a place at that station: the place screen once loaded. */
    static Next connaughtPlace() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton).performClick();
        idle();
        pick(main, R.id.destinationValue, "Conn", "Connaught Place : RAJIV CHOWK");
        Next place = open(Next.class, showJourney(main, Next.class));
        waitFor(() -> !text(place, R.id.textViewAddress).isEmpty());
        return place;
    }

    @Test
    public void placeDetailsMarkersOffersShareDirectionsAndRecentSearch() throws Exception {
        Next place = connaughtPlace();
        assertEquals("1004", Backend.last("callNextNew.php").get("dmrc_key"));
        assertEquals("Connaught Place", text(place, R.id.textViewPlaceName));
        assertEquals("Connaught Place, New Delhi 110001", text(place, R.id.textViewAddress));
        assertEquals("NA", text(place, R.id.phone1value));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) place.getSupportFragmentManager().findFragmentById(R.id.myMap)).getMapAsync(m -> map[0] = m);
        idle();
        assertEquals("RAJIV CHOWK", map[0].getMarkers().get(0).getTitle());
        assertEquals("Connaught Place", map[0].getMarkers().get(1).getTitle());
        assertEquals(28.6315, map[0].getMarkers().get(1).getPosition().latitude, 1e-9);

        SlidingDrawer offers = place.findViewById(R.id.SlidingDrawer);
        assertEquals("OFFERS AVAILABLE at RAJIV CHOWK", text(place, R.id.slideButton));
        offers.open();
        assertEquals(View.GONE, place.findViewById(R.id.multiple_actions).getVisibility());

        place.findViewById(R.id.shareButton).performClick();
        assertTrue(shadowOf(place).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .contains("Address: Connaught Place, New Delhi 110001"));
        place.findViewById(R.id.distanceImage).performClick();
        assertEquals("https://www.google.co.in/maps/dir/28.6328 ,+77.2197/28.6315, +77.2167",
                shadowOf(place).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("Connaught Place : RAJIV CHOWK"),
                Arrays.asList(new DbController(place).getRecentSearchValues()));
    }

    @Test
    public void reviewReportAbuseAndReportShutdownPostOnlyWhenValid() throws Exception {
        Next place = connaughtPlace();
        place.findViewById(R.id.reviewImage).performClick();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) review.findViewById(R.id.name_review_text)).setText("Asha");
        ((TextView) review.findViewById(R.id.nextReview)).setText("Lovely");
        ((TextView) review.findViewById(R.id.email_review_text)).setText("asha@mail");
        assertFalse(review.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.VISIBLE, review.findViewById(R.id.warningTextReview).getVisibility());
        ((TextView) review.findViewById(R.id.email_review_text)).setText("asha@mail.com");
        ((RatingBar) review.findViewById(R.id.ratingBarReview)).setRating(4f);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Map<String, String> sent = posted("ReviewTable");
        assertEquals("1004", sent.get("place"));
        assertEquals("RAJIV CHOWK", sent.get("metroname"));
        assertEquals("4.0", sent.get("value"));
        assertEquals("MallsNOthers", sent.get("category"));
        assertEquals(" Thank you for your review.", ShadowToast.getTextOfLatestToast());

        place.findViewById(R.id.reportAbuse).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) report.findViewById(R.id.routIncorrect)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.landmarkIncorrect)).setChecked(true);
        ((TextView) report.findViewById(R.id.reportText)).setText("Wrong exit");
        assertFalse(report.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((TextView) report.findViewById(R.id.reportEmailText)).setText("asha@mail.com");
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Route is incorrect | Landmark is incorrect", posted("ReportAbuse").get("issuesReported"));

        place.findViewById(R.id.reportShutDown).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1004", posted("ReportIfGetClosed").get("place"));
        assertEquals(" Thank you, your report has been received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showJouneyTestShowsTheRouteWithLineColours() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton).performClick();
        idle();
        pick(main, R.id.destinationValue, "Red", "Red Fort : CHANDNI CHOWK");
        Intent journey = new Intent(showJourney(main, ShowJourney.class)).setClass(main, ShowJouneyTest.class);
        ShowJouneyTest screen = open(ShowJouneyTest.class, journey);
        waitFor(PlaceDetailsTest::termsShown);
        assertEquals("routeapp.example", Backend.requests().get(Backend.requests().size() - 1).host);
        assertEquals("Via My Location", Backend.last("journeyNRouteData.php").get("searchTable"));
        ExpandableListView list = screen.findViewById(R.id.lvExp);
        assertEquals("RAJIV CHOWK - CHANDNI CHOWK", list.getExpandableListAdapter().getGroup(0));
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(R.drawable.info_yellow, lineIcon(list, 3));

        Backend.reply("journeyNRouteData.php", "[{\"latitude\":\"\",\"longitude\":\"\",\"routeFromMetro\":\"\","
                + "\"distance\":\"\",\"Junctions\":\"210~Red Line#211\"}]");
        list = open(ShowJouneyTest.class, journey).findViewById(R.id.lvExp);
        waitFor(PlaceDetailsTest::termsShown);
        assertEquals(R.drawable.info_red, lineIcon(list, 0));
    }

    static int lineIcon(ExpandableListView list, int stop) {
        View row = list.getExpandableListAdapter().getChildView(0, stop, false, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.line_icon_one)).getBackground()).getCreatedFromResId();
    }
}
