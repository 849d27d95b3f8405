package com.calvabex.analytics;

import android.util.Log;

/**
 * The app's analytics: each event is written to the log (Logcat) under the tag "Analytics".
 */
public class Analytics {

    public static void logEvent(String category, String action, String label) {
        Log.i("Analytics", category + ", " + action + ", " + label);
    }
}
