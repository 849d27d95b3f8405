/*
 * Checks the tropical cyclone layer end to end on the map: storm JSON is written into the stub
 * server's folder, and the layer is added. The test waits until the layer's shared points layer
 * appears. It then asserts the drawn layer ids, the point images and the info window for a tapped
 * point. Finally it checks that loading new data replaces the old drawing and that removing the
 * layer clears every id. The storm JSON is built by string concatenation from the point helper.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Mapbox.MapFixture;
import com.bradanor.velocityweather.Mapbox.WeatherMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TropicalCycloneLayerTest {
    /**
     * First storm: two history points (classes 3 and 42) and three cone points (classes 5, 4 and
     * 4), the first of type 1. The last cone point gets an endPoints array by swapping its closing
     * brace, and the storm carries a cone polygon.
     */
    private static final String AL01 = "{\"name\":\"AL01\",\"time\":\"2030-01-01T00:00:00Z\","
            + "\"pressure\":{\"value\":960,\"units\":\"mb\"},\"speed\":{\"value\":5,\"units\":\"m/s\"},"
            + "\"direction\":{\"value\":315,\"units\":\"deg\"},\"historyPoints\":[" + point(18, -70, 3, 0) + ","
            + point(20, -75, 42, 0) + "],\"conePoints\":[" + point(25.6, -80.4, 5, 1) + "," + point(28, -83, 4, 0) + ","
            + point(31, -85, 4, 0).replaceFirst("}$", ",\"endPoints\":[[31,-86],[31,-84]]}")
            + "],\"polygonPoints\":[[25,-80],[32,-87],[32,-83],[25,-80]]}";
    @Rule public MapFixture f = new MapFixture();

    /**
     * Every point shares the class text, a 50 m/s wind and the time, so only position, class and
     * type differ between points.
     */
    private static String point(double lat, double lon, int classification, int type) {
        return "{\"coordinate\":[" + lat + "," + lon + "],\"classificationValue\":" + classification
                + ",\"classificationText\":\"Hurricane 3\",\"type\":" + type
                + ",\"windMaxSustained\":{\"value\":50,\"units\":\"m/s\"},\"time\":\"2030-01-01T12:00:00Z\"}";
    }

    /**
     * The file lands under the fixture's weather/ base path. Drawing finishes off the main thread,
     * so the appearance of the shared points layer marks the end of loading.
     */
    private TropicalCycloneLayer load(String json) throws Exception {
        f.write("tropical/cyclones.json", json);
        TropicalCycloneLayer layer = new TropicalCycloneLayer();
        f.map.addLayer(layer, new TropicalCycloneLayerOptions());
        f.await(() -> f.layerIds().contains("tropical_cyclones_points"));
        return layer;
    }

    @Test
    public void drawsWithClassColoursShowsPointInfoReloadsAndDestroys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The info window's text views are recorded through the map's context.
        List<TextView> texts = new ArrayList<>();
        // The factory keeps each TextView it creates. The map built on a context that hands out
        // this inflater therefore lets the test read the info window's title and body in creation
        // order.
        LayoutInflater inflater = LayoutInflater.from(app).cloneInContext(app);
        inflater.setFactory((name, context, attrs) -> {
            if (!name.equals("TextView")) return null;
            texts.add(new TextView(context, attrs));
            return texts.get(texts.size() - 1);
        });
        // Replaces the fixture's map with one on the wrapping context but the same Mapbox map,
        // before loading, so the layer draws through this one.
        f.map = new WeatherMap(new ContextWrapper(app) {
            public Object getSystemService(String name) {
                return name.equals(LAYOUT_INFLATER_SERVICE) ? inflater : super.getSystemService(name);
            }
        }, f.map.getMapboxMap());
        TropicalCycloneLayer layer = load("[" + AL01 + ",{\"name\":\"EP02\",\"time\":\"2030-01-01T00:00:00Z\",\"historyPoints\":[],\"conePoints\":["
                + point(15, -110, 2, 0) + "," + point(16, -112, 2, 0) + "]}]");
        // Per-storm layers are named by index and storm. The second storm, with no history and two
        // cone points, gets one track line only, and the two shared point layers come last.
        assertEquals(Arrays.asList("tropical_cyclone_history_line_0_AL01", "tropical_cyclone_track_line_1_AL01",
                "tropical_cyclone_track_line_2_AL01", "tropical_cyclone_end_points_2_AL01", "tropical_cyclone_cone_polygon_AL01",
                "tropical_cyclone_track_line_1_EP02", "tropical_cyclones_history_points", "tropical_cyclones_points"), f.layerIds());
        // Each layer has a source of its own, so the counts match.
        assertEquals(f.layerIds().size(), f.sourceIds().size());
        // History points take their class's colour; an unknown class (42) takes the default.
        for (String image : new String[]{"tropical_base_point_5", "tropical_base_point_2", "tropical_cyclone_track_point_4",
                "tropical_cyclone_history_point_image_" + Resources.hurricaneColors.get(3), "tropical_cyclone_history_point_image_-936545875"}) {
            assertNotNull(image, f.style.getImage(image));
        }

        // Hits AL01's first cone point through the fixture's tap projection.
        f.tap(25.6, -80.4);
        String image = f.infoWindow().getStringProperty("id");
        assertTrue(image.startsWith("tropical_cyclones_callout_image_AL01_"));
        assertNotNull(f.style.getImage(image));
        assertEquals("AL01", texts.get(0).getText().toString());
        // Values follow from the point data: 25.6, -80.4 rounds to 26N 80W, and 50 m/s is about
        // 111.8 mph, shown as 112. Likewise 5 m/s is about 11.2 mph, shown as 11, and 315 degrees
        // reads as NW.
        assertEquals("Category: Hurricane 3\nLocation: 26N 80W\nWind Speed: 112 mph\nPressure: 960 mb\nMovement: NW-11 mph\nTime: "
                + new SimpleDateFormat("EEE h:mm aa", Locale.US).format(new Date(1893499200000L)), texts.get(1).getText().toString());
        // A tap away from every point closes the info window.
        f.tap(0, 0);
        assertNull(f.infoWindow());

        // A reload draws the new data in place of the old.
        f.map.removeLayer(layer);
        // One cone point and no history give no per-storm layers, only the two shared ones.
        layer = load("[{\"name\":\"AL03\",\"time\":\"2030-01-01T00:00:00Z\",\"historyPoints\":[],\"conePoints\":[" + point(10, -40, 1, 0) + "]}]");
        assertEquals(Arrays.asList("tropical_cyclones_history_points", "tropical_cyclones_points"), f.layerIds());
        f.map.removeLayer(layer);
        // The filter also matches the plural prefix of the shared layer and source ids.
        assertEquals(Arrays.asList(), f.idsWith("tropical_cyclone"));
    }
}
