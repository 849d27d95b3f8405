package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast SDK's settings: units (imperial until changed), the radar and alerts flags, and
 * what the host app hands in (ad units, its own alerts screen).
 */
public class BaronForecast {
    /**
     * The banner ad units of the forecast tabs, set by the host app.
     */
    public static ArrayList<BSAdInfo> forecastAdKeys;
    /**
     * The host app's own alerts screen; when set, the menu's inbox opens it instead of the SDK's.
     */
    public static AlertsViewHandler alertsViewHandler;

    public interface AlertsViewHandler {
        void showAlertsView();
    }

    private static BaronForecast instance;
    private final List<BaronForecastListener> updateListeners = new ArrayList<>();
    private Units temperatureUnits = Units.Fahrenheit;
    private Units windUnits = Units.MilePerHour;
    private Units distanceUnits = Units.Mile;
    private Units pressureUnits = Units.InchOfMercury;
    private boolean hideRadarMapSection;
    private boolean userTappedForecastFromOverview;

    public static synchronized BaronForecast getInstance() {
        if (instance == null) {
            instance = new BaronForecast();
        }
        return instance;
    }

    public void init(Context context) {
        init(context, null);
    }

    /**
     * The SDK's init call, before StartupManager runs: reads the settings (forecast_* resources);
     * a non-null alertsBaseUrl (ending in "/") overrides forecast_alerts_base_url.
     */
    public void init(Context context, String alertsBaseUrl) {
        hideRadarMapSection = context.getResources().getBoolean(R.bool.forecast_hide_radar_map_section);
        ServerApi.getInstance().init(context, alertsBaseUrl);
    }

    public boolean getHideRadarMapSection() {
        return hideRadarMapSection;
    }

    /**
     * True once push alerts are on in the settings and activated on the alerts backend.
     */
    public boolean isBaronAlertsActive() {
        return ServerApi.getInstance().usingAlerts() && ServerApi.getInstance().isAlertsActive();
    }

    public void setUserTappedForecastFromOverview(boolean tapped) {
        userTappedForecastFromOverview = tapped;
    }

    public Units getTemperatureUnits() {
        return temperatureUnits;
    }

    public Units getWindUnits() {
        return windUnits;
    }

    public Units getDistanceUnits() {
        return distanceUnits;
    }

    public Units getPressureUnits() {
        return pressureUnits;
    }

    public void setTemperatureUnits(Units units) {
        temperatureUnits = units;
        notifyUpdate();
    }

    public void setWindUnits(Units units) {
        windUnits = units;
        notifyUpdate();
    }

    public void setDistanceUnits(Units units) {
        distanceUnits = units;
        notifyUpdate();
    }

    public void setPressureUnits(Units units) {
        pressureUnits = units;
        notifyUpdate();
    }

    /**
     * The distance unit's label for a value: "mile" for exactly 1 mile, else "miles", or the
     * unit's own label ("km").
     */
    public String getDistanceLabel(double distance) {
        if (distanceUnits == Units.Mile) {
            return distance == 1 ? "mile" : "miles";
        }
        return distanceUnits.label;
    }

    /**
     * The pressure unit's label ("inHg", "mb"), the same for every value.
     */
    public String getPressureLabel(double pressure) {
        return pressureUnits.label;
    }

    public void addUpdateListener(BaronForecastListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(BaronForecastListener listener) {
        updateListeners.remove(listener);
    }

    private void notifyUpdate() {
        for (BaronForecastListener listener : new ArrayList<>(updateListeners)) {
            listener.settingsChanged();
        }
    }
}
