/*
 * Starts the whole app against local sample data. The constructor reads the port from the app's
 * API URL resource and starts a stub server on it with the alerts routes. It then stocks the ad
 * inventories before building the activity, so the first ad and data requests already find
 * answers. The static helpers drive the main looper until a condition holds and collect shown
 * texts from a view tree. close undoes the start.
 */
package com.calvabex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvabex.myhome_section.MyHomeSectionModel;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AlertsBackend;
import server.StubServer;

/**
 * The app from its start on the sample data: the stub server on the port of the settings, serving
 * stubs/data with the alerts routes, the ad stand-ins' inventories from stubs/data/ads, and
 * MainActivity built and resumed.
 */
public class AppFixture {
    public static final File DATA = new File("stubs/data");
    public final StubServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppFixture() throws Exception {
        // The server takes the port the app already calls, so the app needs no changed URL.
        int port = Uri.parse(RuntimeEnvironment.getApplication()
                .getString(com.bradanor.velocityweather.R.string.wm_weather_api_base_url)).getPort();
        server = new StubServer(port, DATA).start();
        new AlertsBackend(DATA).addRoutes(server, "/alerts/");
        fillInventories();
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    static void fillInventories() throws Exception {
        // inventory.json has three parts: a dfpNative array with per-ad targeting, a banner entry
        // added count times under one unit, and a facebook array keyed by placement id.
        JsonObject inventory = new Gson().fromJson(Files.readString(new File(DATA, "ads/inventory.json").toPath()), JsonObject.class);
        for (JsonElement element : inventory.getAsJsonArray("dfpNative")) {
            JsonObject ad = element.getAsJsonObject();
            com.google.android.gms.ads.AdInventory.add(ad.get("adUnitId").getAsString(),
                    new Gson().fromJson(ad.get("targeting"), HashMap.class),
                    new NativeAd(ad.get("headline").getAsString(), ad.get("advertiser").getAsString(),
                            ad.get("callToAction").getAsString(), new MediaContent(color(ad))));
        }
        JsonObject banner = inventory.getAsJsonObject("banner");
        for (int i = 0; i < banner.get("count").getAsInt(); i++) {
            com.google.android.gms.ads.AdInventory.add(banner.get("adUnitId").getAsString(), new HashMap<>(), color(banner));
        }
        for (JsonElement element : inventory.getAsJsonArray("facebook")) {
            JsonObject ad = element.getAsJsonObject();
            com.facebook.ads.AdInventory.add(ad.get("placementId").getAsString(), ad.get("advertiserName").getAsString(),
                    ad.get("callToAction").getAsString(), ad.get("sponsored").getAsString(), color(ad));
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it can't read.
     */
    private static ColorDrawable color(JsonObject ad) {
        return new ColorDrawable(Color.parseColor(ad.get("color").getAsString()));
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; tells which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A condition that already holds returns true at once without running the looper. With a
        // condition that never holds, the call just runs the looper for the given time and returns
        // false.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** The texts on screen, in drawing order. */
    public static List<String> texts(View view) {
        return texts(view, true);
    }

    /** The texts of the shown views, in drawing order; onScreen: only those within the screen. */
    public static List<String> texts(View view, boolean onScreen) {
        List<String> texts = new ArrayList<>();
        // A hidden view, or with onScreen one with no part on screen, is skipped together with all
        // its children.
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so a multi-line text is one list entry.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), onScreen));
            }
        }
        return texts;
    }

    /** Ends the activity, stops the server and drops the host settings that the start set in the SDKs' statics. */
    public void close() {
        controller.destroy();
        server.stop();
        BaronForecast.forecastAdKeys = null;
        MyHomeSectionModel.setInstance(null);
    }
}
