package com.sybemex.forecastsdk.models;

/**
 * Hears changes of a BSCoreLocationModel, on the main thread. Override what you need.
 */
public abstract class BSCoreLocationModelListener {
    /** The place name was found (geocodeName). */
    public void locationNameChanged() {}

    public void didUpdateTimezone() {}

    /** The coordinate changed. */
    public void locationChanged() {}
}
