package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * The location the user selected last (e.g. for the radar map), kept by uuid across starts.
 */
public class BSActiveLocationManager {
    private static final String KEY = "selectedLocation";
    private static BSActiveLocationManager instance;
    private String selectedUuid;

    public static synchronized BSActiveLocationManager getInstance() {
        if (instance == null) {
            instance = new BSActiveLocationManager();
        }
        return instance;
    }

    public void load() {
        selectedUuid = ApplicationContextManager.getInstance().getPreferences().getString(KEY, null);
    }

    public void setSelectedLocation(String uuid) {
        selectedUuid = uuid;
        ApplicationContextManager.getInstance().getPreferences().edit().putString(KEY, uuid).apply();
    }

    /**
     * Null when none is selected or the selected one is gone.
     */
    public BSLocationModel getSelectedLocation() {
        for (BSLocationModel location : new BSLocationManager().getOrderedLocationList(true)) {
            if (location.getUuid().equals(selectedUuid)) {
                return location;
            }
        }
        return null;
    }
}
