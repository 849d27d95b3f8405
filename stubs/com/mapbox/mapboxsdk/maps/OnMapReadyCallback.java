/*
 * Stand-in for the Mapbox GL renderer's OnMapReadyCallback (its native library can't load here).
 */
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull MapboxMap mapboxMap);
}
