// Stand-in for Google Analytics' tracker, as AnalyticsApplication and MainActivity call it.
// Analytics can't be reached here: a tracker records and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    Tracker() {
    }

    // An option the app turns on for every tracker.
    public void c(boolean enabled) {
    }

    // Sets the screen name later hits are reported under.
    public void setScreenName(String screenName) {
    }

    // Sends a hit built by HitBuilders.ScreenViewBuilder.
    public void send(Map<String, String> hit) {
    }
}
