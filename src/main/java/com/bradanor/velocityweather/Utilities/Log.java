/*
 * Wraps android.util.Log so callers pass only a message; d and e differ just in log priority.
 */
package com.bradanor.velocityweather.Utilities;

/**
 * The SDK's log, under one tag.
 */
public class Log {
    private static final String TAG = "VelocityWeather";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
