/*
 * Draws tropical cyclones on a Mapbox map and shows a callout when one of their points is tapped.
 * Cyclone data comes from the loader callback or an API response, and both paths store the list
 * and call addCyclonesToMap. That method waits for the map style, then for each cyclone adds one
 * line layer per history segment, track segment and end-points line, plus one cone fill layer, and
 * gathers point features into trackPoints and historyPoints. It then publishes those two lists as
 * two symbol layers. The style field is set inside that callback, and the add helpers and
 * onSelectMarker read it afterwards. A tap is matched back to the stored cyclone data through the
 * name, type and hash properties that each point feature carries.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneResources;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCyclonesContract;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCyclonesLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Map layer that acts as both the loader's callback and an API callback, and turns the cyclone
 * list into Mapbox sources and layers.
 */
public class TropicalCycloneLayer extends MapboxLayer implements TropicalCyclonesContract.LoadTropicalCyclonesCallback, APICallback<TropicalCycloneArray> {
    /**
     * Created in onCreate and set to null in onDestroy; onTropicalCyclonesLoaded checks for null
     * so it can ignore results that arrive after teardown.
     */
    protected TropicalCyclonesContract.Loader loader;
    /**
     * Last list received; findCyclonePoint searches it to turn a tapped feature back into its
     * cyclone and point.
     */
    protected List<TropicalCyclone> tropicalCyclones;

    /**
     * Captured in the getStyle callback of addCyclonesToMap; every add helper and onSelectMarker
     * need it to be set before they can register images and sources.
     */
    protected Style style;
    /**
     * Property keys written on every point feature. The icon key drives the symbol image, and the
     * name, type and hash keys let onSelectMarker find the source data again.
     */
    protected final String TROPICAL_CYCLONE_POINT_ICON_PROPERTY = "tropical_cyclone_icon_property";
    protected final String TROPICAL_CYCLONE_POINT_COLOR_PROPERTY = "tropical_cyclone_color_property";
    protected final String TROPICAL_CYCLONE_POINT_NAME_PROPERTY = "tropical_cyclone_name_property";
    protected final String TROPICAL_CYCLONE_POINT_HASH_PROPERTY = "tropical_cyclone_hash_property";
    protected final String TROPICAL_CYCLONE_POINT_TYPE_PROPERTY = "tropical_cyclone_type_property";

    /**
     * Id prefixes for the per-cyclone line and polygon sources and layers; onDestroy removes them
     * by matching these substrings.
     */
    protected final String TROPICAL_CYCLONE_HISTORY_LINE_PREFIX = "tropical_cyclone_history_line";
    protected final String TROPICAL_CYCLONE_TRACK_LINE_PREFIX = "tropical_cyclone_track_line";
    protected final String TROPICAL_CYCLONE_CONE_POLYGON_PREFIX = "tropical_cyclone_cone_polygon";
    protected final String TROPICAL_CYCLONE_END_POINTS_PREFIX = "tropical_cyclone_end_points";

    /**
     * Each string serves as the id of both a GeoJSON source and its symbol layer;
     * getFeaturesForPoint queries these two layers.
     */
    protected final String TROPICAL_CYCLONES_POINTS = "tropical_cyclones_points";
    protected final String TROPICAL_CYCLONES_HISTORY_POINTS = "tropical_cyclones_history_points";

    /**
     * Prefix for callout bitmaps cached in the style, one per cyclone name and point hash.
     */
    protected final String TROPICAL_CYCLONES_CALLOUT_IMAGE_PREFIX = "tropical_cyclones_callout_image";

    /**
     * Point features are appended here while cyclones are added and are then published as one
     * source per list.
     */
    protected final List<Feature> trackPoints;
    protected final List<Feature> historyPoints;

