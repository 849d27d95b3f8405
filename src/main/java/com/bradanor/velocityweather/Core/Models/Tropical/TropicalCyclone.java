package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * A tropical cyclone: its past positions, its forecast track and the cone around it.
 */
public class TropicalCyclone {
    public String name;
    /**
     * When the advisory was issued; loaders drop cyclones older than their max age.
     */
    public Date time;
    public DataValue pressure;
    /**
     * Movement speed and the direction it moves towards, in degrees.
     */
    public DataValue speed;
    public DataValue direction;
    public List<TropicalCyclonePoint> historyPoints;
    public List<TropicalCyclonePoint> conePoints;
    public List<LatLng> polygonPoints;

    public String getWindDirectionDescription() {
        return UnitConverter.degreesToCompass(direction.getSourceValue());
    }
}
