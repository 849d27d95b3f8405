/*
 * One track position and its time; the coordinate is read from [latitude, longitude].
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class SpaghettiPlotPoint {
    public LatLng coordinate;
    public Date time;
}
