/*
 * Wraps a location model around a weather model bound to the same coordinate, so that weather data
 * moves along with the location. Coordinate changes from setCoordinate, set and updateWithData are
 * passed on to the weather model. Refreshes start one request per requested weather type. Each
 * request posts a will-update notification to listeners on the main thread before it starts and a
 * did-update notification when its callback arrives. A per-call counter fires the optional
 * completion handler once as many callbacks have arrived as types were requested.
 */
package com.sybemex.forecastsdk.models;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location model that owns a weather model and a listener list; weather getters return null only
 * when the weather model is null.
 */
public class BSWeatherLocationModel extends BSCoreLocationModel
{
    /**
     * Each constant selects one refresh request and its pair of listener notifications in
     * refreshWeatherData.
     */
    public enum BSWeatherType {
        DAILY_FORECAST,
        HOURLY_FORECAST,
        SUN_EVENTS,
        CURRENT_CONDITIONS,
        TODAYS_FORECAST,
        MOON_PHASE,
        ALERTS
    }
    /**
     * Notifications copy this list before dispatch, so listeners may add or remove themselves from
     * inside a callback.
     */
    private List<BSWeatherLocationModelListener> weatherListeners = new ArrayList<>();
    /**
     * Set true when a refresh with valid coordinates starts, and set false when the last callback
     * of a batch arrives.
     */
    private boolean refreshingWeather = false;
    /**
     * Created in each constructor from getCoordinate() after the superclass has stored the
     * coordinate.
     */
    private final BSWeatherModel weather;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever
     * thread triggers the notification.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // --- Constructors
    public BSWeatherLocationModel(final BSLocationModel_v1 legacyLocation) {
        super(legacyLocation);
        // Built after super so the weather model starts from the coordinate taken from the legacy
        // location.
        this.weather = new BSWeatherModel(getCoordinate());
    }

    public BSWeatherLocationModel(final LatLng coordinate, String locationName, String locationProviderName, String state, String country) {
        super(coordinate, locationName, locationProviderName, state, country);
        this.weather = new BSWeatherModel(getCoordinate());
    }

    public BSWeatherLocationModel(final JsonObject serialized, final JsonDeserializationContext context) {
        super(serialized, context);
        // The coordinate comes from the deserialized superclass state.
        weather = new BSWeatherModel(getCoordinate());
    }

    public BSWeatherLocationModel(final double latitude, final double longitude) {
        // Name, provider name and state are left null.
        this(latitude, longitude, null, null, null);
    }

    public BSWeatherLocationModel(final double latitude, final double longitude, final String locationName, final String locationProviderName, final String state) {
        // Country is always null on this path.
        this(new LatLng(latitude, longitude), locationName, locationProviderName, state, null);
    }

    @Override
    public void setCoordinate(LatLng a_latLng)
    {
        // The superclass stores the coordinate first, so getters stay consistent with what the
        // weather model receives.
        super.setCoordinate(a_latLng);
        // If a superclass constructor calls this override, weather is still unassigned then; the
        // check tolerates that, and a null coordinate leaves the weather model unchanged.
        if (this.weather != null && a_latLng != null) {
            this.weather.setCoordinate(a_latLng.latitude, a_latLng.longitude);
        }
    }

    @Override
    public void set(Location location)
    {
        // The location is stored by the superclass first; a null location is passed up but not
        // forwarded to the weather model.
        super.set(location);
        if (this.weather != null && location != null) {
            this.weather.setCoordinate(location.getLatitude(), location.getLongitude());
        }
    }

    public List<DailyForecast> getDailyForecasts()
    {
        // Returns whatever the weather model currently holds; no request is made here.
        if (this.weather != null) {
            return this.weather.getDailyForecasts();
        }
        return null;
    }

    public List<HourlyForecast> getHourlyForecasts()
    {
        if (this.weather != null) {
            return this.weather.getHourlyForecasts();
        }
        return null;
    }

    public List<Alert> getAlerts()
    {
        if (this.weather != null) {
            return this.weather.getAlerts();
        }
        return null;
    }

