/*
 * Stand-in for the Mapbox GL renderer's FillLayer (its native library can't load here).
 */
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {
    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
