package com.bradanor.velocityweather.Mapbox;

/**
 * How the map wrapper places a MapboxLayer. Defaults: Vector, z-index 0, no max age, info
 * windows on.
 */
public class MapboxLayerOptions {
    private float zIndex;
    private MapboxLayerType layerType = MapboxLayerType.Vector;
    private long maxAge = Long.MAX_VALUE;
    private boolean useInfoWindow = true;

    public MapboxLayerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MapboxLayerOptions layerType(MapboxLayerType layerType) {
        this.layerType = layerType;
        return this;
    }

    /**
     * In milliseconds: loaders drop data issued longer ago.
     */
    public MapboxLayerOptions maxAge(long maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public MapboxLayerOptions useInfoWindow(boolean useInfoWindow) {
        this.useInfoWindow = useInfoWindow;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }

    public MapboxLayerType getLayerType() {
        return layerType;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public boolean isUseInfoWindow() {
        return useInfoWindow;
    }
}
