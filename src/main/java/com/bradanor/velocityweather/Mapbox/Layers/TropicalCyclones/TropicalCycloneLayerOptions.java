/*
 * Options of the tropical cyclone layer; adds nothing to MapboxLayerOptions.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;

public class TropicalCycloneLayerOptions extends MapboxLayerOptions {
}
