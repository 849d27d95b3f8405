/*
 * Draws tropical spaghetti plots: for each storm, every model track with at least two points
 * becomes a colored line with a dot at its first point, and a bitmap title sits at the last point.
 * All titles share one symbol layer whose source holds the features kept in modelsByFeature.
 * Selecting a title finds its model by id and position, adds a highlighted copy of that track
 * under "_selected" ids, and shows a callout with the time of the model's last point. The style is
 * captured in drawPlots, and later calls that use it (drawPlot, onSelectMarker, removeModelLayers)
 * rely on a draw having already happened. Deselection and onDestroy remove layers by rebuilding
 * the same id patterns drawModel uses.
 */
package com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsContract;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsLoader;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiResources;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("ALL")
public class SpaghettiPlotLayer extends MapboxLayer implements SpaghettiPlotsContract.LoadSpaghettiPlotsCallback {

    /**
     * Weekday, 12-hour time and AM/PM in US English, for example "Tue 3:05 PM". The instance is
     * shared by every layer instance.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm aa", Locale.US);
    /**
     * Maps each title feature to its model. Storms can share a model name, so both id and geometry
     * separate the keys.
     */
    private final Map<Feature, SpaghettiPlotModel> modelsByFeature = new ConcurrentHashMap<>();
    private SpaghettiPlotsContract.Loader loader;
    private List<SpaghettiPlot> plots = new ArrayList<>();
    private Style style;
    /**
     * Model name whose "_selected" layers are currently drawn, or null when nothing is
     * highlighted.
     */
    private String selectedName;
    /**
     * Model the current callout bitmap was built for; onSelectMarker rebuilds the bitmap when a
     * different model is selected.
     */
    private SpaghettiPlotModel calloutModel;

    private void drawPlots(List<SpaghettiPlot> plots) {
        getMapboxMap().getStyle(style -> {
            // Stored for later use outside a style callback, by drawPlot, onSelectMarker and
            // removeModelLayers.
            this.style = style;
            for (SpaghettiPlot plot : plots) {
                drawPlot(plot);
            }
        });
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        Preconditions.checkInstanceOf(options, SpaghettiPlotLayerOptions.class);

        // The options' maximum age is passed to the loader; the loader calls back into
        // onSpaghettiPlotsLoaded.
        loader = new SpaghettiPlotsLoader(options.getMaxAge());
        loader.getSpaghettiPlots(this);
    }

    @Override
    protected void onDeselectMarker(Feature feature) {
        // removeModelLayers returns at once on a null name, so deselecting with nothing selected
        // does nothing.
        removeModelLayers(selectedName, true);
        selectedName = null;
    }

    @Override
    protected void onDestroy() {
        // Clearing the loader is what makes a late onSpaghettiPlotsLoaded return early.
        loader = null;
        for (SpaghettiPlot plot : plots) {
            for (SpaghettiPlotModel spaghettiPlotModel : plot.models) {
                // Both the normal and the highlighted variant are removed for every model, whether
                // or not it was selected.
                removeModelLayers(spaghettiPlotModel.name, false);
                removeModelLayers(spaghettiPlotModel.name, true);
            }
        }
        // The shared title layer is removed before its source so the source is no longer in use.
        weatherMap.removeLayerWithId(Constants.SPAGHETTI_PLOT_TITLES_LAYER);
        weatherMap.removeSourceWithId(Constants.SPAGHETTI_PLOT_TITLE_SOURCE);
        modelsByFeature.clear();
    }

    @Override
    protected boolean onSelectMarker(Feature feature) {
        if (isUseInfoWindow()) {
            SpaghettiPlotModel selectedModel = null;
            // Clears the previous highlight before another one is drawn.
            removeModelLayers(selectedName, true);
            for (Map.Entry<Feature, SpaghettiPlotModel> entry : modelsByFeature.entrySet()) {
                SpaghettiPlotModel model = entry.getValue();
                // Title features use the model name as their id, and storms can share a model
                // name, so the clicked title is matched by id and position.
                if (feature.id().equals(model.name) && feature.geometry().equals(entry.getKey().geometry())) {
                    selectedName = model.name;
                    selectedModel = model;
                    // Passing true builds "_selected" ids, so only one highlighted copy per model
                    // name can exist.
                    drawModel(model, selectedName, true);
                    break;
                }
            }
            // The callout image id is "spaghetti_callout_image_<feature id>". It is built once and
            // reused on later selections of the same model; another storm's model of that name
            // builds it again.
            String id = String.format("%s_%s", Constants.CALLOUT_ICON_NAME_PREFIX, feature.id());
            if (style.getImage(id) == null || selectedModel != calloutModel) {
                // The callout shows the time of the model's final point, which is also where its
                // title sits.
                Bitmap bm = SymbolGenerator.generate(createCalloutView(getContext(), selectedModel.points.get(selectedModel.points.size() - 1)));
                style.addImage(id, bm);
                calloutModel = selectedModel;
            }

            // A copy with the same geometry and id, but none of the title's properties, is what
            // gets passed to the info window.
            Feature f = Feature.fromGeometry(feature.geometry(), null, feature.id());

            f.addBooleanProperty(Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY, true);
            // Carries the callout bitmap id built above, so the info window can find the image
            // added to the style.
            f.addStringProperty("id", id);

            weatherMap.showInfoWindow(f);


            return true;
        }
        // The click is reported as handled whether or not info windows are in use.
        return true;
    }

