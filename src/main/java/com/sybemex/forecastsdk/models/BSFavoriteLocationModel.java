package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * A location the user saved (BSFavLocManager keeps them).
 */
public class BSFavoriteLocationModel extends BSLocationModel {

    /**
     * A favourite saved by the first version of the SDK.
     */
    public BSFavoriteLocationModel(final BSLocationModel_v1 legacyLocation) {
        super(legacyLocation);
    }

    public BSFavoriteLocationModel(final LatLng coordinate, String locationName, String locationProviderName, String state, String country) {
        super(coordinate, locationName, locationProviderName, state, country);
    }

    public BSFavoriteLocationModel(final JsonObject serialized, final JsonDeserializationContext context) {
        super(serialized, context);
    }

    /**
     * A location saved on the alerts backend (see updateWithData).
     */
    public BSFavoriteLocationModel(final JSONObject serverData) {
        super(null, null, null, null, null);
        updateWithData(serverData);
    }
}
