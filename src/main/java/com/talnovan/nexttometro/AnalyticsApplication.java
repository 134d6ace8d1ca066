/*
 * Application subclass that builds Google Analytics trackers on first request and caches them in a
 * map keyed by Tracker, so later calls with the same id return the same object. onCreate runs a
 * builder setup once when the process starts.
 */
package com.talnovan.nexttometro;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.HashMap;

public class AnalyticsApplication extends Application {

    public static int activeCount = 0;

    /**
     * Identifies the tracker to use.
     */
    public enum Tracker {
        APP_TRACKER,
        GLOBAL_TRACKER , ECOMMERCE_TRACKER
    }

    /**
     * getTracker reads and fills this cache under the instance lock, creating at most one tracker
     * per key.
     */
    HashMap<Tracker, com.google.android.gms.analytics.Tracker> trackers = new HashMap<Tracker, com.google.android.gms.analytics.Tracker>();

    /**
     * Only APP_TRACKER is built from the id string. GLOBAL_TRACKER and ECOMMERCE_TRACKER both come
     * from the global_tracker XML config, but each is cached under its own key, so they are
     * separate objects.
     */
    synchronized com.google.android.gms.analytics.Tracker getTracker(Tracker trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            com.google.android.gms.analytics.Tracker t;
            if (trackerId == Tracker.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXXX-X");
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            t.c(true);
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate(){
        super.onCreate();

        com.a.a.a_2.a_3 builder = new com.a.a.a_2.a_3();
        builder.a(false).a(this,"YOUR_API_KEY");
    }

}