    public SunEvents getSunEvents()
    {
        if (this.weather != null) {
            return this.weather.getSunEvents();
        }
        return null;
    }

    public Condition getCondition()
    {
        if (this.weather != null) {
            return this.weather.getCondition();
        }
        return null;
    }

    /**
     * Today's forecast is kept separately from the daily list and is refreshed by its own
     * TODAYS_FORECAST request.
     */
    public DailyForecast getTodayForecast()
    {
        if (this.weather != null) {
            return this.weather.getTodayForecast();
        }
        return null;
    }

    public MoonPhase getMoonPhase()
    {
        if (this.weather != null) {
            return this.weather.getMoonPhase();
        }
        return null;
    }

    public void refreshWeatherData() {
        // Refreshes all seven types without forcing and with no completion handler.
        this.refreshWeatherData(false, null);
    }

    public void refreshWeatherData(final Boolean a_forceUpdate) {
        this.refreshWeatherData(a_forceUpdate, null);
    }

    public void refreshWeatherData(final Boolean a_forceUpdate, final CompletionHandler completionHandler) {
        // The order of this list sets the order in which requests start and will-notifications are
        // posted; all seven enum constants are included.
        List<BSWeatherType> weatherList = new ArrayList<>();
        weatherList.add(BSWeatherType.DAILY_FORECAST);
        weatherList.add(BSWeatherType.HOURLY_FORECAST);
        weatherList.add(BSWeatherType.SUN_EVENTS);
        weatherList.add(BSWeatherType.CURRENT_CONDITIONS);
        weatherList.add(BSWeatherType.TODAYS_FORECAST);
        weatherList.add(BSWeatherType.MOON_PHASE);
        weatherList.add(BSWeatherType.ALERTS);

        this.refreshWeatherData(weatherList, a_forceUpdate, completionHandler);
    }

    public void refreshWeatherData(final List<BSWeatherType> types, final Boolean a_forceUpdate) {
        this.refreshWeatherData(types, a_forceUpdate, null);
    }

