/*
 * A concrete list type, so Gson can read the polygons without a TypeToken.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import java.util.ArrayList;

public class AlertPolygonArray extends ArrayList<AlertPolygon> {
}
