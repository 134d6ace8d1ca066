// Stand-in for Google Analytics' hit builders, as MainActivity calls them: ScreenViewBuilder builds
// a screen-view hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            // The hit is keyed "type" here, while the real builder uses Analytics' own
            // hit-parameter keys.
            hit.put("type", "screenview");
            return hit;
        }
    }
}
