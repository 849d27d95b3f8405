/*
 * Wraps Android's LocationManager. start picks the best enabled provider and registers this object
 * for updates on the main looper. It also replays the last known fix, so each position, old or
 * new, reaches BSDeviceManager.locationUpdated. stop unregisters this object, using the
 * LocationManager that start saved. A permission answer makes BSDeviceManager load again.
 */
package com.sybemex.forecastsdk.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The device's position from Android's LocationManager, handed to BSDeviceManager.
 */
public class GPSManager implements LocationListener {
    /**
     * Minimum interval between updates: 60 × 1000 = 60,000 ms, one minute.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    /**
     * Minimum movement in metres before an update is sent.
     */
    private static final float MIN_DISTANCE_M = 500;
    private static GPSManager instance;
    private LocationManager locationManager;

    public static synchronized GPSManager getInstance() {
        if (instance == null) {
            instance = new GPSManager();
        }
        return instance;
    }

    boolean hasPermission(Context context) {
        // Either fine or coarse permission is enough.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Listens to the best enabled provider, starting from its last known fix.
     */
    @SuppressLint("MissingPermission")
    void start(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria sets no requirements, and true limits the choice to enabled providers.
        // The result is null when none is enabled.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            // No provider means no listening; stop is then harmless.
            return;
        }
        // Passing the main looper makes onLocationChanged run on the main thread, whatever thread
        // called start.
        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            // Hands over the cached fix at once, which may be old, so BSDeviceManager gets a
            // position without waiting for the first update.
            onLocationChanged(last);
        }
    }

    void stop() {
        // Null until start has run, so stop before start does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Forwarded by the screen that asked for location permission: an answer about it enables or
     * disables the current location.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are ignored: any answer that names a location
        // permission, granted or denied, triggers one load. The return keeps a reload from running
        // twice when both permissions are listed.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                BSDeviceManager.getInstance().load();
                return;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        BSDeviceManager.getInstance().locationUpdated(location);
    }
}
