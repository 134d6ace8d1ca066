package com.talnovan.nexttometro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6320); fix.setLongitude(77.2180); fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) { idle(); next = shadowOf(splash).getNextStartedActivity(); Thread.sleep(50); }
        System.out.println("NEXT " + next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        System.out.println("FRAG " + f);
        android.view.View v = f.getView();
        v.findViewById(R.id.radioButton).performClick();
        idle();
        System.out.println("SRC " + ((TextView) v.findViewById(R.id.sourceText)).getText());
        AutoCompleteTextView dest = v.findViewById(R.id.destinationValue);
        dest.setText("MANDI");
        idle();
        System.out.println("ADAPTER " + dest.getAdapter().getCount() + " " + dest.isPopupShowing());
        for (int i = 0; i < dest.getAdapter().getCount(); i++) System.out.println(" - " + dest.getAdapter().getItem(i));
        dest.setText((CharSequence) dest.getAdapter().getItem(0), false);
        dest.performCompletion();
        idle();
        v.findViewById(R.id.showJourney).performClick();
        idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(main).getNextStartedActivity();
        System.out.println("STARTED " + started + " " + (started == null ? "" : started.getExtras()));
    }
}
