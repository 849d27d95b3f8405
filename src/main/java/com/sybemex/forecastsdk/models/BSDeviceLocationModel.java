package com.sybemex.forecastsdk.models;

/**
 * The device's current location (BSDeviceManager keeps it). Its coordinate is unknown until the
 * first fix; its name is the place name found for the fix.
 */
public class BSDeviceLocationModel extends BSFavoriteLocationModel {

    public BSDeviceLocationModel() {
        super(null, null, null, null, null);
    }
}
