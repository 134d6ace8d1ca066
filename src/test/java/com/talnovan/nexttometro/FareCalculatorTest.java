package com.talnovan.nexttometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovan.nexttometro.farecalculator.FareCalculatorDetailActivity;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FareCalculatorTest {

    @Before
    public void prepareDatabase() throws Exception {
        DbController splash = new DbController(RuntimeEnvironment.getApplication());
        splash.deleteDatabaseFile();
        splash.createDataBase();
        splash.openDataBase();
    }

    @Test
    public void detailScreenShowsRoute() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FareCalculatorDetailActivity.class)
                .putExtra("fromstation", "RAJIV CHOWK").putExtra("tostation", "IGI AIRPORT");
        Activity a = Robolectric.buildActivity(FareCalculatorDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DIST " + text(a, R.id.distance) + " T " + text(a, R.id.timeText) + " F " + text(a, R.id.fare)
                + " I " + text(a, R.id.interchange) + " S " + text(a, R.id.station) + " toast " + ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.routeList);
        System.out.println("count " + list.getAdapter().getCount() + " children " + list.getChildCount());
        list.getAdapter().getView(2, null, list).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getStringExtra("Name"));
        Activity info = Robolectric.buildActivity(MetroInfoNext.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("line " + text(info, R.id.textMetroInfoLine) + " phone " + text(info, R.id.textMetroPhoneNo));
    }

    @Test
    public void online() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fareCalculatorLL).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next);
        com.talnovan.nexttometro.farecalculator.FareCalculatorActivity fc = Robolectric.buildActivity(com.talnovan.nexttometro.farecalculator.FareCalculatorActivity.class, next).setup().get();
        android.widget.AutoCompleteTextView from = fc.findViewById(R.id.slide_from_station);
        from.requestFocus();
        from.setText("chandni");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("popup " + from.isPopupShowing() + " count " + from.getAdapter().getCount());
        from.showDropDown();
        System.out.println("popup2 " + from.isPopupShowing());
        from.setListSelection(0);
        from.performCompletion();
        System.out.println("text " + from.getText());
        android.widget.AutoCompleteTextView to = fc.findViewById(R.id.slide_to_station);
        to.setText("ramak");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("popup " + to.isPopupShowing() + " count " + to.getAdapter().getCount());
        to.showDropDown();
        to.setListSelection(0);
        to.performCompletion();
        System.out.println("text " + to.getText());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        fc.findViewById(R.id.fab).performClick();
        Intent sum = shadowOf(fc).getNextStartedActivity();
        System.out.println("sum " + sum + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("right " + from.getRight() + " width " + from.getWidth());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
