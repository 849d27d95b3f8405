/*
 * Keeps the latest weather products for one coordinate, along with the elapsed-time stamp of each
 * product's last successful fetch. Each public refresh method hands the shared refresh routine
 * three things: its product type, the API client's matching fetch method and a lambda that writes
 * the result into its field. refresh either answers at once from fresh data or sends the request,
 * and the request's callback stores the result, stamps it and reports back. A new coordinate
 * clears only the stamps, so the getters keep returning the old place's products until each is
 * fetched again.
 */
package com.sybemex.forecastsdk.models;

import android.os.SystemClock;

import com.bradanor.velocityweather.Core.API;
import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel.BSWeatherType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The weather of one coordinate, fetched product by product through the weather-map SDK's API
 * client. A product fetched less than MAX_AGE_MS ago is reused unless the refresh is forced; a new
 * coordinate makes every product due again. A failed fetch keeps what was held.
 */
public class BSWeatherModel {
    /**
     * Ten minutes in milliseconds. It is compared with differences of SystemClock.elapsedRealtime,
     * which keeps counting through wall-clock changes.
     */
    private static final long MAX_AGE_MS = 10 * 60 * 1000;

    /**
     * Called on the main thread once a refresh is done; error is null unless the fetch failed.
     */
    public interface RefreshHandler {
        void onRefreshed(Error error);
    }

    /**
     * Adapts an API client fetch method reference, which takes latitude, longitude and a callback.
     */
    private interface Request<T> {
        void send(double latitude, double longitude, APICallback<T> callback);
    }

    /**
     * Writes a fetched result into the field of its product.
     */
    private interface Store<T> {
        void keep(T data);
    }

    /**
     * NaN until a coordinate is set. NaN never compares equal, so the first setCoordinate always
     * counts as a change.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    /**
     * Holds one entry per product fetched at the current coordinate; a missing entry makes that
     * product due on the next refresh.
     */
    private final Map<BSWeatherType, Long> fetchedAt = new EnumMap<>(BSWeatherType.class);
    private List<DailyForecast> dailyForecasts;
    private List<HourlyForecast> hourlyForecasts;
    private DailyForecast todayForecast;
    private Condition condition;
    private SunEvents sunEvents;
    private MoonPhase moonPhase;
    private List<Alert> alerts;

    public BSWeatherModel(LatLng coordinate) {
        if (coordinate != null) {
            setCoordinate(coordinate.latitude, coordinate.longitude);
        }
    }

    public void setCoordinate(double latitude, double longitude) {
        if (latitude != this.latitude || longitude != this.longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            fetchedAt.clear();
        }
    }

    /**
     * The weather-map SDK's daily product is found by the coordinate alone; country and state
     * are not sent.
     */
    public void refreshDailyForecast(String country, String state, boolean force, RefreshHandler done) {
        refresh(BSWeatherType.DAILY_FORECAST, force, done, API.getInstance()::getDailyForecasts, data -> dailyForecasts = data);
    }

    public void refreshHourlyForecast(boolean force, RefreshHandler done) {
        refresh(BSWeatherType.HOURLY_FORECAST, force, done, API.getInstance()::getHourlyForecasts, data -> hourlyForecasts = data);
    }

    public void refreshSunPositions(boolean force, RefreshHandler done) {
        refresh(BSWeatherType.SUN_EVENTS, force, done, API.getInstance()::getSunEvents, data -> sunEvents = data);
    }

    public void refreshCurrentWeather(boolean force, RefreshHandler done) {
        refresh(BSWeatherType.CURRENT_CONDITIONS, force, done, API.getInstance()::getCurrentCondition, data -> condition = data);
    }

    public void refreshTodaysForecast(boolean force, RefreshHandler done) {
        refresh(BSWeatherType.TODAYS_FORECAST, force, done, API.getInstance()::getTodaysForecast, data -> todayForecast = data);
    }

    public void refreshMoonPhase(boolean force, RefreshHandler done) {
        refresh(BSWeatherType.MOON_PHASE, force, done, API.getInstance()::getMoonPhase, data -> moonPhase = data);
    }

    public void refreshAlerts(boolean force, RefreshHandler done) {
        refresh(BSWeatherType.ALERTS, force, done, API.getInstance()::getAlerts, data -> alerts = data);
    }

    /**
     * Fresh data answers at once, on the caller's thread.
     */
    private <T> void refresh(final BSWeatherType type, boolean force, final RefreshHandler done, Request<T> request, final Store<T> store) {
        Long at = fetchedAt.get(type);
        // Example: a product stamped at 1,000,000 ms and asked for at 1,500,000 ms is 500,000 ms
        // old, under 600,000, so it is reused; asked for at 1,700,000 ms, it is fetched again.
        if (!force && at != null && SystemClock.elapsedRealtime() - at < MAX_AGE_MS) {
            done.onRefreshed(null);
            return;
        }
        request.send(latitude, longitude, new APICallback<T>() {
            @Override
            public void onResponse(T response) {
                store.keep(response);
                // Stamped only on success; onError leaves the previous data and stamp as they
                // were.
                fetchedAt.put(type, SystemClock.elapsedRealtime());
                done.onRefreshed(null);
            }

            @Override
            public void onError(Error e) {
                done.onRefreshed(e);
            }
        });
    }

    /**
     * Each getter returns what the last successful fetch of its product stored, or null before
     * one.
     */
    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    public DailyForecast getTodayForecast() {
        return todayForecast;
    }

    public Condition getCondition() {
        return condition;
    }

    public SunEvents getSunEvents() {
        return sunEvents;
    }

    public MoonPhase getMoonPhase() {
        return moonPhase;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }
}
