// Stand-in for Google Analytics' analytics instance, under the names AnalyticsApplication calls:
// hands out trackers (h). Analytics can't be reached here, so nothing is recorded or sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class d {
    // The object d.f() returns: the analytics log, whose level a(int) sets; nothing is logged.
    public static final class Logger {
        Logger() {
        }

        public void a(int level) {
        }
    }

    private final Logger logger = new Logger();

    private d() {
    }

    public static d a(Context context) {
        return new d();
    }

    public Logger f() {
        return logger;
    }

    // A tracker for a tracking id.
    public h a(String trackingId) {
        return new h();
    }

    // A tracker configured by an XML resource.
    public h a(int configResId) {
        return new h();
    }
}
