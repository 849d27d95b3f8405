/*
 * Runs the app once so its screens can be looked at. After start-up and the ads settle, it saves a
 * PNG of the forecast screen along with the ad and forecast texts. It then opens the radar tab,
 * waits for the tropical cyclone points layer and saves a second PNG with the map's layer ids. No
 * wait is asserted, so the screens are saved even if a wait runs out.
 */
package com.calvabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.sybemex.forecastsdk.controllers.StartupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app from its launcher activity on the sample data
 * (stubs/data), saves target/screens/forecast.png and radar.png and prints what each screen
 * shows. The default test run leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppFixture app = new AppFixture();
        ViewGroup adSlot = app.activity.findViewById(R.id.ad_slot);
        // Allows up to 15 s for start-up and at least four ad views, then runs 500 ms more of
        // looper time.
        AppFixture.waitFor(() -> StartupManager.getInstance().isStartupComplete() && adSlot.getChildCount() >= 4, 15000);
        AppFixture.waitFor(() -> false, 500);
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < adSlot.getChildCount(); i++) {
            // onScreen is false so that ads below the screen edge are listed too.
            ads.append("\n  ").append(AppFixture.texts(adSlot.getChildAt(i), false));
        }
        show(app, "forecast", "Ad slot:" + ads + "\nForecast: "
                + AppFixture.texts(app.activity.findViewById(R.id.content)));

        app.activity.findViewById(com.sybemex.forecastsdk.R.id.btn_radar_map_tab).performClick();
        StringBuilder layers = new StringBuilder();
        AppFixture.waitFor(() -> {
            // The list is rebuilt on each pass, so it holds only the current style's layers.
            layers.setLength(0);
            Object radar = app.activity.getSupportFragmentManager().findFragmentById(R.id.content);
            if (radar instanceof MainActivity.RadarFragment && ((MainActivity.RadarFragment) radar).getWeatherMap() != null) {
                ((MainActivity.RadarFragment) radar).getWeatherMap().getMapboxMap().getStyle(style -> {
                    for (Layer layer : style.getLayers()) {
                        layers.append("\n  ").append(layer.getId());
                    }
                });
            }
            // Done once the tropical cyclone points layer is among the style's layers.
            return layers.indexOf("tropical_cyclones_points") >= 0;
        }, 10000);
        show(app, "radar", "Radar map layers, bottom to top:" + layers);
        app.close();
    }

    private static void show(AppFixture app, String name, String text) throws Exception {
        View root = app.activity.getWindow().getDecorView();
        // With NATIVE graphics mode, drawing the decor view fills the bitmap with real pixels at
        // the configured xhdpi size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\n== " + name + " screen (" + file + ")\n" + text);
    }
}
