/*
 * Test rule that gives each test a temporary folder served over HTTP by a stub server, and points
 * the app's API at its weather/ path. It builds a WeatherMap on a MapView, with the map and style
 * set by callbacks that the looper is idled to run. Tests write JSON with write, poll with await
 * and tap by latitude and longitude. They then read back layer, source and info-window state from
 * the style.
 */
package com.bradanor.velocityweather.Mapbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.bradanor.velocityweather.Core.API;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** A map wrapper on the Mapbox stand-in; the API reads a stub server serving a temp folder. */
public class MapFixture extends TemporaryFolder {
    public StubServer server;
    public MapView view;
    public WeatherMap map;
    public Style style;

    @Override
    protected void before() throws Throwable {
        super.before();
        // Serves the rule's temporary folder. The API base URL below adds weather/, which is why
        // write puts files under that path.
        server = new StubServer(0, getRoot()).start();
        view = new MapView(RuntimeEnvironment.getApplication());
        API.getInstance().init(RuntimeEnvironment.getApplication(), server.baseUrl() + "weather/");
        // map and style are set only once these callbacks run, hence the idle that follows.
        view.getMapAsync(m -> {
            map = new WeatherMap(RuntimeEnvironment.getApplication(), m);
            m.getStyle(s -> style = s);
        });
        idle();
    }

    @Override
    protected void after() {
        // Stops the server before the superclass deletes the folder it serves.
        server.stop();
        super.after();
    }

    public void write(String path, String json) throws Exception {
        File file = new File(getRoot(), "weather/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    /** Answers come from background threads. */
    public void await(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times at 20 ms, about four seconds, running the main looper on each pass
        // so results posted from background threads are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at the position, by the stand-in's plain projection. */
    public void tap(double lat, double lon) {
        // 100 pixels per degree from the top-left corner at 90N 180W, so 25.6, -80.4 becomes x
        // 9960, y 6440. Only an up event is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) (lon + 180) * 100, (float) (90 - lat) * 100, 0));
        idle();
    }

    public List<String> layerIds() {
        List<String> ids = new ArrayList<>();
        for (Layer layer : style.getLayers()) ids.add(layer.getId());
        return ids;
    }

    public List<String> sourceIds() {
        List<String> ids = new ArrayList<>();
        for (Source source : style.getSources()) ids.add(source.getId());
        return ids;
    }

    /** Ids of layers and sources that contain the text. */
    public List<String> idsWith(String text) {
        List<String> ids = layerIds();
        ids.addAll(sourceIds());
        ids.removeIf(id -> !id.contains(text));
        return ids;
    }

    /** The feature the info window shows, or null. */
    public Feature infoWindow() {
        GeoJsonSource source = style.getSourceAs(WeatherMap.INFO_WINDOW_ID);
        // Takes the first feature of the info window's source.
        return source == null ? null : source.querySourceFeatures(null).get(0);
    }
}
