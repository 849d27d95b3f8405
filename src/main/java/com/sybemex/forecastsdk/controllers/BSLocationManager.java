/*
 * Builds a new list on each call, taken from the shared BSDeviceManager and BSFavLocManager as
 * they stand at that moment.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites in their saved order, after the device's current location when asked.
 */
public class BSLocationManager implements BSLocationDataSource {
    @Override
    public List<BSLocationModel> getOrderedLocationList(boolean includeCurrentLocation) {
        List<BSLocationModel> list = new ArrayList<>();
        // The current location is skipped while BSDeviceManager returns null for it; the
        // favourites, a copy, follow in insertion order.
        if (includeCurrentLocation && BSDeviceManager.getInstance().getCurrentLocation() != null) {
            list.add(BSDeviceManager.getInstance().getCurrentLocation());
        }
        list.addAll(BSFavLocManager.getInstance().getFavorites());
        return list;
    }
}
