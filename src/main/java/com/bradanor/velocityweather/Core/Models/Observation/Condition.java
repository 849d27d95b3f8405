/*
 * Current conditions read by getCurrentCondition; each measurement is a DataValue in the server's
 * units, converted to the chosen unit system when read.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.DataValue;

/**
 * The current conditions at a location.
 */
public class Condition {
    public String weatherCodeValue;
    public String weatherCodeText;
    public DataValue temperature;
    public DataValue heatIndex;
    public DataValue windChill;
    public DataValue dewPoint;
    public DataValue relativeHumidity;
    public DataValue cloudCover;
    public DataValue visibility;
    public DataValue pressure;
    public DataValue windSpeed;
    public DataValue windDirection;
}
