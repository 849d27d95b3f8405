/*
 * Client for the alerts backend, which also keeps this device's alert registration. The token,
 * subscription id and active flag are restored by load and saved to preferences whenever they
 * change. init must set the base URL before any request. The usual order is generateDeviceToken,
 * then register, then activate, because register sends the token and activate sends the
 * subscription id that register stored. Each request runs on its own thread through
 * HttpURLConnection. Only HTTP 200 with a JSON body counts as success, and the outcome is posted
 * to the main thread, so the state updates made in callbacks happen there.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * The alerts backend's client and the device's alert registration: a device token, the
 * subscription id the backend gives for it, and whether alerts are activated. Each request is a
 * JSON exchange under the base URL, answered on the main thread.
 */
public class ServerApi {
    /**
     * The three preference keys that hold the registration state.
     */
    private static final String KEY_TOKEN = "deviceToken";
    private static final String KEY_SUBSCRIPTION = "subscriptionId";
    private static final String KEY_ACTIVE = "alertsActive";
    private static ServerApi instance;

    /**
     * Used by generateDeviceToken and request to deliver their answers on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Paths are appended to it directly with no separator, so it has to end with the separator
     * itself.
     */
    private String baseUrl;
    private boolean usingVelocity;
    private boolean usingAlerts;
    private String deviceToken;
    private String subscriptionId;
    private boolean alertsActive;

    public static synchronized ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * Reads the settings; a non-null baseUrl overrides forecast_alerts_base_url.
     */
    void init(Context context, String baseUrl) {
        // A null argument falls back to the string resource.
        this.baseUrl = baseUrl != null ? baseUrl : context.getString(R.string.forecast_alerts_base_url);
        usingVelocity = context.getResources().getBoolean(R.bool.forecast_using_velocity);
        usingAlerts = context.getResources().getBoolean(R.bool.forecast_using_alerts);
    }

    /**
     * Reads the saved registration.
     */
    public void load() {
        SharedPreferences preferences = ApplicationContextManager.getInstance().getPreferences();
        // Absent values leave the token and subscription id null and the active flag false.
        deviceToken = preferences.getString(KEY_TOKEN, null);
        subscriptionId = preferences.getString(KEY_SUBSCRIPTION, null);
        alertsActive = preferences.getBoolean(KEY_ACTIVE, false);
    }

    /** Start-up fetches weather through the weather-map SDK. */
    public boolean usingVelocity() {
        return usingVelocity;
    }

    /** Start-up registers for push alerts. */
    public boolean usingAlerts() {
        return usingAlerts;
    }

    /**
     * No push service issues tokens here: the app makes one token once and keeps it. Like a push
     * service's token task, it answers later, on the main thread.
     */
    public void generateDeviceToken(final CompletionHandler handler) {
        // Made once, then reused and kept across launches through preferences.
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString();
            ApplicationContextManager.getInstance().getPreferences().edit().putString(KEY_TOKEN, deviceToken).apply();
        }
        // Posted rather than called directly, so the caller always hears back later on the main
        // thread, as with the network calls.
        mainHandler.post(handler::onSuccess);
    }

    public boolean hasSubscriptionId() {
        return subscriptionId != null;
    }

    public boolean isAlertsActive() {
        return alertsActive;
    }

    /**
     * POST register {"deviceToken"} -> {"subscriptionId"}, which is kept.
     */
    public void register(final CompletionHandler handler) {
        // Sends whatever token is held, so generateDeviceToken or load should run first.
        JSONObject body = new JSONObject(Collections.singletonMap("deviceToken", deviceToken));
        request("POST", "register", body, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing "subscriptionId" gives null, and putString with null removes the key,
                // so hasSubscriptionId turns false.
                subscriptionId = response.optString("subscriptionId", null);
                ApplicationContextManager.getInstance().getPreferences().edit().putString(KEY_SUBSCRIPTION, subscriptionId).apply();
                handler.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {
                handler.onFailure(e);
            }
        });
    }

    /**
     * POST activate {"subscriptionId"} -> {"subscriptionId", "active"}; "active" is kept.
     */
    public void activate(final PostCompletionHandler handler) {
        JSONObject body = new JSONObject(Collections.singletonMap("subscriptionId", subscriptionId));
        request("POST", "activate", body, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing "active" reads as false.
                alertsActive = response.optBoolean("active");
                ApplicationContextManager.getInstance().getPreferences().edit().putBoolean(KEY_ACTIVE, alertsActive).apply();
                handler.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e) {
                handler.onFailure(e);
            }
        });
    }

    /** GET subscriptions -> {"subscriptions": [...]}. */
    void getSubscriptions(PostCompletionHandler handler) {
        request("GET", "subscriptions?subscriptionId=" + encode(subscriptionId), null, handler);
    }

    /** GET locations -> {"locations": [...]}, the locations saved for this subscription. */
    void getSavedLocations(PostCompletionHandler handler) {
        request("GET", "locations?subscriptionId=" + encode(subscriptionId), null, handler);
    }

    /**
     * URL-encodes a value for use as a query parameter.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            // UTF-8 is a charset every Java platform supports, so this exception is wrapped as
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    private void request(final String method, final String path, final JSONObject body, final PostCompletionHandler handler) {
        // Built from the current base URL and the path, for example "register" or
        // "subscriptions?subscriptionId=…".
        final String url = baseUrl + path;
        new Thread(() -> {
            JSONObject result = null;
            Exception error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod(method);
                    // GET requests pass a null body, so no output stream is opened and no content
                    // type is set.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // Any other status, including other 2xx codes, is a failure whose message
                    // holds the URL and the code.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(url + ": HTTP " + connection.getResponseCode());
                    }
                    StringBuilder text = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        // Joins the lines with '\n' before the text is parsed.
                        for (String line; (line = reader.readLine()) != null; ) {
                            text.append(line).append('\n');
                        }
                    }
                    // A body that isn't a JSON object throws JSONException, which is reported as a
                    // failure.
                    result = new JSONObject(text.toString());
                } finally {
                    // Runs on success and on error, so the connection is always released.
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                error = e;
            }
            // Copied into final locals so the posted lambda can read them.
            final JSONObject response = result;
            final Exception failure = error;
            mainHandler.post(() -> {
                // One of the two callbacks runs, once, on the main thread.
                if (failure != null) {
                    handler.onFailure(failure);
                } else {
                    handler.onSuccess(response);
                }
            });
        }).start();
    }
}
