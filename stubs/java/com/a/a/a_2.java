// Stand-in for the analytics SDK that AnalyticsApplication and MainActivity call as com.a.a: a
// builder that starts a session with an API key, and a call at each stop. The SDK's server can't
// be reached here, so nothing is recorded or sent.
package com.a.a;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    // Called from MainActivity.onStop.
    public static void a(Context context) {
    }

    public static final class a_3 {
        // An option AnalyticsApplication turns off.
        public a_3 a(boolean enabled) {
            return this;
        }

        // Starts the SDK with an API key.
        public void a(Context context, String apiKey) {
        }
    }
}
