/*
 * Stand-in for the Mapbox GL renderer's Projection (its native library can't load here): the
 * fixed plain projection written at the top of MapboxMap.java.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    Projection() {
    }

    public PointF toScreenLocation(LatLng latLng) {
        return new PointF((float) ((latLng.getLongitude() + 180) * MapboxMap.PIXELS_PER_DEGREE),
                (float) ((90 - latLng.getLatitude()) * MapboxMap.PIXELS_PER_DEGREE));
    }

    public LatLng fromScreenLocation(PointF point) {
        return new LatLng(90 - point.y / MapboxMap.PIXELS_PER_DEGREE, point.x / MapboxMap.PIXELS_PER_DEGREE - 180);
    }
}
