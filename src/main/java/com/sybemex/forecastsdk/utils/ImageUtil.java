package com.sybemex.forecastsdk.utils;

import com.sybemex.forecastsdk.R;

/**
 * Weather condition icons.
 */
public class ImageUtil {
    /**
     * The icon for a weather code, in its day or night form. Until the condition icons arrive,
     * every code shows the day or night placeholder.
     */
    public static int getSybeMexIcon(String weatherCodeValue, boolean night) {
        return night ? R.drawable.ic_condition_night : R.drawable.ic_condition_day;
    }
}
