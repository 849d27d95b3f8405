package com.bradanor.velocityweather.Mapbox;

/**
 * The kinds of style layers, bottom to top: the map wrapper draws every layer of a kind above
 * all layers of the kinds before it, then orders by z-index.
 */
public enum MapboxLayerType {
    Vector,
    PointData,
    InfoWindow
}
