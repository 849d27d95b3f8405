package com.sybemex.forecastsdk.models;

/**
 * Hears a BSWeatherLocationModel's weather refresh, on the main thread: each product's will-notice
 * when its request starts, its did-notice when it is back. Override what you need.
 */
public abstract class BSWeatherLocationModelListener {
    protected void willUpdateDailyForecast() {}

    protected void willUpdateHourlyForecast() {}

    protected void willUpdateSunEvents() {}

    protected void willUpdateCurrentConditions() {}

    protected void willUpdateTodayForecast() {}

    protected void willUpdateMoonPhases() {}

    protected void willUpdateAlerts() {}

    protected void didUpdateDailyForecast() {}

    protected void didUpdateHourlyForecast() {}

    protected void didUpdateSunEvents() {}

    protected void didUpdateCurrentConditions() {}

    protected void didUpdateTodayForecast() {}

    protected void didUpdateMoonPhases() {}

    protected void didUpdateAlerts(BSWeatherLocationModel model) {}
}
