// Stand-in for Google Analytics' tracker, under the names AnalyticsApplication and MainActivity
// call. Analytics can't be reached here: a tracker records and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class h {
    h() {
    }

    // An option the app turns on for every tracker.
    public void c(boolean enabled) {
    }

    // Sets the screen name later hits are reported under.
    public void a(String screenName) {
    }

    // Sends a hit built by e.a_2.
    public void a(Map<String, String> hit) {
    }
}
