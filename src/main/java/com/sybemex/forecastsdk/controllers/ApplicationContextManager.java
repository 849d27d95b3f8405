package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the application context for the SDK's singletons (StartupManager hands it on when it
 * starts).
 */
public class ApplicationContextManager {
    /** The SDK's preferences file (StartupManager writes it too). */
    public static final String PREFERENCES = "com.sybemex.forecastsdk.forecast";
    private static ApplicationContextManager instance;
    private Context appContext;

    public static synchronized ApplicationContextManager getInstance() {
        if (instance == null) {
            instance = new ApplicationContextManager();
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
