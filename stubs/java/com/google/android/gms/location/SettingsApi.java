// Stand-in for Play services' SettingsApi, answered from Android's LocationManager: the settings
// are satisfied when the providers every request needs are on (GPS for high accuracy, else GPS or
// network); otherwise resolution is required, through Android's location settings screen.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    private static final int SUCCESS = 0;
    private static final int RESOLUTION_REQUIRED = 6;

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean satisfied = true;
        for (LocationRequest locationRequest : request.requests) {
            if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? !gps : !(gps || network)) {
                satisfied = false;
            }
        }
        // Only SUCCESS or RESOLUTION_REQUIRED can come out here, while the real check can also
        // answer SETTINGS_CHANGE_UNAVAILABLE when the user cannot fix the settings.
        Status status = new Status(satisfied ? SUCCESS : RESOLUTION_REQUIRED);
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates()));
    }
}