    @Override
    public void onSpaghettiPlotsLoaded(List<SpaghettiPlot> plots) {
        // An answer that arrives after onDestroy dropped the loader draws nothing.
        if (loader == null) {
            return;
        }
        // A copy, so later changes to the caller's list do not alter what onDestroy iterates.
        this.plots = new ArrayList<>(plots);
        drawPlots(plots);
    }

    @Override
    protected void removeMarkerFromLayer(Feature marker) {
        if (modelsByFeature.containsKey(marker)) {
            // Only the model mapping is dropped; the map layers drawn for it stay.
            modelsByFeature.remove(marker);
        }
    }

    public void setOnSpaghettiPlotClickListener(OnSpaghettiPlotClickListener l) {

    }

    private void drawPlot(SpaghettiPlot plot) {
        for (SpaghettiPlotModel model : plot.models) {
            // A line needs at least two points, so empty, null and single-point tracks are
            // skipped, with no line and no title.
            if (CollectionUtils.isEmpty(model.points) || model.points.size() <= 1) {
                continue;
            }

            // Passing the storm name puts it at the end of each id, so same-named models from
            // different storms get separate layers.
            drawModel(model, plot.name, false);
            LatLng point = model.points.get(model.points.size() - 1).coordinate;

            // Title text size grows with the map scale; for example, a scale of 2 gives 30.
            final int font = (int) (getScale() * 15);
            // The image id uses the model name only, so a later model with the same name replaces
            // this bitmap in the style.
            final String id = String.format("%s_%s", Constants.SPAGHETTI_PLOT_TITLE_ICON_NAME_PREFIX, model.name);
            // The title text uses a darkened version of the track color.
            Bitmap textAsBitmap = SpaghettiResources.getTextBitmap(font, darkenColor(model.color), model.name);

            Feature feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude), null, model.name);

            feature.addStringProperty(Constants.SPAGHETTI_PLOT_NAME_PROPERTY, model.name);
            feature.addStringProperty(Constants.SPAGHETTI_PLOT_ICON_PROPERTY, id);

