// Stand-in for Play services maps' BitmapDescriptor: the image a marker is drawn with, here a
// drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor(int resourceId) {
    }
}
