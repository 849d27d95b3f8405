/*
 * Tests the spaghetti plot layer on the fixture's map. Each storm's model with points gets a
 * first-point layer and a line layer. The expected order puts one shared titles layer after the
 * first storm's layers, and each model name gets a title icon. The first test checks taps: a tap
 * at a model's point selects it and shows its callout, a tap at another model moves the selection,
 * and a tap elsewhere clears both. It also checks that removing and reloading leaves only the new
 * storm. The second test checks that two storms with the same model name highlight the one tapped.
 */
package com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.bradanor.velocityweather.Mapbox.MapFixture;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpaghettiPlotLayerTest {
    @Rule public MapFixture f = new MapFixture();

    /**
     * A storm with a fixed time and the given models.
     */
    private static String plot(String name, String models) {
        return "{\"name\":\"" + name + "\",\"time\":\"2030-01-01T00:00:00Z\",\"models\":[" + models + "]}";
    }

    /**
     * Two points, [lat, -60] then [lat + 1, -61]; the tests tap at the second point's coordinates.
     */
    private static String model(String name, double lat) {
        return "{\"name\":\"" + name + "\",\"color\":\"#3366CC\",\"points\":[{\"coordinate\":[" + lat
                + ",-60],\"time\":\"2030-01-01T00:00:00Z\"},{\"coordinate\":[" + (lat + 1) + ",-61],\"time\":\"2030-01-02T00:00:00Z\"}]}";
    }

    /**
     * The titles layer's presence marks the load as done.
     */
    private SpaghettiPlotLayer load(String json) throws Exception {
        f.write("tropical/spaghetti_plots.json", json);
        SpaghettiPlotLayer layer = new SpaghettiPlotLayer();
        f.map.addLayer(layer, new SpaghettiPlotLayerOptions());
        f.await(() -> f.layerIds().contains("spaghetti_plot_titles_layer"));
        return layer;
    }

    @Test
    public void drawsHighlightsReloadsAndDestroys() throws Exception {
        // The "ONE" model has no points, and the expected ids show that it gets no layers.
        SpaghettiPlotLayer layer = load("[" + plot("AL01", model("GFS", 20) + "," + model("HWRF", 22)
                + ",{\"name\":\"ONE\",\"color\":\"#000000\",\"points\":[]}") + "," + plot("AL02", model("UKMET", 30)) + "]");
        assertEquals(Arrays.asList("spaghetti_plot_first_point_GFS_AL01", "spaghetti_plot_line_GFS_AL01",
                "spaghetti_plot_first_point_HWRF_AL01", "spaghetti_plot_line_HWRF_AL01", "spaghetti_plot_titles_layer",
                "spaghetti_plot_first_point_UKMET_AL02", "spaghetti_plot_line_UKMET_AL02"), f.layerIds());
        // Three drawn models times two, plus the titles layer, make seven sources.
        assertEquals(7, f.sourceIds().size());
        for (String name : new String[]{"GFS", "HWRF", "UKMET"}) assertNotNull(f.style.getImage("title_icon_" + name));

        // A title tap: highlight and callout; another title moves them; a tap elsewhere deselects.
        f.tap(21, -61);
        assertEquals("spaghetti_callout_image_GFS", f.infoWindow().getStringProperty("id"));
        assertNotNull(f.style.getImage("spaghetti_callout_image_GFS"));
        // Seven ids contain "GFS_selected" while GFS is highlighted.
        assertEquals(7, f.idsWith("GFS_selected").size());
        f.tap(23, -61);
        assertEquals("spaghetti_callout_image_HWRF", f.infoWindow().getStringProperty("id"));
        // Selecting HWRF removes every GFS highlight.
        assertEquals(Arrays.asList(), f.idsWith("GFS_selected"));
        assertEquals(7, f.idsWith("HWRF_selected").size());
        // (0, 0) is away from every point, so the tap deselects.
        f.tap(0, 0);
        assertNull(f.infoWindow());
        assertEquals(Arrays.asList(), f.idsWith("selected"));

        f.map.removeLayer(layer);
        // After removal, a reload shows only the new storm's layers.
        layer = load("[" + plot("AL03", model("CMC", 10)) + "]");
        assertEquals(Arrays.asList("spaghetti_plot_first_point_CMC_AL03", "spaghetti_plot_line_CMC_AL03",
                "spaghetti_plot_titles_layer"), f.layerIds());
        f.map.removeLayer(layer);
        assertEquals(Arrays.asList(), f.idsWith("spaghetti_plot"));
    }

    @Test
    public void stormsSharingAModelNameHighlightTheTappedOne() throws Exception {
        // Both storms have a model named GFS, so their selection ids are the same.
        load("[" + plot("AL01", model("GFS", 20)) + "," + plot("AL02", model("GFS", 30)) + "]");
        f.tap(21, -61);
        Bitmap first = f.style.getImage("spaghetti_callout_image_GFS");
        // (31, -61) is the second point of AL02's GFS model.
        f.tap(31, -61);
        GeoJsonSource track = f.style.getSourceAs("spaghetti_plot_points_GFS_selected");
        // The selected track now starts at latitude 30, the tapped storm's first point.
        assertEquals(30, ((LineString) track.querySourceFeatures(null).get(0).geometry()).coordinates().get(0).latitude(), 0);
        // The callout image is rebuilt for the newly tapped storm.
        assertNotSame(first, f.style.getImage("spaghetti_callout_image_GFS"));
    }
}
