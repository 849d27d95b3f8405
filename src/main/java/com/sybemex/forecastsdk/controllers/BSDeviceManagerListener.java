package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

/**
 * Hears BSDeviceManager's current location. Override what you need.
 */
public abstract class BSDeviceManagerListener {
    protected void currentLocationEnabled(BSDeviceLocationModel currentLocation) {}

    protected void currentLocationDisabled(BSDeviceLocationModel currentLocation) {}

    /**
     * The current location's place name was found; the version grows with every one.
     */
    protected void currentLocationGeocoded(BSFavoriteLocationModel newCurrentLocationModel, double newCurrentLocationModelVersion) {}
}
