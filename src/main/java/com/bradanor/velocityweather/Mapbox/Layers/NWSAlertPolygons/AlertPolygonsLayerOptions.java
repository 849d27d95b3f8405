/*
 * Options of the alert polygon layer; adds nothing to MapboxLayerOptions.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;

public class AlertPolygonsLayerOptions extends MapboxLayerOptions {
}
