/*
 * Stand-in for the Mapbox GL renderer's Property constants (its native library can't load here).
 */
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
    public static final String LINE_JOIN_ROUND = "round";
    public static final String LINE_CAP_ROUND = "round";
    public static final String ICON_ANCHOR_CENTER = "center";
    public static final String ICON_ANCHOR_BOTTOM = "bottom";
}
