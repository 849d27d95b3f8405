package com.sybemex.forecastsdk.controllers;

/**
 * Hears StartupManager's steps, each once it is done, on the main thread.
 */
public interface StartupManagerDelegate {
    void initComplete();

    void loadComplete();

    void checkInternetComplete();

    void weatherFetchComplete();

    /** The device token is there. */
    void fmComplete();

    void registerComplete();

    void enableAlertsComplete();

    void fetchSubscriptionsComplete();

    void mergeLocationsComplete();

    /** Start-up stopped for want of a network; call beginStartup again to go on. */
    void noInternetFound();

    void startupComplete();
}
