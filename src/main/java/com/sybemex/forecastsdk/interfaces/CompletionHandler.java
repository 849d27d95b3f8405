package com.sybemex.forecastsdk.interfaces;

/**
 * Tells the caller that an asynchronous task has finished.
 */
public interface CompletionHandler {
    void onSuccess();

    void onFailure(Throwable e);
}
