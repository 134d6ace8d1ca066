// Stand-in for Play services maps' Marker: a marker on a GoogleMap stand-in, with its position,
// title and whether its info window is shown. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    // Made by GoogleMap.addMarker, which passes the list of markers on its map.
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.markers = markers;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The anchor is ignored, so taps are always matched to a box standing on the position, as
     * GoogleMap.tap assumes.
     */
    public void setAnchor(float anchorU, float anchorV) {
    }

    // A map shows one info window at a time.
    public void showInfoWindow() {
        for (Marker marker : markers) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        markers.remove(this);
    }
}
