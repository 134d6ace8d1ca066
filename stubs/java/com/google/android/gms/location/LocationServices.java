// Stand-in for Play services' LocationServices: the fused location and settings APIs, answered
// from Android's own LocationManager (a run sets locations through Robolectric's
// ShadowLocationManager).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
