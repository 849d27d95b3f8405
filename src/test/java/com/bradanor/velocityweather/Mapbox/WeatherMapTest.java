/*
 * Checks the order WeatherMap gives layers: every Vector layer goes below the PointData ones, and
 * each group is sorted by ascending z-index. A negative index comes first, and a tie keeps the
 * order of adding, so v2 stays before v2b.
 */
package com.bradanor.velocityweather.Mapbox;

import static org.junit.Assert.*;

import com.mapbox.mapboxsdk.style.layers.LineLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherMapTest {
    @Rule public MapFixture f = new MapFixture();

    @Test
    public void layersGoInOrderOfTypeThenZIndex() throws Exception {
        f.map.addLayer(new LineLayer("v2", "s"), MapboxLayerType.Vector, 2);
        f.map.addLayer(new LineLayer("p0", "s"), MapboxLayerType.PointData, 0);
        f.map.addLayer(new LineLayer("v1", "s"), MapboxLayerType.Vector, 1);
        f.map.addLayer(new LineLayer("v2b", "s"), MapboxLayerType.Vector, 2);
        f.map.addLayer(new LineLayer("v-1", "s"), MapboxLayerType.Vector, -1);
        f.map.addLayer(new LineLayer("p5", "s"), MapboxLayerType.PointData, 5);
        assertEquals(Arrays.asList("v-1", "v1", "v2", "v2b", "p0", "p5"), f.layerIds());
    }
}
