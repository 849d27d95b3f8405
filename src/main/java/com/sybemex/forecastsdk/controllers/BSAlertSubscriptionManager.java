/*
 * A singleton holds the subscriptions as a JSON array. load reads the stored copy from the SDK's
 * preferences, loadSubscriptionsFromServer replaces it with the server's list and stores it, and
 * countSubscriptions reports its length. load needs ApplicationContextManager's context to be set
 * first.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's alert subscriptions on the alerts backend, one per location saved there
 * ({"locationUuid", "alertTypes": [...]}), kept across starts.
 */
public class BSAlertSubscriptionManager {
    private static final String KEY = "alertSubscriptions";
    private static BSAlertSubscriptionManager instance;
    private JSONArray subscriptions = new JSONArray();

    public static synchronized BSAlertSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new BSAlertSubscriptionManager();
        }
        return instance;
    }

    public void load() {
        try {
            // A missing key reads as "[]", and unparsable stored text falls back to an empty
            // array, so the count is 0 in both cases.
            subscriptions = new JSONArray(ApplicationContextManager.getInstance().getPreferences().getString(KEY, "[]"));
        } catch (JSONException e) {
            subscriptions = new JSONArray();
        }
    }

    public int countSubscriptions() {
        return subscriptions.length();
    }

    /**
     * Replaces the subscriptions with the backend's and keeps them.
     */
    public void loadSubscriptionsFromServer(final CompletionHandler handler) {
        ServerApi.getInstance().getSubscriptions(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray fetched = response.optJSONArray("subscriptions");
                // A response without a subscriptions array counts as none, so the stored list
                // becomes empty rather than keeping the old entries.
                subscriptions = fetched != null ? fetched : new JSONArray();
                ApplicationContextManager.getInstance().getPreferences().edit().putString(KEY, subscriptions.toString()).apply();
                handler.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure both the held list and the stored list stay as they were.
                handler.onFailure(e);
            }
        });
    }
}
