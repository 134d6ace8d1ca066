// Stand-in for Play services' LocationSettingsStates. The app fetches it and reads nothing from it,
// so it holds nothing.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
