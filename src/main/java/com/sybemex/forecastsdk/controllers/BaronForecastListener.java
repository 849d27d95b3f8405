package com.sybemex.forecastsdk.controllers;

/**
 * Hears a change of the forecast SDK's settings (units).
 */
@FunctionalInterface
public interface BaronForecastListener {
    void settingsChanged();
}
