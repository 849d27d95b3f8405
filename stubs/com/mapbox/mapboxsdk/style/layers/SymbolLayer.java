/*
 * Stand-in for the Mapbox GL renderer's SymbolLayer (its native library can't load here).
 */
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
