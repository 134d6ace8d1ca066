package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.JourneyPlannerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talnovan.nexttometro.subfragment.Next;
import com.talnovan.nexttometro.subfragment.ShowJourney;

import backend.Backend;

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

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsTest {
    @Before
    public void startBackend() throws Exception {
        Backend.start();
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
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
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.radioButton).performClick();
        idle();
        pick(main, R.id.destinationValue, "Red", "Red Fort : CHANDNI CHOWK");
        Intent i = showJourney(main, ShowJourney.class);
        ShowJourney sj = open(ShowJourney.class, i);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn) != null);
        System.out.println("REQ " + Backend.last("journeyNRouteData.php"));
        for (int id : new int[]{R.id.placeName, R.id.distance, R.id.timetext, R.id.fare, R.id.interchange, R.id.station, R.id.walktext, R.id.distanceFromMetro, R.id.routetext})
            System.out.println("V " + text(sj, id));
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iagreeBtn).performClick();
        sj.findViewById(R.id.showMorePlace).performClick();
        Intent n = shadowOf(sj).getNextStartedActivity();
        System.out.println("NEXT " + n + " " + n.getExtras());
        Next next = open(Next.class, n);
        waitFor(() -> !text(next, R.id.textViewAddress).isEmpty());
        System.out.println("REQ " + Backend.last("callNextNew.php"));
        for (int id : new int[]{R.id.textViewMetroName, R.id.textViewPlaceName, R.id.ratingTextView, R.id.textViewDistance, R.id.textViewRoute, R.id.textViewAddress, R.id.textViewLandmark, R.id.phone1value, R.id.phone2value, R.id.emailvalue, R.id.textViewOtherInfo, R.id.slideButton})
            System.out.println("N " + text(next, id));
        System.out.println("DRAWER " + next.findViewById(R.id.SlidingDrawer).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) next.getSupportFragmentManager().findFragmentById(R.id.myMap)).getMapAsync(m -> map[0] = m);
        idle();
        for (Marker m : map[0].getMarkers()) System.out.println("M " + m.getTitle() + " " + m.getPosition());
        System.out.println("RECENT " + java.util.Arrays.toString(new DbController(next).getRecentSearchValues()));
        next.findViewById(R.id.shareButton).performClick();
        System.out.println("SHARE " + shadowOf(next).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        next.findViewById(R.id.distanceImage).performClick();
        System.out.println("DIR " + shadowOf(next).getNextStartedActivity().getData());
        next.findViewById(R.id.reviewImage).performClick();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) review.findViewById(R.id.name_review_text)).setText("Asha");
        ((TextView) review.findViewById(R.id.nextReview)).setText("Lovely");
        ((TextView) review.findViewById(R.id.email_review_text)).setText("asha@mail");
        System.out.println("SUBMIT enabled bad email " + review.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled() + " warn " + review.findViewById(R.id.warningTextReview).getVisibility());
        ((TextView) review.findViewById(R.id.email_review_text)).setText("asha@mail.com");
        System.out.println("SUBMIT enabled " + review.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Backend.last("feedbackNReviews.php") != null && ShadowToast.getTextOfLatestToast() != null);
        System.out.println("POST " + Backend.last("feedbackNReviews.php") + " TOAST " + ShadowToast.getTextOfLatestToast());
        next.findViewById(R.id.reportAbuse).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.CheckBox) report.findViewById(R.id.routIncorrect)).setChecked(true);
        ((android.widget.CheckBox) report.findViewById(R.id.landmarkIncorrect)).setChecked(true);
        ((TextView) report.findViewById(R.id.reportText)).setText("Wrong exit");
        ((TextView) report.findViewById(R.id.reportEmailText)).setText("asha@mail.com");
        System.out.println("REPORT enabled " + report.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Backend.last("feedbackNReviews.php").get("searchTable").equals("ReportAbuse") && ShadowToast.shownToastCount() > 1);
        System.out.println("POST " + Backend.last("feedbackNReviews.php") + " TOAST " + ShadowToast.getTextOfLatestToast());
        next.findViewById(R.id.reportShutDown).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Backend.last("feedbackNReviews.php").get("searchTable").equals("ReportIfGetClosed") && ShadowToast.shownToastCount() > 2);
        System.out.println("POST " + Backend.last("feedbackNReviews.php") + " TOAST " + ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Ignore @Test
    public void explore2() throws Exception {
        MainActivity main = home();
        ((TextView) main.findViewById(R.id.destinationValue)).setText("Lotus Temple");
        main.findViewById(R.id.showJourney).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("MISSED dialog " + d.isShowing() + " field '" + text(main, R.id.destinationValue) + "'");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Backend.last("feedbackNReviews.php") != null && ShadowToast.getTextOfLatestToast() != null);
        System.out.println("POST " + Backend.last("feedbackNReviews.php") + " TOAST " + ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.radioButton2).performClick();
        pick(main, R.id.sourceMetroStation, "JHA", "JHANDEWALAN");
        pick(main, R.id.destinationValue, "MAN", "MANDI HOUSE");
        Intent r = showJourney(main, com.talnovan.nexttometro.route.RouteSummaryActivityOnline.class);
        com.talnovan.nexttometro.route.RouteSummaryActivityOnline rs = open(com.talnovan.nexttometro.route.RouteSummaryActivityOnline.class, r);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        System.out.println("REQ " + Backend.last("fareNRouteData.php"));
        for (int id : new int[]{R.id.fromMetro, R.id.toMetro, R.id.distance, R.id.timetext, R.id.fare, R.id.interchange, R.id.station})
            System.out.println("R " + text(rs, id));
        android.widget.ExpandableListAdapter stops = ((android.widget.ExpandableListView) rs.findViewById(R.id.lvExp)).getExpandableListAdapter();
        System.out.println("STOPS " + stops.getGroup(0) + " " + stops.getChildrenCount(0));
        Dialog terms = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) terms.findViewById(R.id.donotCheck)).setChecked(true);
        terms.findViewById(R.id.iagreeBtn).performClick();
        System.out.println("PREF " + rs.getSharedPreferences("MyPref", 0).getBoolean("donotshowagainroutefareinfo", false) + " showing " + terms.isShowing());
    }
}
