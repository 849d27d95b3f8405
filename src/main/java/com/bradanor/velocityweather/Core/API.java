/*
 * Fetches weather products as JSON: each public getter builds a relative path, either from a
 * coordinate through at or as a fixed file, and passes it with the target type to get. get joins
 * the path to baseUrl, then downloads and parses it on a new thread, then posts one of onResponse
 * or onError to the main thread. init must come before the first request, and DataValue reads the
 * metric flag when values are shown.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * The weather data server's client. Each product is one GET of a JSON file under the base URL;
 * products for a coordinate name it in the path with two decimals, e.g.
 * "forecast/daily/35.05,-85.31.json". Requests run on a background thread and answer through
 * APICallback on the main thread.
 */
public class API {
    /**
     * Shared through getInstance, which is synchronized so that concurrent first calls still make
     * one instance.
     */
    private static API instance;

    /**
     * One Gson serves all request threads; coordinates come through the LatLng adapter, and
     * colours come through ColorAdapter on the model fields.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(LatLng.class, (JsonDeserializer<LatLng>) (json, type, context) -> {
                // [latitude, longitude]
                JsonArray pair = json.getAsJsonArray();
                // A pair shorter than two elements throws inside fromJson, and get reports that as
                // an Error.
                return new LatLng(pair.get(0).getAsDouble(), pair.get(1).getAsDouble());
            })
            .create();
    /**
     * Null until init; a request made before then builds a URL with no valid base and ends in
     * onError.
     */
    private String baseUrl;
    /**
     * False by default, so DataValue shows imperial units until setMetric(true).
     */
    private boolean metric;

    public static synchronized API getInstance() {
        if (instance == null) {
            instance = new API();
        }
        return instance;
    }

    /**
     * Takes the base URL from the string resource wm_weather_api_base_url.
     */
    public void init(Context context) {
        init(context, null);
    }

    /**
     * A non-null baseUrl (ending in "/") overrides the string resource.
     */
    public void init(Context context, String baseUrl) {
        this.baseUrl = baseUrl != null ? baseUrl : context.getString(R.string.wm_weather_api_base_url);
    }

    /**
     * The unit system DataValue converts to: metric, or imperial (the default).
     */
    public void setMetric(boolean metric) {
        // Values are converted when read, so the switch shows on the next read without a new
        // request.
        this.metric = metric;
    }

    public boolean isMetric() {
        return metric;
    }

    /**
     * The anonymous TypeToken subclass keeps the List element type that erasure would drop, so
     * Gson builds DailyForecast objects.
     */
    public void getDailyForecasts(double latitude, double longitude, APICallback<List<DailyForecast>> callback) {
        get(at("forecast/daily", latitude, longitude), new TypeToken<List<DailyForecast>>() {}.getType(), callback);
    }

    public void getHourlyForecasts(double latitude, double longitude, APICallback<List<HourlyForecast>> callback) {
        get(at("forecast/hourly", latitude, longitude), new TypeToken<List<HourlyForecast>>() {}.getType(), callback);
    }

    public void getTodaysForecast(double latitude, double longitude, APICallback<DailyForecast> callback) {
        get(at("forecast/today", latitude, longitude), DailyForecast.class, callback);
    }

    public void getCurrentCondition(double latitude, double longitude, APICallback<Condition> callback) {
        get(at("observation/current", latitude, longitude), Condition.class, callback);
    }

    public void getSunEvents(double latitude, double longitude, APICallback<SunEvents> callback) {
        get(at("astronomy/sun", latitude, longitude), SunEvents.class, callback);
    }

    public void getMoonPhase(double latitude, double longitude, APICallback<MoonPhase> callback) {
        get(at("astronomy/moon", latitude, longitude), MoonPhase.class, callback);
    }

    public void getAlerts(double latitude, double longitude, APICallback<List<Alert>> callback) {
        get(at("nws/alerts", latitude, longitude), new TypeToken<List<Alert>>() {}.getType(), callback);
    }

    public void getAlertPolygons(APICallback<AlertPolygonArray> callback) {
        get("nws/alert_polygons.json", AlertPolygonArray.class, callback);
    }

    public void getSpaghettiPlots(APICallback<List<SpaghettiPlot>> callback) {
        get("tropical/spaghetti_plots.json", new TypeToken<List<SpaghettiPlot>>() {}.getType(), callback);
    }

    public void getTropicalCyclones(APICallback<TropicalCycloneArray> callback) {
        get("tropical/cyclones.json", TropicalCycloneArray.class, callback);
    }

    private static String at(String product, double latitude, double longitude) {
        // Locale.US keeps a '.' decimal mark, which the ',' separator needs; e.g. 35.0512 and
        // -85.3097 become "35.05,-85.31".
        return String.format(Locale.US, "%s/%.2f,%.2f.json", product, latitude, longitude);
    }

    private <T> void get(String path, Type type, APICallback<T> callback) {
        final String url = baseUrl + path;
        // Each request gets its own new thread and cannot be cancelled, so answers to separate
        // requests may arrive in any order.
        new Thread(() -> {
            T result = null;
            Error error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Any status other than 200, e.g. 204 or 404, fails the request before the
                    // body is read.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // try-with-resources closes the stream even when parsing throws.
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        result = gson.fromJson(reader, type);
                    }
                } finally {
                    // finally releases the connection after success, a bad status or a parse
                    // failure.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Network, status and JSON errors are caught alike; the message leads with the
                // URL, e.g. "<base>nws/alert_polygons.json: HTTP 503".
                error = new Error(url + ": " + e.getMessage(), e);
            }
            // The values are copied into final locals because the lambda cannot capture the
            // reassigned result and error.
            final T response = result;
            final Error failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onResponse(response);
                }
            });
        }).start();
    }

    /**
     * Reads a colour written as "#RRGGBB" or "#AARRGGBB".
     */
    public static class ColorAdapter implements JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Returns an ARGB int, with alpha 0xFF for "#RRGGBB"; a string parseColor cannot read
            // throws, which fails the whole request in get.
            return Color.parseColor(json.getAsString());
        }
    }
}