            modelsByFeature.put(feature, model);
            style.addImage(id, textAsBitmap);
        }

        GeoJsonSource source = (GeoJsonSource) style.getSource(Constants.SPAGHETTI_PLOT_TITLE_SOURCE);
        if (source == null) {
            source = new GeoJsonSource(Constants.SPAGHETTI_PLOT_TITLE_SOURCE);
            style.addSource(source);
        }

        // The source's contents are replaced with the titles of every plot drawn so far, not just
        // this one.
        source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList(this.modelsByFeature.keySet())));

        SymbolLayer titleSymbolLayer = (SymbolLayer) style.getLayer(Constants.SPAGHETTI_PLOT_TITLES_LAYER);
        // Created only on the first draw; later plots only refresh the shared source.
        if (titleSymbolLayer == null) {
            titleSymbolLayer = new SymbolLayer(Constants.SPAGHETTI_PLOT_TITLES_LAYER, source.getId());

            // The "{...}" token reads each feature's icon id property. Ignoring placement and
            // allowing overlap keeps every title visible even when titles collide.
            titleSymbolLayer.setProperties(PropertyFactory.iconImage("{" + Constants.SPAGHETTI_PLOT_ICON_PROPERTY + "}"),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.iconAllowOverlap(true));
            weatherMap.addLayer(titleSymbolLayer, layerType, zIndex);
        }
    }

    private void drawModel(SpaghettiPlotModel model, String plotName, boolean isSelected) {
        List<Point> points = new ArrayList<>(model.points.size());

        // The coordinates are converted to longitude-first GeoJSON points for both variants.
        for (SpaghettiPlotPoint point : model.points) {
            LatLng coordinate = point.coordinate;
            points.add(Point.fromLngLat(coordinate.longitude, coordinate.latitude));
        }

        if (isSelected) {
            // This id is the same string as frontPointLayerId; Mapbox keeps source ids and layer
            // ids apart.
            final String pointSourceId = String.format("%s_points_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String backLineLayerId = String.format("%s_back_line_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String backPointLayerId = String.format("%s_back_points_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String frontPointLayerId = String.format("%s_points_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String lineLayerId = String.format("%s_line_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String titleSourceId = String.format("%s_title_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String titleLayerId = String.format("%s_title_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);

            GeoJsonSource pointSource = new GeoJsonSource(pointSourceId,
                    FeatureCollection.fromFeatures(new Feature[]{
                            (Feature.fromGeometry(LineString.fromLngLats(points)))}));

            LineLayer lineBackLayer = new LineLayer(backLineLayerId, pointSource.getId())
                    .withProperties(
                            PropertyFactory.lineColor(Color.WHITE),
                            PropertyFactory.lineWidth(6.0f),
                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND));

            CircleLayer circleBackLayer = new CircleLayer(backPointLayerId, pointSource.getId())
                    .withProperties(PropertyFactory.circleColor(Color.WHITE),
                            PropertyFactory.circleRadius(7.0f));

            CircleLayer circleFrontLayer = new CircleLayer(frontPointLayerId, pointSource.getId())
                    .withProperties(PropertyFactory.circleColor(model.color),
                            PropertyFactory.circleRadius(5.0f));

            LineLayer lineLayer = new LineLayer(lineLayerId, pointSource.getId())
                    .withProperties(
                            PropertyFactory.lineColor(model.color),
                            PropertyFactory.lineWidth(3.0f),
                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND));
            LatLng point = model.points.get(model.points.size() - 1).coordinate;


            // The same id drawPlot registers, so the highlighted title reuses the existing title
            // bitmap.
            final String id = String.format("%s_%s", Constants.SPAGHETTI_PLOT_TITLE_ICON_NAME_PREFIX, model.name);

            Feature feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude), null, model.name);
            feature.addStringProperty(Constants.SPAGHETTI_PLOT_ICON_PROPERTY, id);

            GeoJsonSource titleSource = new GeoJsonSource(titleSourceId, feature);

            SymbolLayer titleLayer = new SymbolLayer(titleLayerId, titleSource.getId());
            titleLayer.setProperties(PropertyFactory.iconImage("{" + Constants.SPAGHETTI_PLOT_ICON_PROPERTY + "}"),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.iconAllowOverlap(true));

            // Highlighted layers sit 0.2 above the normal plot layers.
            weatherMap.addLayer(circleBackLayer, layerType, zIndex + 0.2f);
            weatherMap.addLayer(lineBackLayer, layerType, zIndex + 0.2f);
            weatherMap.addLayer(circleFrontLayer, layerType, zIndex + 0.2f);
            weatherMap.addLayer(lineLayer, layerType, zIndex + 0.2f);
            weatherMap.addLayer(titleLayer, layerType, zIndex + 0.2f);

            style.addSource(titleSource);
            style.addSource(pointSource);
        } else {
            final String lineLayerId = String.format("%s_line_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, plotName);
            final String firstPointSourceId = String.format("%s_first_point_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, plotName);
            final String firstPointLayerId = String.format("%s_first_point_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, plotName);
            final String pointSourceId = String.format("%s_points_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, model.name, plotName);

            GeoJsonSource pointSource = new GeoJsonSource(pointSourceId,
                    FeatureCollection.fromFeatures(new Feature[]{
                            (Feature.fromGeometry(LineString.fromLngLats(points)))}));

            LineLayer lineLayer = new LineLayer(lineLayerId, pointSource.getId())
                    .withProperties(
                            PropertyFactory.lineColor(model.color),
                            PropertyFactory.lineWidth(3.0f),
                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND));

            GeoJsonSource firstPointSource = new GeoJsonSource(firstPointSourceId,
                    Feature.fromGeometry(Point.fromLngLat(model.points.get(0).coordinate.longitude, model.points.get(0).coordinate.latitude)));

            CircleLayer firstPointLayer = new CircleLayer(firstPointLayerId, firstPointSource.getId())
                    .withProperties(PropertyFactory.circleColor(model.color),
                            PropertyFactory.circleRadius(5.0f));
            weatherMap.addLayer(firstPointLayer, layerType, zIndex);
            weatherMap.addLayer(lineLayer, layerType, zIndex);

            style.addSource(firstPointSource);
            style.addSource(pointSource);
        }
    }

    private void removeModelLayers(String name, boolean isSelected) {
        if (name == null) {
            return;
        }

        if (isSelected) {
            final String backLineLayerId = String.format("%s_back_line_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String backPointLayerId = String.format("%s_back_points_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String frontPointLayerId = String.format("%s_points_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String lineLayerId = String.format("%s_line_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String titleSourceId = String.format("%s_title_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String titleLayerId = String.format("%s_title_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);
            final String pointSourceId = String.format("%s_points_%s_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name, Constants.SPAGHETTI_PLOT_SELECTED_PROPERTY);

            weatherMap.removeLayerWithId(backLineLayerId);
            weatherMap.removeLayerWithId(backPointLayerId);
            weatherMap.removeLayerWithId(frontPointLayerId);
            weatherMap.removeLayerWithId(lineLayerId);
            weatherMap.removeLayerWithId(titleLayerId);
            weatherMap.removeSourceWithId(pointSourceId);
            weatherMap.removeSourceWithId(titleSourceId);
        } else {
            // These ids leave out the storm name because the removals below match by substring.
            // For example, "spaghetti_plot_line_M" matches "spaghetti_plot_line_M_P", so every
            // storm's copy of model M is removed.
            final String lineLayerId = String.format("%s_line_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name);
            final String firstPointSourceId = String.format("%s_first_point_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name);
            final String firstPointLayerId = String.format("%s_first_point_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name);
            final String pointSourceId = String.format("%s_points_%s", Constants.SPAGHETTI_PLOT_LAYER_ID, name);
            final String calloutImageId = String.format("%s_%s", Constants.CALLOUT_ICON_NAME_PREFIX, name);

            weatherMap.removeLayerWithSubstringId(lineLayerId);
            weatherMap.removeLayerWithSubstringId(firstPointLayerId);
            weatherMap.removeSourceWithSubstringId(firstPointSourceId);
            weatherMap.removeSourceWithSubstringId(pointSourceId);
            // Also drops the callout bitmap, which onSelectMarker names after the title id, the
            // model name.
            style.removeImage(calloutImageId);
        }
    }

    private View createCalloutView(Context context, SpaghettiPlotPoint point) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout for the info window, title and snippet.
        View infoWindow = inflater.inflate(R.layout.wm_mapbox_info_window_layout, null);

        TextView title = infoWindow.findViewById(R.id.wm_infoWindow_TextView_title);

        TextView snippet = infoWindow.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView img = infoWindow.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);

        ImageView arrow = infoWindow.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
        // Only the title is shown, and it holds the point's time; the image, arrow and subtitle
        // are hidden.
        img.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        snippet.setVisibility(View.GONE);

        title.setText(timeFormat.format(point.time));

        return infoWindow;
    }

    /**
     * Subtracts 100 from each channel and stops at 0, and drops alpha because Color.rgb returns an
     * opaque color. For example, (180, 60, 255) becomes (80, 0, 155).
     */
    private static int darkenColor(int color) {
        return Color.rgb(Color.red(color) - 100 > 0 ? Color.red(color) - 100 : 0,
                (Color.green(color) - 100) > 0 ? Color.green(color) - 100 : 0,
                (Color.blue(color) - 100) > 0 ? Color.blue(color) - 100 : 0);
    }

    @Override
    public String getLayerId() {
        // Returns the shared titles layer, not any per-model track layer.
        return Constants.SPAGHETTI_PLOT_TITLES_LAYER;
    }

    @Override
    public void onDataNotAvailable() {

    }

    public interface OnSpaghettiPlotClickListener {
        void onClick(SpaghettiPlotModel model, boolean isModel);
    }

    private class Constants {
        private static final String CALLOUT_ICON_NAME_PREFIX = "spaghetti_callout_image";

        /**
         * Used both as the suffix of highlighted ids and as the name of the boolean property set
         * on the selected feature.
         */
        private static final String SPAGHETTI_PLOT_SELECTED_PROPERTY = "selected";
        private static final String SPAGHETTI_PLOT_LAYER_ID = "spaghetti_plot";
        private static final String SPAGHETTI_PLOT_TITLES_LAYER = "spaghetti_plot_titles_layer";
        private static final String SPAGHETTI_PLOT_TITLE_SOURCE = "spaghetti_plot_titles_source";
        private static final String SPAGHETTI_PLOT_ICON_PROPERTY = "spaghetti_plot_icon_property";
        private static final String SPAGHETTI_PLOT_TITLE_ICON_NAME_PREFIX = "title_icon";
        private static final String SPAGHETTI_PLOT_NAME_PROPERTY = "spaghetti_plot_name";

    }
}