    public TropicalCycloneLayer() {
        trackPoints = new ArrayList<>();
        historyPoints = new ArrayList<>();
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Rejects options of any other type before the loader is built.
        Preconditions.checkInstanceOf(options, TropicalCycloneLayerOptions.class);

        Log.e("!!! onCreate Tropicalyclones layer");
        // The loader uses the options' max age, and its results come back to
        // onTropicalCyclonesLoaded because this layer is the callback.
        loader = new TropicalCyclonesLoader(options.getMaxAge());
        loader.getTropicalCyclones(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping the loader makes any later onTropicalCyclonesLoaded call return without
        // drawing.
        loader = null;
        // Remove layers/sources
        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_HISTORY_LINE_PREFIX);
        // Each layer is removed before its source, because Mapbox refuses to remove a source that
        // a layer still uses.
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_HISTORY_LINE_PREFIX);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_TRACK_LINE_PREFIX);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_TRACK_LINE_PREFIX);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_CONE_POLYGON_PREFIX);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_CONE_POLYGON_PREFIX);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_END_POINTS_PREFIX);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_END_POINTS_PREFIX);

        // These two ids are matched as substrings like the prefixes above, which removes the point
        // source and layer of the same name.
        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONES_POINTS);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONES_POINTS);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONES_HISTORY_POINTS);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONES_HISTORY_POINTS);
    }

    @Override
    protected List<Feature> getFeaturesForPoint(PointF point) {
        // Only the two point symbol layers are queried, so taps on lines or the cone polygon
        // produce no features.
        return getMapboxMap().queryRenderedFeatures(point, TROPICAL_CYCLONES_POINTS, TROPICAL_CYCLONES_HISTORY_POINTS);
    }

    /**
     * Nothing to undo here, because the selection state lives in the info window feature handed to
     * weatherMap.
     */
    protected void removeMarkerFromLayer(Feature feature) {
        // No implementation needed
    }

    protected boolean onSelectMarker(Feature feature) {
        // With info windows off, or when a feature lacks any of the three lookup properties,
        // nothing is shown but true is still returned.
        if (isUseInfoWindow()) {
            if (feature.hasProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY) &&
                feature.hasProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY) &&
                feature.hasProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY)) {

                String cycloneName = feature.getStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY);
                // The hash was stored from point.hashCode() when the feature was built, and
                // findCyclonePoint compares it against the hash codes of the stored points.
                int cyclonePointHash = feature.getNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY).intValue();

                // A null result means the name, type or hash no longer matches the stored list,
                // and the selection is then reported as not handled.
                Pair<TropicalCyclone, TropicalCyclonePoint> cyclonePointPair = findCyclonePoint(feature);
                if (cyclonePointPair == null) {
                    return false;
                }

                TropicalCyclone cyclone = cyclonePointPair.first;
                TropicalCyclonePoint cyclonePoint = cyclonePointPair.second;

                // For example, cyclone "Ida" with point hash 12345 gives
                // "tropical_cyclones_callout_image_Ida_12345".
                String imageName = String.format("%s_%s_%d", TROPICAL_CYCLONES_CALLOUT_IMAGE_PREFIX, cycloneName, cyclonePointHash);
                // The callout is inflated and rendered to a bitmap only the first time; later taps
                // on the same point reuse the image already in the style.
                if (style.getImage(imageName) == null) {
                    View infoWindow = createInfoWindow(getContext(), cyclone, cyclonePoint);
                    Bitmap infoWindowImage = SymbolGenerator.generate(infoWindow);
                    style.addImage(imageName, infoWindowImage);
                }
                // The new feature keeps only the geometry and id of the tapped one; its "id"
                // property carries the callout image name to weatherMap.showInfoWindow.
                Feature infoWindowFeature = Feature.fromGeometry(feature.geometry(), null, feature.id());
                infoWindowFeature.addBooleanProperty("selected", true);
                infoWindowFeature.addStringProperty("id", imageName);

                weatherMap.showInfoWindow(infoWindowFeature);
            }
        }
        return true;
    }

    /**
     * Nothing to clear on deselection for this layer.
     */
    @Override
    protected void onDeselectMarker(Feature feature) {
        // No implementation needed
    }

    @Override
    public String getLayerId() {
        // The track points id is the id this layer reports for itself.
        return TROPICAL_CYCLONES_POINTS;
    }

    /**
     * Errors and missing data leave the map unchanged; nothing is drawn and no state changes.
     */
    @Override
    public void onError(Error e) {
        // No implementation needed
    }

    @Override
    public void onDataNotAvailable() {
        // No implementation needed
    }

    @Override
    public void onTropicalCyclonesLoaded(List<TropicalCyclone> cyclones) {
        Log.e("!!! onTropicalCyclonesLoaded");
        // An answer that arrives after onDestroy dropped the loader draws nothing.
        if (loader == null) {
            return;
        }
        // The stored list must be the one drawn, because tap lookups rely on matching these
        // objects.
        this.tropicalCyclones = cyclones;
        addCyclonesToMap(cyclones);
    }

    @Override
    public void onResponse(TropicalCycloneArray cyclones) {
        // Follows the same path as loader results, with the TropicalCycloneArray used directly as
        // the cyclone list.
        this.tropicalCyclones = cyclones;
        addCyclonesToMap(cyclones);
    }

    private void addCyclonesToMap(final List<TropicalCyclone> cyclones) {
        // All drawing happens inside the style callback, because images and sources can only be
        // added once a style is available.
        getMapboxMap().getStyle(style -> {
            Log.d("!!! addTropicalCyclonesToMap " + cyclones);

            TropicalCycloneLayer.this.style = style;

            // addCyclone adds line and polygon layers right away, and only collects the point
            // features for the two symbol layers built below.
            for (TropicalCyclone cyclone : cyclones) {
                addCyclone(cyclone);
            }

            GeoJsonSource trackPointsSource = new GeoJsonSource(TROPICAL_CYCLONES_POINTS);
            trackPointsSource.setGeoJson(FeatureCollection.fromFeatures(trackPoints));
            SymbolLayer trackPointsLayer = new SymbolLayer(TROPICAL_CYCLONES_POINTS, trackPointsSource.getId());
            // The "{key}" token makes each feature pick the style image whose name is stored in
            // its icon property, so one layer can show many different icons.
            trackPointsLayer.setProperties(
                    PropertyFactory.iconImage("{" + TROPICAL_CYCLONE_POINT_ICON_PROPERTY + "}"),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.iconAllowOverlap(true));

            // Track points sit 0.1 above the history point layer's zIndex, while lines and the
            // cone use zIndex + 0.2.
            weatherMap.addLayer(trackPointsLayer, MapboxLayerType.PointData, zIndex + 0.1f);
            style.addSource(trackPointsSource);

            GeoJsonSource historyPointsSource = new GeoJsonSource(TROPICAL_CYCLONES_HISTORY_POINTS);
            historyPointsSource.setGeoJson(FeatureCollection.fromFeatures(historyPoints));
            SymbolLayer historyPointsLayer = new SymbolLayer(TROPICAL_CYCLONES_HISTORY_POINTS, historyPointsSource.getId());
            historyPointsLayer.setProperties(
                    PropertyFactory.iconImage("{" + TROPICAL_CYCLONE_POINT_ICON_PROPERTY + "}"),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.iconAllowOverlap(true));

            weatherMap.addLayer(historyPointsLayer, MapboxLayerType.PointData, zIndex);
            style.addSource(historyPointsSource);
        });
    }

    private void addCyclone(TropicalCyclone cyclone) {

        // The history and cone lists are read without null checks, and only the polygon list is
        // checked for null; empty lists are skipped, which also keeps addTrackPoints' non-empty
        // precondition.
        if (!cyclone.historyPoints.isEmpty()) {
            addHistoryPoints(cyclone.historyPoints, cyclone.name);
        }

        if (!cyclone.conePoints.isEmpty()) {
            addTrackPoints(cyclone.conePoints, cyclone.name);
        }

        if (cyclone.polygonPoints != null &&
                !cyclone.polygonPoints.isEmpty()) {
            addConePolygon(cyclone.polygonPoints, cyclone.name);
        }
    }

    /**
     * Each point becomes one feature, and each pair of neighbours becomes its own line layer, so n
     * points give n features and n - 1 segments.
     */
    private void addHistoryPoints(List<TropicalCyclonePoint> historyTropicalPoints, String name) {
        List<Feature> features = new ArrayList<>();
        for (int i = 0; i < historyTropicalPoints.size(); i++) {
            TropicalCyclonePoint point = historyTropicalPoints.get(i);

            // Get styling
            int color = Resources.hurricaneColors.get(point.classificationValue);

            // In cases with no color resource just use the default.
            if (color == 0) {
                // Missing colours are treated as 0 and replaced by the default, so unknown
                // classifications still draw.
                color = TropicalCycloneResources.DEFAULT_COLOR;
            }

            // One dot image per colour is shared by all cyclones; the colour int is formatted as
            // signed decimal, so opaque colours give negative numbers in the name.
            String bitmapName = String.format("tropical_cyclone_history_point_image_%d", color);

            if (style.getImage(bitmapName) == null) {
                // The base dot size is 30 scaled by getScale(); for example, a scale of 2 gives a
                // 60 by 60 bitmap.
                int size = (int) (30 * getScale());
                Bitmap pointImage = TropicalCycloneResources.getHistoryPointBitmap(size, size, color);
                style.addImage(bitmapName, pointImage);
            }

            Feature feature = Feature.fromGeometry(Point.fromLngLat(point.coordinate.longitude, point.coordinate.latitude));
            feature.addStringProperty(TROPICAL_CYCLONE_POINT_ICON_PROPERTY, bitmapName);
            feature.addStringProperty(TROPICAL_CYCLONE_POINT_COLOR_PROPERTY, ColorUtils.colorToRgbaString(color));
            feature.addStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY, name);
            feature.addNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY, point.hashCode());
            // The history type code tells findCyclonePoint to search historyPoints when this
            // feature is tapped.
            feature.addNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY, PointType.historyType);
            features.add(feature);

            // The last point has no successor, so it gets a dot but no segment.
            if (i < historyTropicalPoints.size() - 1) {
                TropicalCyclonePoint startPoint = point;
                TropicalCyclonePoint endPoint = historyTropicalPoints.get(i + 1);

                Point start = Point.fromLngLat(startPoint.coordinate.longitude, startPoint.coordinate.latitude);
                Point end = Point.fromLngLat(endPoint.coordinate.longitude, endPoint.coordinate.latitude);

                // For example, segment 0 of "Ida" gets the id
                // "tropical_cyclone_history_line_0_Ida", which contains the history line prefix
                // that onDestroy matches.
                String lineName = String.format("%s_%d_%s", TROPICAL_CYCLONE_HISTORY_LINE_PREFIX, i, name);
                List<Point> points = new ArrayList<>();
                points.add(start);
                points.add(end);
                GeoJsonSource lineSource = new GeoJsonSource(lineName, FeatureCollection.fromFeatures(new Feature[]{
                        Feature.fromGeometry(LineString.fromLngLats(points))}));
                LineLayer layer = new LineLayer(lineName, lineSource.getId());

                // Each segment takes the colour of its starting point's classification.
                layer.setProperties(PropertyFactory.lineColor(color),
                        PropertyFactory.lineWidth(1.0f * getScale()));

                weatherMap.addLayer(layer, layerType, this.zIndex + 0.2f);

                style.addSource(lineSource);
            }
        }

        // The features are kept here until addCyclonesToMap builds the single history points
        // source from them.
        historyPoints.addAll(features);
    }

    /**
     * The first point becomes the base marker with no line; each later point gets a fan icon, a
     * segment back to the previous point and, when present, an end-points line.
     */
    private void addTrackPoints(List<TropicalCyclonePoint> tropicalPoints, String name) {
        Preconditions.checkNotNullOrEmpty(tropicalPoints, "tropicalPoints cannot be null or empty");

        addBasePoint(tropicalPoints.get(0), name);
        // A one-point track draws only the base marker.
        if (tropicalPoints.size() < 2) {
            return;
        }
        for (int i = 1; i < tropicalPoints.size(); i++) {
            TropicalCyclonePoint point = tropicalPoints.get(i);

            addTrackPoint(point, name);
            // The current point is passed as the start, so the segment's colour comes from the
            // current point and it runs back to the previous point.
            addTrackLine(point, tropicalPoints.get(i - 1), i, name);

            // End-point lists with fewer than two entries are skipped, which matches the size
            // precondition in addEndPointsLine.
            if (point.endPoints != null && point.endPoints.size() >= 2) {
                addEndPointsLine(point.endPoints, i, name);
            }
        }
    }

    private void addBasePoint(TropicalCyclonePoint point, String name) {
        Preconditions.checkNotNull(point, "point cannot be null");
        int size = (int)(30 * getScale());
        Bitmap pointImage = TropicalCycloneResources.getBasePointBitmap(getContext(), point.classificationValue, size);
        // One base icon per classification value is shared across cyclones.
        String imageName = String.format("tropical_base_point_%s", point.classificationValue);
        if (style.getImage(imageName) == null) {
            style.addImage(imageName, pointImage);
        }
        Feature feature = Feature.fromGeometry(Point.fromLngLat(point.coordinate.longitude, point.coordinate.latitude));
        feature.addStringProperty(TROPICAL_CYCLONE_POINT_ICON_PROPERTY, imageName);
        feature.addStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY, name);
        // The base type tells findCyclonePoint to look only at conePoints[0].
        feature.addNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY, PointType.baseType);
        feature.addNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY, point.hashCode());
        trackPoints.add(feature);
    }

    private void addTrackPoint(TropicalCyclonePoint point, String name) {
        Preconditions.checkNotNull(point, "point cannot be null");

        int size = (int)(30 * getScale());
        // Track points use the fan icon, while the first point uses the base icon.
        Bitmap pointImage = TropicalCycloneResources.getFanPointBitmap(getContext(), point.classificationValue, size);
        String imageName = String.format("tropical_cyclone_track_point_%s", point.classificationValue);
        if (style.getImage(imageName) == null) {
            style.addImage(imageName, pointImage);
        }
        Feature feature = Feature.fromGeometry(Point.fromLngLat(point.coordinate.longitude, point.coordinate.latitude));
        feature.addStringProperty(TROPICAL_CYCLONE_POINT_ICON_PROPERTY, imageName);
        feature.addStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY, name);
        feature.addNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY, point.hashCode());
        // The cone type tells findCyclonePoint to search the full conePoints list.
        feature.addNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY, PointType.coneType);
        trackPoints.add(feature);
    }

    private void addTrackLine(TropicalCyclonePoint startPoint, TropicalCyclonePoint endPoint, int index, String name) {
        Preconditions.checkNotNull(startPoint, "startPoint cannot be null");
        Preconditions.checkNotNull(endPoint, "endPoint cannot be null");

        // Get styling
        int color = Resources.hurricaneColors.get(startPoint.classificationValue);

        // In cases with no color resource just use the default.
        if (color == 0) {
            color = TropicalCycloneResources.DEFAULT_COLOR;
        }

        Point start = Point.fromLngLat(startPoint.coordinate.longitude, startPoint.coordinate.latitude);
        Point end = Point.fromLngLat(endPoint.coordinate.longitude, endPoint.coordinate.latitude);

        // The index comes from addTrackPoints' loop, which starts at 1, so track segment ids begin
        // at "_1_".
        String lineName = String.format("%s_%d_%s", TROPICAL_CYCLONE_TRACK_LINE_PREFIX, index, name);
        List<Point> points = new ArrayList<>();
        points.add(start);
        points.add(end);
        GeoJsonSource lineSource = new GeoJsonSource(lineName, FeatureCollection.fromFeatures(new Feature[]{
                Feature.fromGeometry(LineString.fromLngLats(points))}));
        LineLayer layer = new LineLayer(lineName, lineSource.getId());

        layer.setProperties(PropertyFactory.lineColor(color),
                PropertyFactory.lineWidth(1.0f * getScale()));

        weatherMap.addLayer(layer, layerType, this.zIndex + 0.2f);

        style.addSource(lineSource);
    }

    /**
     * Draws the point's end positions as one thin polyline in the default colour, at half the
     * width of the track lines.
     */
    private void addEndPointsLine(List<LatLng> endPoints, int index, String name) {
        Preconditions.checkNotNullOrSize(endPoints, 2, "polygonPoints cannot be null or has size < 2");

        List<Point> points = new ArrayList<>();
        for (LatLng point : endPoints) {
            points.add(Point.fromLngLat(point.longitude, point.latitude));
        }
        int color = TropicalCycloneResources.DEFAULT_COLOR;

        // Shares the index of the track segment that ends at the same point, so each point has at
        // most one end-points line.
        String lineName = String.format("%s_%d_%s", TROPICAL_CYCLONE_END_POINTS_PREFIX, index, name);
        GeoJsonSource lineSource = new GeoJsonSource(lineName, FeatureCollection.fromFeatures(new Feature[]{
                Feature.fromGeometry(LineString.fromLngLats(points))}));
        LineLayer layer = new LineLayer(lineName, lineSource.getId());
        layer.setProperties(PropertyFactory.lineColor(color),
                            PropertyFactory.lineWidth(0.5f * getScale()));
        weatherMap.addLayer(layer, layerType, this.zIndex + 0.2f);
        style.addSource(lineSource);
    }

    /**
     * Builds the forecast cone as a single-ring polygon from the given vertices in list order.
     */
    private void addConePolygon(List<LatLng> polygonPoints, String name) {

        Preconditions.checkNotNullOrEmpty(polygonPoints, "polygonPoints cannot be null or empty");

        List<Point> points = new ArrayList<>(polygonPoints.size());
        for (LatLng point : polygonPoints) {
            points.add(Point.fromLngLat(point.longitude, point.latitude));
        }
        List<List<Point>> coordinates = new ArrayList<>();
        coordinates.add(points);
        // The id has no index, so each cyclone name gets exactly one cone source and layer.
        String polygonName = String.format("%s_%s", TROPICAL_CYCLONE_CONE_POLYGON_PREFIX, name);
        GeoJsonSource polySource = new GeoJsonSource(polygonName);
        polySource.setGeoJson(Polygon.fromLngLats(coordinates));

        FillLayer polyLayer = new FillLayer(polygonName, polySource.getId());

        // The fill uses the AARRGGBB form, with alpha 0x8C (140 of 255, about 55% opaque) gray,
        // outlined in the default colour.
        polyLayer.setProperties(PropertyFactory.fillColor(Color.parseColor("#8C6A6A6A")),
                PropertyFactory.fillOutlineColor(TropicalCycloneResources.DEFAULT_COLOR),
                PropertyFactory.lineWidth(0.5f * getScale()));

        weatherMap.addLayer(polyLayer, layerType, this.zIndex + 0.2f);
        style.addSource(polySource);
    }

    /**
     * Returns null when no cyclone has the name, when the type code is unknown, or when no point's
     * hash matches.
     */
    private Pair<TropicalCyclone, TropicalCyclonePoint> findCyclonePoint(Feature feature) {
        String cycloneName = feature.getStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY);
        int pointType = feature.getNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY).intValue();
        int cyclonePointHash = feature.getNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY).intValue();

        // Find cyclone
        TropicalCyclone infoWindowCyclone = null;
        // The loop has no break, so if two cyclones share a name the last one wins.
        for (TropicalCyclone cyclone : tropicalCyclones) {
            if (cycloneName.equals(cyclone.name)) {
                infoWindowCyclone = cyclone;
            }
        }
        if (infoWindowCyclone == null) {
            return null;
        }

        // Find point
        List<TropicalCyclonePoint> points = null;
        // A base feature can only be the first cone point, so it is the only candidate.
        if (pointType == PointType.baseType) {
            points = new ArrayList<>();
            points.add(infoWindowCyclone.conePoints.get(0));
        }
        else if (pointType == PointType.historyType) {
            points = infoWindowCyclone.historyPoints;
        }
        else if (pointType == PointType.coneType) {
            points = infoWindowCyclone.conePoints;
        }

        if (points == null) {
            return null;
        }

        TropicalCyclonePoint infoWindowPoint = null;
        // Unlike the name search, the first point with a matching hash is taken.
        for (TropicalCyclonePoint p : points) {
            if (p.hashCode() == cyclonePointHash) {
                infoWindowPoint = p;
                break;
            }
        }
        if (infoWindowPoint == null) {
            return null;
        }

        return new Pair<>(infoWindowCyclone, infoWindowPoint);
    }

    /**
     * The view is inflated without a parent, and onSelectMarker turns it into a bitmap instead of
     * attaching it.
     */
    private View createInfoWindow(Context context, TropicalCyclone infoWindowCyclone, TropicalCyclonePoint infoWindowPoint) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.wm_mapbox_info_window_layout, null);

        TextView titleTextView =  view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subtitleTextView = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView weatherImageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView arrowImageView = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        // Hide the image and arrow view - we won't use them
        weatherImageView.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);

        titleTextView.setText(infoWindowCyclone.name);
        subtitleTextView.setText(buildInfoText(infoWindowCyclone, infoWindowPoint));

        return view;
    }

    /**
     * Builds the multi-line callout text; wind, gust, pressure and movement lines appear only when
     * their values are present.
     */
    private String buildInfoText(TropicalCyclone cyclone, TropicalCyclonePoint point) {
        String info = "Category: " + point.classificationText;
        // Coordinates are rounded to whole degrees. For example, 25.6, -80.2 gives "26N 80W"; a
        // value of exactly 0 counts as S or W because the tests are strictly greater than zero.
        info += "\nLocation: " + String.format(Locale.US, "%.0f%s %.0f%s", Math.abs(point.coordinate.latitude), point.coordinate.latitude > 0 ? "N" : "S",
                Math.abs(point.coordinate.longitude), point.coordinate.longitude > 0 ? "E" : "W");
        if (point.windMaxSustained != null) {
            info += "\nWind Speed: " + point.windMaxSustained.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        if (point.windGust != null) {
            info += "\nGust: " + point.windGust.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }

        // Pressure and movement are added only for points of type 1, and only when the cyclone has
        // both a pressure and a speed.
        if (point.type == 1 && cyclone.pressure != null && cyclone.speed != null) {
            info += "\nPressure: " + cyclone.pressure.getDescription();
            info += "\nMovement: " + cyclone.getWindDirectionDescription() + "-" + cyclone.speed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }

        // Gives text such as "Mon 3:05 PM", using the formatter's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("EEE h:mm aa", Locale.US);
        info += "\nTime: " + format.format(point.time);
        return info;
    }

    /**
     * Codes stored in each feature's type property and read back through intValue() in
     * findCyclonePoint.
     */
    private static class PointType {
        public static int historyType = 1;
        public static int baseType = 2;
        public static int coneType = 3;
    }
}
