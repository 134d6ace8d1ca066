// Stand-in for Play services maps' GoogleMap. No map renderer can be had here: the map keeps its
// markers, camera and settings, and a tap on the plain view that SupportMapFragment
// shows reaches the marker-click or map-click listener, located by the Web Mercator projection
// around the camera target.
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    // A marker's icon: a box this many dp wide and high, standing on the marker's position.
    private static final float MARKER_DP = 40f;

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(View view) {
        this.view = view;
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    tap(event.getX(), event.getY());
                }
                // Every touch is consumed, so drags and pinches move nothing here, unlike the real
                // map, which pans and zooms.
                return true;
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    // The markers on the map, in the order they were added (the stand-in's own, for checks).
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void clear() {
        markers.clear();
    }

    public void setMapType(int type) {
    }

    /**
     * This is ignored here: no location dot or button appears and no permission is checked, while
     * the real map throws SecurityException when location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private void tap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        double worldSize = 256 * density * Math.pow(2, cameraPosition.zoom);
        double[] center = toWorld(cameraPosition.target, worldSize);
        double worldX = center[0] + x - view.getWidth() / 2.0;
        double worldY = center[1] + y - view.getHeight() / 2.0;
        double half = MARKER_DP * density / 2;
        // The marker added last lies on top.
        for (int index = markers.size() - 1; index >= 0; index--) {
            Marker marker = markers.get(index);
            double[] point = toWorld(marker.getPosition(), worldSize);
            if (Math.abs(worldX - point[0]) <= half && worldY <= point[1] && worldY >= point[1] - 2 * half) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    // What the map does with a click no listener consumes.
                    marker.showInfoWindow();
                    cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
                }
                return;
            }
        }
        // A tap away from every marker leaves any shown info window open here, while the real map
        // closes it.
        if (onMapClickListener != null) {
            double longitude = worldX / worldSize * 360 - 180;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
            onMapClickListener.onMapClick(new LatLng(latitude, longitude));
        }
    }

    private static double[] toWorld(LatLng latLng, double worldSize) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{
                (latLng.longitude + 180) / 360 * worldSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }
}
