// Stand-in for Google Analytics' analytics instance, as AnalyticsApplication calls it: hands out
// trackers. Analytics can't be reached here, so nothing is recorded or sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    // The object getLogger() returns: the analytics log, whose level setLogLevel sets; nothing is
    // logged.
    public static final class Logger {
        Logger() {
        }

        public void setLogLevel(int level) {
        }
    }

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Logger getLogger() {
        return logger;
    }

    // A tracker for a tracking id.
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    // A tracker configured by an XML resource.
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
