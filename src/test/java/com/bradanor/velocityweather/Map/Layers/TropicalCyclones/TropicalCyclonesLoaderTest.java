/*
 * Tests the tropical-cyclone loader against the fixture's stub server. The callback records each
 * loaded cyclone's name, or "n/a" when data isn't available, in call order. A first load from a
 * file that holds an old and a recent cyclone must report only the recent one. A second load
 * against a server that answers 500 must report "n/a".
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import static org.junit.Assert.*;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Mapbox.MapFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TropicalCyclonesLoaderTest {
    @Rule public MapFixture f = new MapFixture();

    @Test
    public void keepsRecentCyclonesAndReportsServerErrors() throws Exception {
        List<Object> answers = new ArrayList<>();
        TropicalCyclonesContract.LoadTropicalCyclonesCallback callback = new TropicalCyclonesContract.LoadTropicalCyclonesCallback() {
            public void onTropicalCyclonesLoaded(List<TropicalCyclone> cyclones) {
                for (TropicalCyclone cyclone : cyclones) answers.add(cyclone.name);
            }

            public void onDataNotAvailable() {
                answers.add("n/a");
            }
        };
        // 3000 s ago, which is inside the one hour (3600*1000 ms) passed to the loader; the 2020
        // cyclone falls far outside it.
        String recent = java.time.Instant.now().minusSeconds(3000).toString();
        f.write("tropical/cyclones.json", "[{\"name\":\"OLD\",\"time\":\"2020-01-01T00:00:00Z\"},{\"name\":\"NEW\",\"time\":\"" + recent + "\"}]");
        new TropicalCyclonesLoader(3600 * 1000).getTropicalCyclones(callback);
        f.await(() -> answers.size() == 1);

        // Every request under /weather/tropical/ now gets a 500 answer with an empty body.
        f.server.route("/weather/tropical/", exchange -> StubServer.send(exchange, 500, "text/plain", new byte[0]));
        new TropicalCyclonesLoader(3600 * 1000).getTropicalCyclones(callback);
        f.await(() -> answers.size() == 2);
        // Only NEW came from the first load, and the server error produced onDataNotAvailable
        // rather than an empty list.
        assertEquals(Arrays.asList("NEW", "n/a"), answers);
    }
}
