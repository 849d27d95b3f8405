package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.DataValue;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

public class TropicalCyclonePoint {
    public LatLng coordinate;
    public Date time;
    /**
     * The key of Resources.hurricaneColors; classificationText names it.
     */
    public int classificationValue;
    public String classificationText;
    /**
     * 1 marks the cyclone's current position.
     */
    public int type;
    public DataValue windMaxSustained;
    public DataValue windGust;
    /**
     * The ends of the cone's cross-section at a forecast point.
     */
    public List<LatLng> endPoints;
}
