package com.sybemex.forecastsdk.interfaces;

import org.json.JSONObject;

/**
 * Answer of a request to the alerts backend, on the main thread.
 */
public interface PostCompletionHandler {
    void onSuccess(JSONObject response);

    void onFailure(Throwable e);
}
