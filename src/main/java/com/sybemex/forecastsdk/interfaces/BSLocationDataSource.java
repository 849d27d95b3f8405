package com.sybemex.forecastsdk.interfaces;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * The locations the forecast screens show.
 */
public interface BSLocationDataSource {
    /**
     * A new list each call; with includeCurrentLocation the device's current location (when
     * enabled) comes first.
     */
    List<BSLocationModel> getOrderedLocationList(boolean includeCurrentLocation);
}
