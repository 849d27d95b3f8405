package com.sybemex.forecastsdk.ui.forecast;

/**
 * Hears the location pager settle on another location (its index in the ordered list).
 */
public interface CurrentLocationAction {
    void currentLocationChanged(int locationIdx);
}
