/*
 * Stand-in for the Mapbox GL renderer's ColorUtils (its native library can't load here).
 */
package com.mapbox.mapboxsdk.utils;

import android.graphics.Color;

import java.util.Locale;

public class ColorUtils {
    /**
     * E.g. 0xC82D71AD gives "rgba(45, 113, 173, 0.784)".
     */
    public static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color),
                Color.blue(color), Color.alpha(color) / 255f);
    }
}
