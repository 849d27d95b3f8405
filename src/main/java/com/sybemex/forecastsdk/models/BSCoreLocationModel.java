package com.sybemex.forecastsdk.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A place: its coordinate, the name it was given, the place name found for it (actual name),
 * state, country, a uuid and its time zone. Listeners hear changes on the main thread.
 */
public class BSCoreLocationModel {
    private static final String TAG = "BSCoreLocationModel";

    private LatLng coordinate;
    private String name;
    private String actualName;
    private String state;
    private String country;
    private String uuid;
    private TimeZone timeZone;
    private final List<BSCoreLocationModelListener> coreListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BSCoreLocationModel(final BSLocationModel_v1 legacyLocation) {
        this(new LatLng(legacyLocation.latitude, legacyLocation.longitude), legacyLocation.name, null, null, null);
    }

    /**
     * The coordinate may be null (not known yet); a null locationProviderName leaves the place
     * name to geocodeName.
     */
    public BSCoreLocationModel(final LatLng coordinate, String locationName, String locationProviderName, String state, String country) {
        this.coordinate = coordinate;
        this.name = locationName;
        this.actualName = locationProviderName;
        this.state = state;
        this.country = country;
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Reads what serialize writes.
     */
    public BSCoreLocationModel(final JsonObject serialized, final JsonDeserializationContext context) {
        double[] latLon = context.deserialize(serialized.get("coordinate"), double[].class);
        this.coordinate = latLon != null ? new LatLng(latLon[0], latLon[1]) : null;
        this.name = string(serialized, "name");
        this.actualName = string(serialized, "actualName");
        this.state = string(serialized, "state");
        this.country = string(serialized, "country");
        this.uuid = string(serialized, "uuid");
        String zone = string(serialized, "timezone");
        this.timeZone = zone != null ? TimeZone.getTimeZone(zone) : null;
    }

    /**
     * {"uuid", "name", "actualName", "state", "country", "timezone", "coordinate": [lat, lon]}.
     */
    public JsonObject serialize(final JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", uuid);
        json.addProperty("name", name);
        json.addProperty("actualName", actualName);
        json.addProperty("state", state);
        json.addProperty("country", country);
        json.addProperty("timezone", timeZone != null ? timeZone.getID() : null);
        if (coordinate != null) {
            json.add("coordinate", context.serialize(new double[]{coordinate.latitude, coordinate.longitude}));
        }
        return json;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public double getLatitude() {
        return coordinate != null ? coordinate.latitude : Double.NaN;
    }

    public double getLongitude() {
        return coordinate != null ? coordinate.longitude : Double.NaN;
    }

    /**
     * False while the coordinate is unknown or still (0, 0).
     */
    public boolean hasValidCoordinates() {
        return coordinate != null && !Double.isNaN(coordinate.latitude) && !Double.isNaN(coordinate.longitude)
                && !(coordinate.latitude == 0 && coordinate.longitude == 0);
    }

    public void setCoordinate(LatLng a_latLng) {
        applyCoordinate(a_latLng);
    }

    public void set(Location location) {
        if (location != null) {
            applyCoordinate(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    private void applyCoordinate(LatLng a_latLng) {
        this.coordinate = a_latLng;
        for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
            listener.locationChanged();
        }
    }

    /**
     * The given name, else the actual name.
     */
    public String getName() {
        return name != null ? name : getActualName();
    }

    /**
     * The place name found for the coordinate; until one is found, "Location " and the
     * coordinate, e.g. "Location 35.05, -85.31".
     */
    public String getActualName() {
        if (actualName != null) {
            return actualName;
        }
        return coordinate != null
                ? String.format(Locale.US, "Location %.2f, %.2f", coordinate.latitude, coordinate.longitude)
                : "Location ";
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The place's time zone; the device's until one is known.
     */
    public TimeZone getTimezone() {
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    public void addCoreLocationListener(final BSCoreLocationModelListener a_listener) {
        if (!coreListeners.contains(a_listener)) {
            coreListeners.add(a_listener);
        }
    }

    /**
     * Applies a location saved on the alerts backend: {"uuid", "name", "state", "country",
     * "timezone", "location_value": {"type": "Point", "coordinates": [lon, lat]}} (location_value
     * may also be that object as a string). Missing fields keep their values.
     */
    public void updateWithData(final JSONObject a_data) {
        uuid = a_data.optString("uuid", uuid);
        name = a_data.optString("name", name);
        state = a_data.optString("state", state);
        country = a_data.optString("country", country);
        String zone = a_data.optString("timezone", null);
        if (zone != null && (timeZone == null || !zone.equals(timeZone.getID()))) {
            timeZone = TimeZone.getTimeZone(zone);
            for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
                listener.didUpdateTimezone();
            }
        }
        try {
            JSONArray lonLat = new JSONObject(a_data.getString("location_value")).getJSONArray("coordinates");
            applyCoordinate(new LatLng(lonLat.getDouble(1), lonLat.getDouble(0)));
        } catch (final JSONException e) {
            Log.w(TAG, "no coordinate in " + a_data);
        }
    }

    /**
     * Finds the place name again.
     */
    public void forceRefreshData(final Context a_context) {
        geocodeName(true, a_context);
    }

    /**
     * Looks up the place name, state and country of the coordinate through Android's Geocoder,
     * off the main thread, then tells each listener locationNameChanged. Without a_force it does
     * nothing once a name is known. Nothing happens without a valid coordinate or a geocoder.
     */
    public void geocodeName(final boolean a_force, final Context a_context) {
        if (!hasValidCoordinates() || (!a_force && actualName != null) || !Geocoder.isPresent()) {
            return;
        }
        final double latitude = getLatitude();
        final double longitude = getLongitude();
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(a_context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (found == null || found.isEmpty()) {
                    return;
                }
                final Address address = found.get(0);
                mainHandler.post(() -> {
                    actualName = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
                    state = address.getAdminArea();
                    country = address.getCountryCode();
                    for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
                        listener.locationNameChanged();
                    }
                });
            } catch (IOException e) {
                Log.w(TAG, "geocoding failed: " + e.getMessage());
            }
        }).start();
    }
}
