// Stand-in for Play services' LocationRequest: how often and how precisely locations are wanted.
// FusedLocationProviderApi turns it into a request to Android's LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Balanced power and accuracy (102) until set, as the real request starts.
    int priority = 102;
    long fastestInterval = 10 * 60 * 1000L;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        // The interval is dropped, so only fastestInterval reaches LocationManager.
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
