package com.talnovan.nexttometro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnovan.nexttometro.fragments.JourneyPlannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoYouKnowTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() throws Exception {
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        System.out.println("NEXT " + next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        System.out.println("FRAG " + f);
        RecyclerView strip = f.getView().findViewById(R.id.recycler_view_jp);
        for (int i = 0; i < 200 && strip.getAdapter() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        System.out.println("ADAPTER " + strip.getAdapter() + " " + (strip.getAdapter() == null ? -1 : strip.getAdapter().getItemCount()));
    }
}
