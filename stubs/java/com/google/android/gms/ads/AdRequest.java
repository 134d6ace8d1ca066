// Stand-in for Play services ads' AdRequest. No ad server can be reached here; the request carries
// nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
