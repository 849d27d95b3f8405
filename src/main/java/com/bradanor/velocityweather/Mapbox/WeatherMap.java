package com.bradanor.velocityweather.Mapbox;

import android.content.Context;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The weather map: it hosts MapboxLayers on a Mapbox map, keeps the style layers they add in
 * order of layer type and z-index, hands map taps to them and shows the info window of the
 * selected feature.
 */
public class WeatherMap implements MapboxMap.OnMapClickListener {
    /**
     * The info window's source and layer: the image named by the shown feature's "id" property.
     */
    public static final String INFO_WINDOW_ID = "wm_info_window";

    private final Context context;
    private final MapboxMap mapboxMap;
    private final List<MapboxLayer> layers = new ArrayList<>();
    /**
     * Type and z-index of each style layer added through addLayer, by id.
     */
    private final Map<String, Object[]> placements = new HashMap<>();
    private MapboxLayer selectedLayer;
    private Feature selectedFeature;

    public WeatherMap(Context context, MapboxMap mapboxMap) {
        this.context = context;
        this.mapboxMap = mapboxMap;
        mapboxMap.addOnMapClickListener(this);
    }

    public Context getContext() {
        return context;
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public void addLayer(MapboxLayer layer, MapboxLayerOptions options) {
        layers.add(layer);
        layer.create(this, options);
    }

    public void removeLayer(MapboxLayer layer) {
        if (layer == selectedLayer) {
            hideInfoWindow();
            layer.removeMarkerFromLayer(selectedFeature);
            selectedLayer = null;
            selectedFeature = null;
        }
        layers.remove(layer);
        layer.onDestroy();
    }

    /**
     * Adds the style layer below the lowest one of a later type or, of the same type, a higher
     * z-index; layers that compare equal keep the order they were added in.
     */
    public void addLayer(Layer layer, MapboxLayerType type, float zIndex) {
        mapboxMap.getStyle(style -> {
            String below = null;
            for (Layer existing : style.getLayers()) {
                Object[] placement = placements.get(existing.getId());
                if (placement != null && compare((MapboxLayerType) placement[0], (float) placement[1], type, zIndex) > 0) {
                    below = existing.getId();
                    break;
                }
            }
            placements.put(layer.getId(), new Object[]{type, zIndex});
            if (below == null) {
                style.addLayer(layer);
            } else {
                style.addLayerBelow(layer, below);
            }
        });
    }

    public void removeLayerWithId(String id) {
        mapboxMap.getStyle(style -> {
            style.removeLayer(id);
            placements.remove(id);
        });
    }

    public void removeSourceWithId(String id) {
        mapboxMap.getStyle(style -> style.removeSource(id));
    }

    /**
     * Removes every style layer whose id contains the text.
     */
    public void removeLayerWithSubstringId(String text) {
        mapboxMap.getStyle(style -> {
            for (Layer layer : style.getLayers()) {
                if (layer.getId().contains(text)) {
                    removeLayerWithId(layer.getId());
                }
            }
        });
    }

    public void removeSourceWithSubstringId(String text) {
        mapboxMap.getStyle(style -> {
            for (Source source : style.getSources()) {
                if (source.getId().contains(text)) {
                    style.removeSource(source.getId());
                }
            }
        });
    }

    /**
     * Shows the image named by the feature's "id" property at the feature, above all layers; it
     * replaces the info window shown before.
     */
    public void showInfoWindow(Feature feature) {
        hideInfoWindow();
        mapboxMap.getStyle(style -> {
            style.addSource(new GeoJsonSource(INFO_WINDOW_ID, feature));
            SymbolLayer layer = new SymbolLayer(INFO_WINDOW_ID, INFO_WINDOW_ID);
            layer.setProperties(PropertyFactory.iconImage("{id}"),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                    PropertyFactory.iconAllowOverlap(true));
            addLayer(layer, MapboxLayerType.InfoWindow, 0);
        });
    }

    private void hideInfoWindow() {
        removeLayerWithId(INFO_WINDOW_ID);
        removeSourceWithId(INFO_WINDOW_ID);
    }

    /**
     * The topmost layer with a feature at the tap gets it; any other selection is deselected
     * first. A tap on no feature deselects.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);
        List<MapboxLayer> topFirst = new ArrayList<>(layers);
        topFirst.sort((a, b) -> compare(b.layerType, b.zIndex, a.layerType, a.zIndex));
        for (MapboxLayer layer : topFirst) {
            List<Feature> features = layer.getFeaturesForPoint(screenPoint);
            if (!CollectionUtils.isEmpty(features)) {
                deselect();
                if (layer.onSelectMarker(features.get(0))) {
                    selectedLayer = layer;
                    selectedFeature = features.get(0);
                }
                return true;
            }
        }
        deselect();
        return false;
    }

    private void deselect() {
        if (selectedLayer != null) {
            hideInfoWindow();
            selectedLayer.onDeselectMarker(selectedFeature);
            selectedLayer = null;
            selectedFeature = null;
        }
    }

    private static int compare(MapboxLayerType type1, float zIndex1, MapboxLayerType type2, float zIndex2) {
        return type1 != type2 ? type1.compareTo(type2) : Float.compare(zIndex1, zIndex2);
    }
}
