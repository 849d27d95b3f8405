/*
 * Tests the NWS alert polygon layer on the fixture's map. Each polygon in the served JSON must
 * become one source drawn by two layers, a border and a line, with the borders listed first. After
 * one loader refresh interval on the main looper, the three-polygon file must replace the
 * two-polygon set. Once the layer is removed, no ids with "alerts_polygon" may remain and no
 * further requests may reach the server.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLoader;
import com.bradanor.velocityweather.Mapbox.MapFixture;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertPolygonsLayerTest {
    @Rule public MapFixture f = new MapFixture();

    /**
     * Polygon i has four points with first values i, i, i+1, i. List.toString yields "[a, b]",
     * which is valid JSON because each element is an object.
     */
    private static String polygons(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add("{\"type\":\"Tornado Warning\",\"strokeColor\":\"#FF0000\",\"points\":[[" + i + ",-90],[" + i + ",-89],[" + (i + 1) + ",-89],[" + i + ",-90]]}");
        }
        return list.toString();
    }

    @Test
    public void drawsEachPolygonReloadsAndDestroys() throws Exception {
        f.write("nws/alert_polygons.json", polygons(2));
        AlertPolygonsLayer layer = new AlertPolygonsLayer();
        f.map.addLayer(layer, new AlertPolygonsLayerOptions());
        // Two polygons give four layers.
        f.await(() -> f.layerIds().size() == 4);
        // Each polygon: one source, drawn by a black border and a coloured line 0.1 above it.
        List<String> layers = f.layerIds();
        assertEquals(f.sourceIds().get(0) + "_border", layers.get(0));
        assertEquals(f.sourceIds().get(1) + "_border", layers.get(1));
        assertEquals(f.sourceIds(), layers.subList(2, 4));
        for (String id : f.sourceIds()) {
            GeoJsonSource source = f.style.getSourceAs(id);
            LineString line = (LineString) source.querySourceFeatures(null).get(0).geometry();
            assertEquals(4, line.coordinates().size());
            // The second pair is [i, -89], so the test expects each pair's second value to become
            // the longitude.
            assertEquals(-89, line.coordinates().get(1).longitude(), 0);
        }
        assertEquals(2, f.sourceIds().size());

        // The loader refreshes on its interval; the new set replaces the old.
        f.write("nws/alert_polygons.json", polygons(3));
        // Advancing the main looper by one refresh interval makes the loader fetch the file again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AlertPolygonsLoader.REFRESH_INTERVAL));
        f.await(() -> f.layerIds().size() == 6);
        assertEquals(3, f.sourceIds().size());
        // No old layer id survives, so a refresh replaces the set rather than adding to it.
        for (String id : layers) assertFalse(f.layerIds().contains(id));

        f.map.removeLayer(layer);
        assertTrue(f.idsWith("alerts_polygon").isEmpty());
        // Counts the requests so far, to check that removal also stopped the refreshes.
        int requests = f.server.requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * AlertPolygonsLoader.REFRESH_INTERVAL));
        // Gives any request started off the main looper time to reach the server before counting.
        Thread.sleep(200);
        assertEquals(requests, f.server.requests().size());
    }
}
