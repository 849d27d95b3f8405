/*
 * Keeps the favourite locations in memory and mirrors them to preferences as one JSON array,
 * written by a Gson whose adapter reads both current records and first-version ones. add, delete
 * and mergeLocationsFromServer each change the held list, rewrite the whole array, then tell
 * listeners. Every notification loops over a copy of the listener list, so a listener may add or
 * remove listeners while it is being called. load replaces the held list from preferences.
 * fetchWeatherForLocations starts one refresh per favourite and counts the answers down. Server
 * answers from ServerApi arrive on the main thread, so merged favourites change there.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite locations, saved in the SDK's preferences as gson JSON, and the one the
 * forecast screen shows. Listeners hear adds, deletes and reloads.
 */
public class BSFavLocManager {
    /**
     * The single preferences key that holds the whole list as one JSON array string.
     */
    private static final String KEY = "favoriteLocations";
    /**
     * The generic list type is captured in a TypeToken because erasure would otherwise hide the
     * element type from Gson, and fromJson and toJson need it to build and write
     * BSFavoriteLocationModel elements.
     */
    private static final Type LIST_TYPE = new TypeToken<List<BSFavoriteLocationModel>>() {}.getType();
    private static BSFavLocManager instance;

    /**
     * Records without a uuid are the first version's (BSLocationModel_v1).
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(BSFavoriteLocationModel.class, (JsonSerializer<BSFavoriteLocationModel>) (location, type, context) -> location.serialize(context))
            .registerTypeAdapter(BSFavoriteLocationModel.class, (JsonDeserializer<BSFavoriteLocationModel>) (json, type, context) -> {
                // A record holding "uuid" goes to the model's JsonObject constructor. Any other
                // record is mapped by Gson onto BSLocationModel_v1, and the model then wraps that
                // object.
                JsonObject record = json.getAsJsonObject();
                return record.has("uuid") ? new BSFavoriteLocationModel(record, context)
                        : new BSFavoriteLocationModel((BSLocationModel_v1) context.deserialize(record, BSLocationModel_v1.class));
            })
            .create();
    /**
     * Order is insertion order, and BSLocationManager shows favourites in this order.
     */
    private final List<BSFavoriteLocationModel> favorites = new ArrayList<>();
    private final List<BSFavLocManagerListener> listeners = new ArrayList<>();
    /**
     * Held only in memory and never saved; delete clears it when the very same object is removed.
     */
    private BSLocationModel visibleLocation;

    /**
     * Created lazily on first use; synchronized so that two threads can't each create an instance.
     */
    public static synchronized BSFavLocManager getInstance() {
        if (instance == null) {
            instance = new BSFavLocManager();
        }
        return instance;
    }

    /**
     * Reads the saved favourites (replacing those held) and tells listeners locationChanged.
     */
    public void load(CompletionHandler handler) {
        try {
            // A missing key falls back to "[]", so a first run loads an empty list. The held list
            // is cleared only after parsing succeeds, so a parse failure keeps the old favourites
            // and tells no listener.
            List<BSFavoriteLocationModel> saved = gson.fromJson(ApplicationContextManager.getInstance().getPreferences().getString(KEY, "[]"), LIST_TYPE);
            favorites.clear();
            favorites.addAll(saved);
        } catch (JsonParseException e) {
            handler.onFailure(e);
            return;
        }
        for (BSFavLocManagerListener listener : new ArrayList<>(listeners)) {
            listener.locationChanged();
        }
        handler.onSuccess();
    }

    /**
     * Rewrites the whole list on each change; apply updates the preferences in memory at once and
     * writes to disk in the background.
     */
    private void save(Context context) {
        context.getSharedPreferences(ApplicationContextManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY, gson.toJson(favorites, LIST_TYPE)).apply();
    }

    public List<BSFavoriteLocationModel> getFavorites() {
        // Returns a copy, so callers can't change the held list through it.
        return new ArrayList<>(favorites);
    }

    public void add(BSFavoriteLocationModel location) {
        // No duplicate check: adding a location whose uuid is already held keeps both entries.
        favorites.add(location);
        save(ApplicationContextManager.getInstance().getAppContext());
        for (BSFavLocManagerListener listener : new ArrayList<>(listeners)) {
            listener.locationAdded(location);
        }
    }

