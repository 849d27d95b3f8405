package com.bradanor.velocityweather.Core;

/**
 * Answer of an API request, always on the main thread.
 */
public interface APICallback<T> {
    void onResponse(T response);

    void onError(Error e);
}
