/*
 * Draws National Weather Service alert polygons on the Mapbox map as outlined rings, each one a
 * black border line with a thinner line in the alert's stroke color on top. onCreate starts the
 * loader with this layer as its callback. Each onAlertPolygonsLoaded result replaces the stored
 * polygons and triggers refresh, which first removes every map layer and source whose id contains
 * the "alerts_polygon" prefix and then draws each polygon again under new random ids. onDestroy
 * cancels the loader and removes the drawn layers and sources the same way.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import android.graphics.Color;
import android.util.Log;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsContract;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("ALL")
public class AlertPolygonsLayer extends MapboxLayer implements AlertPolygonsContract.LoadAlertPolygonsCallback {
    private static final String POLYGON_LAYER_ID = "alerts_polygon";
    /**
     * The latest loaded set, kept so refresh can redraw it; empty until the first load answers.
     */
    private List<AlertPolygon> polygons = new ArrayList<>();
    private AlertPolygonsContract.Loader loader;
    /**
     * Set to the bare prefix in onCreate, then overwritten by each drawPolygon with that polygon's
     * id, so after a refresh it holds the id of the last polygon drawn.
     */
    private String layerId;
    private MapboxLayerType layerType;
    private float zIndex;

    private void drawPolygons(List<AlertPolygon> polygons) {
        for (AlertPolygon polygon : polygons) {
            drawPolygon(polygon, getScale());
        }
    }

    private void refresh() {
        // Every draw uses fresh UUID ids, so without this removal the previous set would stay on
        // the map beneath the new one.
        removePolygonLayers();
        drawPolygons(polygons);
    }

    private void removePolygonLayers() {
        // Runs once the style is available. Layers go before sources so that no remaining layer
        // still refers to a source being removed.
        getMapboxMap().getStyle(style -> {
            for (Layer layer : style.getLayers()) {
                // A substring test, which catches both "alerts_polygon_<uuid>" and
                // "alerts_polygon_<uuid>_border".
                if (layer.getId().contains(POLYGON_LAYER_ID)) {
                    weatherMap.removeLayerWithId(layer.getId());
                }
            }

            for (Source source : style.getSources()) {
                if (source.getId().contains(POLYGON_LAYER_ID)) {
                    weatherMap.removeSourceWithId(source.getId());
                }
            }
        });
    }

    @Override
    public void onAlertPolygonsLoaded(AlertPolygonArray polygons) {
        this.polygons = polygons;
        refresh();
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        Preconditions.checkInstanceOf(options, AlertPolygonsLayerOptions.class);
        zIndex = options.getZIndex();
        layerType = options.getLayerType();
        layerId = POLYGON_LAYER_ID;

        loader = new AlertPolygonsLoader();
        // The loader calls back into onAlertPolygonsLoaded or onDataNotAvailable.
        loader.getAlertPolygons(this);
    }

    @Override
    protected void onDestroy() {
        loader.cancel();
        loader = null;
        removePolygonLayers();
    }

    private void drawPolygon(AlertPolygon polygon, float scale) {
        // A random UUID keeps the source and layer ids distinct for each polygon, including
        // identical polygons within one load.
        String uuidString = UUID.randomUUID().toString();
        final String polygonLayerId = String.format("%s_%s", POLYGON_LAYER_ID, uuidString);
        layerId = String.format("%s_%s", POLYGON_LAYER_ID, uuidString);

        getMapboxMap().getStyle(style -> {
            // GeoJSON points take longitude first, so each LatLng is swapped while copying.
            List<Point> coords = new ArrayList<>(polygon.points.size());

            for (LatLng coord : polygon.points) {
                coords.add(Point.fromLngLat(coord.longitude, coord.latitude));
            }
            GeoJsonSource source = style.getSourceAs(polygonLayerId);
            if (source == null) {
                // The ring is drawn as a LineString, which gives an outline only, with no fill.
                source = new GeoJsonSource(polygonLayerId, FeatureCollection.fromFeatures(new Feature[] {
                        (Feature.fromGeometry(LineString.fromLngLats(coords)))}));
                // The border is wider than the colored line and sits below it. With scale 1, it is
                // 1.7 wide against 0.3 at zoom 3 and 4 against 2 at zoom 22, leaving black edges
                // of 0.7 and 1 on each side. Widths between those zooms are linearly interpolated.
                LineLayer lineLayerBorder = new LineLayer(layerId + "_border", polygonLayerId).withProperties(
                        PropertyFactory.lineColor(Color.BLACK),
                        PropertyFactory.lineWidth(Expression.interpolate(Expression.linear(),
                                Expression.zoom(),
                                Expression.stop(3f, 1.4f + (0.3f * scale)),
                                Expression.stop(22f, 2f + (2 * scale)))),
                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND));

                LineLayer lineLayer = new LineLayer(layerId, polygonLayerId).withProperties(
                        PropertyFactory.lineColor(polygon.strokeColor),
                        PropertyFactory.lineWidth(Expression.interpolate(Expression.linear(),
                                Expression.zoom(),
                                Expression.stop(3f, (0.3f * scale)),
                                Expression.stop(22f, (2 * scale)))),
                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND));
                style.addSource(source);
                weatherMap.addLayer(lineLayerBorder, layerType, zIndex);
                // The extra 0.1 on the z index keeps the colored line above its own border.
                weatherMap.addLayer(lineLayer, layerType, zIndex + 0.1f);
            } else {
                Log.e("", "AlertPolygon layer with id " + polygonLayerId + " is already exists");
            }
        });
    }

    @Override
    public String getLayerId() {
        // Always the bare prefix, not the per-polygon layerId field.
        return POLYGON_LAYER_ID;
    }

    @Override
    public void onDataNotAvailable() {

    }
}