    public void delete(String uuid) {
        // Iterates over a copy so that removing inside the loop can't break the iteration, and
        // every favourite with the uuid is removed. Saving and notifying happen even when nothing
        // matched.
        for (BSFavoriteLocationModel location : new ArrayList<>(favorites)) {
            if (location.getUuid().equals(uuid)) {
                favorites.remove(location);
                // Compared by identity, not by uuid.
                if (visibleLocation == location) {
                    visibleLocation = null;
                }
            }
        }
        save(ApplicationContextManager.getInstance().getAppContext());
        for (BSFavLocManagerListener listener : new ArrayList<>(listeners)) {
            listener.locationDeleted(uuid);
        }
    }

    /**
     * Tells listeners that the location's alert was tapped (they show its alerts).
     */
    public void alertTappedForLocation(BSLocationModel location) {
        for (BSFavLocManagerListener listener : new ArrayList<>(listeners)) {
            listener.alertTappedForLocation(location);
        }
    }

    public void addLocationChangeListener(BSFavLocManagerListener listener) {
        // The contains check keeps one registration per listener, so a listener is called once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationChangeListener(BSFavLocManagerListener listener) {
        listeners.remove(listener);
    }

    public void setLocationVisible(BSLocationModel location) {
        visibleLocation = location;
    }

    public BSLocationModel getVisibleLocation() {
        return visibleLocation;
    }

    /**
     * Refreshes every favourite's weather (fresh data is reused); succeeds once all are back.
     */
    public void fetchWeatherForLocations(final CompletionHandler handler) {
        // A snapshot, so a favourite added while refreshes run is neither refreshed nor counted.
        final List<BSFavoriteLocationModel> locations = new ArrayList<>(favorites);
        // Without this, no callback would ever run and the handler would never be called.
        if (locations.isEmpty()) {
            handler.onSuccess();
            return;
        }
        // A one-element array lets the anonymous handler decrement a shared count. With 3
        // favourites the count goes 3, 2, 1, 0, and the handler fires on the third answer,
        // whatever order the answers come in.
        final int[] remaining = {locations.size()};
        for (BSFavoriteLocationModel location : locations) {
            location.refreshWeatherData(false, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    if (--remaining[0] == 0) {
                        // The caller never gets onFailure; it hears success once every location
                        // has answered.
                        handler.onSuccess();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // a location whose weather failed is done too
                    onSuccess();
                }
            });
        }
    }

    /**
     * The alerts backend has a subscription per location saved there: a count unlike the
     * favourites' means the two lists differ.
     */
    public boolean hasLocationCountMismatch() {
        return BSAlertSubscriptionManager.getInstance().countSubscriptions() != favorites.size();
    }

    /**
     * Adds the locations saved on the alerts backend that aren't favourites yet (by uuid), saves,
     * and tells listeners locationAdded for each.
     */
    public void mergeLocationsFromServer(final Context context, final CompletionHandler handler) {
        // The request runs on a background thread; its answer is posted to the main thread.
        ServerApi.getInstance().getSavedLocations(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing "locations" array skips the loop; the list is still saved and the
                // handler still succeeds.
                JSONArray saved = response.optJSONArray("locations");
                List<BSFavoriteLocationModel> added = new ArrayList<>();
                for (int i = 0; saved != null && i < saved.length(); i++) {
                    JSONObject data = saved.optJSONObject(i);
                    if (data != null && !isFavorite(data.optString("uuid"))) {
                        added.add(new BSFavoriteLocationModel(data));
                    }
                }
                // Appended only after the loop, so isFavorite checks each record against the
                // favourites held before the merge.
                favorites.addAll(added);
                save(context);
                for (BSFavoriteLocationModel location : added) {
                    for (BSFavLocManagerListener listener : new ArrayList<>(listeners)) {
                        listener.locationAdded(location);
                    }
                }
                handler.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure nothing is added, saved or notified.
                handler.onFailure(e);
            }
        });
    }

    /**
     * Linear search comparing uuids with equals.
     */
    private boolean isFavorite(String uuid) {
        for (BSFavoriteLocationModel location : favorites) {
            if (location.getUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }
}
