/*
 * Options of the spaghetti plot layer; adds nothing to MapboxLayerOptions.
 */
package com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;

public class SpaghettiPlotLayerOptions extends MapboxLayerOptions {
}
