package com.calvabex.utils;

import android.app.Application;

/**
 * The app's Application (named in the manifest); it keeps itself so static helpers reach the
 * app context.
 */
public class MFApp extends Application {
    private static MFApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * A phone is a device whose smallest screen width is under 600dp (tablets start there).
     */
    public static boolean isPhone() {
        return instance.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
