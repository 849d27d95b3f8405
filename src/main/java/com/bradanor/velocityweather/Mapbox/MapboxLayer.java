package com.bradanor.velocityweather.Mapbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

/**
 * A layer of weather data that the map wrapper hosts. The wrapper sets weatherMap, zIndex and
 * layerType from the options, then calls onCreate; a map tap on one of the layer's features
 * comes to onSelectMarker, and onDeselectMarker follows when the tap goes elsewhere.
 */
public abstract class MapboxLayer {
    protected WeatherMap weatherMap;
    protected float zIndex;
    protected MapboxLayerType layerType;
    private boolean useInfoWindow;

    void create(WeatherMap weatherMap, MapboxLayerOptions options) {
        this.weatherMap = weatherMap;
        zIndex = options.getZIndex();
        layerType = options.getLayerType();
        useInfoWindow = options.isUseInfoWindow();
        onCreate(options);
    }

    protected abstract void onCreate(MapboxLayerOptions options);

    protected abstract void onDestroy();

    /**
     * The style layer whose features answer taps.
     */
    public abstract String getLayerId();

    protected MapboxMap getMapboxMap() {
        return weatherMap.getMapboxMap();
    }

    protected Context getContext() {
        return weatherMap.getContext();
    }

    /**
     * The screen density, e.g. 2 on a 320 dpi screen.
     */
    protected float getScale() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    protected boolean isUseInfoWindow() {
        return useInfoWindow;
    }

    protected List<Feature> getFeaturesForPoint(PointF point) {
        return getMapboxMap().queryRenderedFeatures(point, getLayerId());
    }

    /**
     * Returns true when the layer takes the feature as its selected marker.
     */
    protected boolean onSelectMarker(Feature feature) {
        return false;
    }

    protected void onDeselectMarker(Feature feature) {
    }

    /**
     * The selected marker goes away with the layer.
     */
    protected void removeMarkerFromLayer(Feature marker) {
    }

    public static class SymbolGenerator {
        /**
         * Lays the view out at its own size and draws it into a bitmap.
         */
        public static Bitmap generate(View view) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
