/*
 * Stand-in for the Mapbox GL renderer's MapboxMap (its native library can't load here).
 *
 * Projection: one plain, fixed projection, x = (longitude + 180) * 100 px and
 * y = (90 - latitude) * 100 px (PIXELS_PER_DEGREE); the camera never moves.
 * queryRenderedFeatures hits the Point features of the named layers' GeoJSON sources that lie
 * within HIT_RADIUS px of the point, topmost layer first; other geometries are not hit.
 * The style is an empty one, loaded at once (no base map is rendered), so getStyle calls back
 * at once.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MapboxMap {
    static final float PIXELS_PER_DEGREE = 100f;
    static final float HIT_RADIUS = 16f;

    private final Style style = new Style();
    private final Projection projection = new Projection();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();

    MapboxMap() {
    }

    public void getStyle(Style.OnStyleLoaded callback) {
        callback.onStyleLoaded(style);
    }

    public Projection getProjection() {
        return projection;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull PointF point, String... layerIds) {
        List<Feature> hits = new ArrayList<>();
        List<Layer> layers = style.getLayers();
        Collections.reverse(layers);
        for (Layer layer : layers) {
            Source source = style.getSource(layer.getSourceId());
            if (!Arrays.asList(layerIds).contains(layer.getId()) || !(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (feature.geometry() instanceof Point) {
                    Point p = (Point) feature.geometry();
                    PointF screen = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                    if (Math.hypot(screen.x - point.x, screen.y - point.y) <= HIT_RADIUS) {
                        hits.add(feature);
                    }
                }
            }
        }
        return hits;
    }

    /**
     * A click at a screen point (from MapView): listeners in turn until one consumes it.
     */
    void click(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(latLng)) {
                return;
            }
        }
    }

    public interface OnMapClickListener {
        boolean onMapClick(@NonNull LatLng point);
    }
}
