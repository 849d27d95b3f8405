/*
 * Abstract base shared by saved favourites and the device's location. It adds nothing of its own
 * and passes each of its three construction routes (a first-version saved record, an explicit
 * coordinate with names, or a Gson JSON object with its context) straight to
 * BSWeatherLocationModel.
 */
package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

/**
 * A location the forecast screens show: a saved favourite or the device's current location.
 */
public abstract class BSLocationModel extends BSWeatherLocationModel {

    public BSLocationModel(final BSLocationModel_v1 legacyLocation) {
        super(legacyLocation);
    }

    public BSLocationModel(final LatLng coordinate, String locationName, String locationProviderName, String state, String country) {
        super(coordinate, locationName, locationProviderName, state, country);
    }

    public BSLocationModel(final JsonObject serialized, final JsonDeserializationContext context) {
        super(serialized, context);
    }
}
