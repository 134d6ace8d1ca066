// Stand-in for Google Analytics' hit builders, under the names MainActivity calls: e.a_2 builds a
// screen-view hit for h.a(Map).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class e {
    private e() {
    }

    public static class a_2 {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