    // 'batch' the server requests so that we know when this method has actually completed
    public void refreshWeatherData(final List<BSWeatherType> types, final Boolean a_forceUpdate, final CompletionHandler completionHandler) {
        // Logs under a fixed tag before the coordinate check, so the message appears even when no
        // request is made.
        Log.d("TAG", "refreshing weather data");
        // Without valid coordinates no request is made and refreshingWeather is left as it was.
        if (this.hasValidCoordinates())
        {
            Logger.iLog("BSCombo!", "refreshing weather data lat: " + this.getLatitude() + " lon: " + this.getLongitude(), ApplicationContextManager.getInstance().getAppContext());
            this.refreshingWeather = true;
            // Each call counts its own batch, so the callbacks of an earlier refresh that is still
            // pending don't count toward this one.
            final int totalToComplete = types.size();
            // A one-element array is used because the lambdas can only capture effectively final
            // variables, and the element can still be incremented. With types {DAILY_FORECAST,
            // ALERTS}, totalToComplete is 2, so the completion runs on the second callback in
            // whichever order they arrive. A type listed twice is counted twice. With an empty
            // list no callback runs, so the completion handler is not called and refreshingWeather
            // stays true.
            final int[] numComplete = {0};
            for (BSWeatherType type : types) {
                switch (type) {
                    case DAILY_FORECAST:
                        // Posted before the request starts; because did-notifications go through
                        // the same main-thread queue, a listener sees will before did for each
                        // type.
                        notifyWillUpdateDailyForecast();
                        // Only the daily forecast request also takes the location's country and
                        // state.
                        this.weather.refreshDailyForecast(this.getCountry(), this.getState(), a_forceUpdate, e -> {
                            // The did-notification is posted whatever the callback's argument
                            // holds; it is not inspected.
                            BSWeatherLocationModel.this.notifyDidUpdateDailyForecast();
                            numComplete[0]++;
                            // Only the callback that brings the count to the total clears the flag
                            // and calls onSuccess, so the handler runs once per batch.
                            if (numComplete[0] >= totalToComplete) {
                                BSWeatherLocationModel.this.refreshingWeather = false;
                                if (completionHandler != null) completionHandler.onSuccess();
                            }
                        });
                        break;

                    case HOURLY_FORECAST:
                        notifyWillUpdateHourlyForecast();
                        this.weather.refreshHourlyForecast(a_forceUpdate, e -> {
                            BSWeatherLocationModel.this.notifyDidUpdateHourlyForecast();
                            numComplete[0]++;
                            if (numComplete[0] >= totalToComplete) {
                                BSWeatherLocationModel.this.refreshingWeather = false;
                                if (completionHandler != null) completionHandler.onSuccess();
                            }
                        });
                        break;

                    case SUN_EVENTS:
                        notifyWillUpdateSunEvents();
                        this.weather.refreshSunPositions(a_forceUpdate, e -> {
                            BSWeatherLocationModel.this.notifyDidUpdateSunEvents();
                            numComplete[0]++;
                            if (numComplete[0] >= totalToComplete) {
                                BSWeatherLocationModel.this.refreshingWeather = false;
                                if (completionHandler != null) completionHandler.onSuccess();
                            }
                        });
                        break;

                    case CURRENT_CONDITIONS:
                        notifyWillUpdateCurrentConditions();
                        // Current conditions are requested with the force flag only.
                        this.weather.refreshCurrentWeather(a_forceUpdate, e -> {
                            // Listeners hear of the update only when the weather model now holds a
                            // condition, but the callback still counts toward the batch, so
                            // completion is not held back.
                            if (weather.getCondition() != null) {
                                BSWeatherLocationModel.this.notifyDidUpdateCurrentConditions();
                            }
                            numComplete[0]++;
                            if (numComplete[0] >= totalToComplete) {
                                BSWeatherLocationModel.this.refreshingWeather = false;
                                if (completionHandler != null) completionHandler.onSuccess();
                            }
                        });
                        break;

                    case TODAYS_FORECAST:
                        notifyWillUpdateTodaysForecast();
                        this.weather.refreshTodaysForecast(a_forceUpdate, e -> {
                            BSWeatherLocationModel.this.notifyDidUpdateTodaysForecast();
                            numComplete[0]++;
                            if (numComplete[0] >= totalToComplete) {
                                BSWeatherLocationModel.this.refreshingWeather = false;
                                if (completionHandler != null) completionHandler.onSuccess();
                            }
                        });
                        break;

                    case MOON_PHASE:
                        notifyWillUpdateMoonPhase();
                        // Each request passes a_forceUpdate straight through to the weather model.
                        this.weather.refreshMoonPhase(a_forceUpdate, e -> {
                            BSWeatherLocationModel.this.notifyDidUpdateMoonPhase();
                            numComplete[0]++;
                            if (numComplete[0] >= totalToComplete) {
                                BSWeatherLocationModel.this.refreshingWeather = false;
                                if (completionHandler != null) completionHandler.onSuccess();
                            }
                        });
                        break;

                    case ALERTS:
                        notifyWillUpdateAlerts();
                        // Alerts are the last type in the default list, so their request starts
                        // last.
                        this.weather.refreshAlerts(a_forceUpdate, e -> {
                            // Unlike the other notifications, alerts pass this model to the
                            // listeners.
                            BSWeatherLocationModel.this.notifyDidUpdateAlerts(BSWeatherLocationModel.this);
                            numComplete[0]++;
                            if (numComplete[0] >= totalToComplete) {
                                BSWeatherLocationModel.this.refreshingWeather = false;
                                if (completionHandler != null) completionHandler.onSuccess();
                            }
                        });
                        break;
                }
            }
        } else if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }

    public void forceRefreshData() {
        // Does nothing when the application context is not available.
        final Context appContext = ApplicationContextManager.getInstance().getAppContext();
        if (appContext != null) {
            this.forceRefreshData(appContext);
        }
    }

    @Override
    public void forceRefreshData(final Context a_context) {
        // The superclass refresh runs first, then all weather types are fetched with forcing on
        // and no completion handler.
        super.forceRefreshData(a_context);
        this.refreshWeatherData(true);
    }

