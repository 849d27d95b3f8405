package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log.
 */
public class Logger {
    /**
     * Logs at info level under the tag. The context (may be null) names the app in the message.
     */
    public static void iLog(String tag, String message, Context context) {
        Log.i(tag, context != null ? context.getPackageName() + ": " + message : message);
    }
}
