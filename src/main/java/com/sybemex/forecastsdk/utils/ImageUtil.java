package com.sybemex.forecastsdk.utils;

import com.sybemex.forecastsdk.R;

/**
 * Weather condition icons.
 */
public class ImageUtil {
    /**
     * The icon for a weather code (weatherCodeValue): clear, partly_cloudy, cloudy, rain,
     * thunderstorm, snow or fog; clear and partly cloudy have a night form. Other codes (and
     * null) show "na".
     */
    public static int getSybeMexIcon(String weatherCodeValue, boolean night) {
        if (weatherCodeValue == null) {
            return R.drawable.na;
        }
        switch (weatherCodeValue) {
            case "clear":
                return night ? R.drawable.ic_condition_clear_night : R.drawable.ic_condition_clear_day;
            case "partly_cloudy":
                return night ? R.drawable.ic_condition_partly_cloudy_night : R.drawable.ic_condition_partly_cloudy_day;
            case "cloudy":
                return R.drawable.ic_condition_cloudy;
            case "rain":
                return R.drawable.ic_condition_rain;
            case "thunderstorm":
                return R.drawable.ic_condition_thunderstorm;
            case "snow":
                return R.drawable.ic_condition_snow;
            case "fog":
                return R.drawable.ic_condition_fog;
            default:
                return R.drawable.na;
        }
    }
}