    // --- Model Delegates
    @Override
    public void updateWithData(final JSONObject a_data) {
        // The superclass stores the location data first; the weather model is then synced to the
        // coordinate the superclass now holds.
        super.updateWithData(a_data);

        // get the bits out of this model that refer to the weather data
        String value_data = null;
        try {
            // location_value is read as a string that holds JSON; if the key is missing, the
            // exception is printed and the weather model keeps its coordinate.
            value_data = a_data.getString("location_value");
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        if (value_data != null) {
            JSONObject value = null;
            try {
                // A string that is not valid JSON is printed and skipped in the same way.
                value = new JSONObject(value_data);
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            if (value != null) {
                JSONArray coordinates = null;
                try {
                    // The array only gates the sync; its values are never read.
                    coordinates = value.getJSONArray("coordinates");
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                if (coordinates != null) {
                    // Uses this model's latitude and longitude as set by super.updateWithData, not
                    // the entries of the coordinates array.
                    this.weather.setCoordinate(this.getLatitude(), this.getLongitude());
                }
            }
        }
    }

    // --- BSWeatherLocationModelListener
    public void addWeatherListener(final BSWeatherLocationModelListener a_listener) {
        // The list may be null here, so it is recreated on demand.
        if (this.weatherListeners == null) {
            this.weatherListeners = new ArrayList<>();
        }
        // The contains check uses equals, so adding a listener a second time has no effect and
        // each listener is notified once per event.
        if (!this.weatherListeners.contains(a_listener)) {
            this.weatherListeners.add(a_listener);
        }
    }

    public void removeWeatherListener(final BSWeatherLocationModelListener a_listener) {
        // Removing a listener that was never added, or removing from a null list, does nothing.
        if (this.weatherListeners != null) {
            this.weatherListeners.remove(a_listener);
        }
    }

    private void notifyWillUpdateDailyForecast() {
        // The snapshot is taken when the posted runnable runs, not when notify is called, so a
        // listener added in between is included.
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.willUpdateDailyForecast();
            }
        });
    }

    private void notifyWillUpdateHourlyForecast() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.willUpdateHourlyForecast();
            }
        });
    }

    private void notifyWillUpdateSunEvents() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.willUpdateSunEvents();
            }
        });
    }

    private void notifyWillUpdateCurrentConditions() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.willUpdateCurrentConditions();
            }
        });
    }

    private void notifyWillUpdateTodaysForecast() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.willUpdateTodayForecast();
            }
        });
    }

    private void notifyWillUpdateMoonPhase() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.willUpdateMoonPhases();
            }
        });
    }

    private void notifyWillUpdateAlerts() {
        // A notification is posted per call, so a refresh of several types queues several separate
        // main-thread tasks.
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.willUpdateAlerts();
            }
        });
    }

    /**
     * Posted from the request callback; the main-thread queue keeps it behind the matching
     * will-notification.
     */
    private void notifyDidUpdateDailyForecast() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.didUpdateDailyForecast();
            }
        });
    }

    private void notifyDidUpdateHourlyForecast() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.didUpdateHourlyForecast();
            }
        });
    }

    private void notifyDidUpdateSunEvents() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.didUpdateSunEvents();
            }
        });
    }

    private void notifyDidUpdateCurrentConditions() {
        // Reached only when the weather model holds a condition at callback time.
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.didUpdateCurrentConditions();
            }
        });
    }

    private void notifyDidUpdateTodaysForecast() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.didUpdateTodayForecast();
            }
        });
    }

    private void notifyDidUpdateMoonPhase() {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.didUpdateMoonPhases();
            }
        });
    }

    /**
     * a_model is captured by the posted runnable, so every listener receives the same model
     * instance when the task runs.
     */
    private void notifyDidUpdateAlerts(final BSWeatherLocationModel a_model) {
        handler.post(() -> {
            final List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
            for (final BSWeatherLocationModelListener listener : listeners) {
                listener.didUpdateAlerts(a_model);
            }
        });
    }
}
