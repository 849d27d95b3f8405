package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * Hears BSFavLocManager's favourites. Override what you need.
 */
public abstract class BSFavLocManagerListener {
    protected void locationAdded(BSLocationModel location) {}

    protected void locationDeleted(String uuid) {}

    /** The favourites were loaded again. */
    protected void locationChanged() {}

    /** A location's alert was tapped (BSFavLocManager.alertTappedForLocation). */
    public void alertTappedForLocation(BSLocationModel location) {}
}
