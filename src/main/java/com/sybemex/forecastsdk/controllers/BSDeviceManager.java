/*
 * A singleton tracks one current-location model whose life follows the location permission: load
 * creates it and starts GPSManager while permission is held, or stops GPS and drops it once
 * permission is gone. locationUpdated feeds each fix into the model and asks for its name and its
 * weather. When the name changes, the geocode listener raises a version and tells every listener.
 * Listeners are called from a copy of the list, so they may add or remove themselves during a
 * call.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.location.Location;

import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's current location: enabled while location permission is granted, moved by
 * GPSManager's fixes, named through the geocoder. Listeners hear each change.
 */
public class BSDeviceManager {
    private static BSDeviceManager instance;
    private final List<BSDeviceManagerListener> listeners = new ArrayList<>();
    private BSDeviceLocationModel currentLocation;
    /**
     * Starts at 0 and rises by one with each name change, so listeners can tell a newer geocode
     * from one they have already seen.
     */
    private double currentLocationVersion = 0;

    private final BSCoreLocationModelListener geocodeListener = new BSCoreLocationModelListener() {
        @Override
        public void locationNameChanged() {
            currentLocationVersion++;
            for (BSDeviceManagerListener listener : new ArrayList<>(listeners)) {
                listener.currentLocationGeocoded(currentLocation, currentLocationVersion);
            }
        }
    };

    public static synchronized BSDeviceManager getInstance() {
        if (instance == null) {
            instance = new BSDeviceManager();
        }
        return instance;
    }

    /**
     * Enables the current location when location permission is granted, else disables it.
     */
    public void load() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (GPSManager.getInstance().hasPermission(context)) {
            // The model is made only once; later loads with permission keep it and just call start
            // again.
            if (currentLocation == null) {
                currentLocation = new BSDeviceLocationModel();
                currentLocation.addCoreLocationListener(geocodeListener);
                for (BSDeviceManagerListener listener : new ArrayList<>(listeners)) {
                    listener.currentLocationEnabled(currentLocation);
                }
            }
            GPSManager.getInstance().start(context);
        } else if (currentLocation != null) {
            GPSManager.getInstance().stop();
            // Kept in a local so listeners still get the disabled model after the field is already
            // null.
            BSDeviceLocationModel disabled = currentLocation;
            currentLocation = null;
            for (BSDeviceManagerListener listener : new ArrayList<>(listeners)) {
                listener.currentLocationDisabled(disabled);
            }
        }
    }

    /**
     * Null while disabled.
     */
    public BSDeviceLocationModel getCurrentLocation() {
        return currentLocation;
    }

    /**
     * A new fix: moves the current location, finds its name and refreshes its weather.
     */
    void locationUpdated(Location location) {
        // Fixes that arrive while the location is disabled are dropped.
        if (currentLocation != null) {
            currentLocation.set(location);
            currentLocation.geocodeName(true, ApplicationContextManager.getInstance().getAppContext());
            currentLocation.refreshWeatherData();
        }
    }

    public void addDeviceChangeListener(BSDeviceManagerListener listener) {
        // Adding the same listener twice has no effect, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDeviceChangeListener(BSDeviceManagerListener listener) {
        listeners.remove(listener);
    }
}
