package com.sybemex.forecastsdk.interfaces;

/**
 * Implemented by the host to open its radar map.
 */
public interface BSLocationDelegate {
    void radarViewMapButtonPressed();
}
