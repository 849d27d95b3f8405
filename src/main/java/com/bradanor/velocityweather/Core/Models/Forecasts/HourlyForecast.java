/*
 * One hour's forecast from getHourlyForecasts; each DataValue keeps its source units and converts
 * when read.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Date;

public class HourlyForecast {
    public Date validBegin;
    public String weatherCodeValue;
    public String weatherCodeText;
    public DataValue temperature;
    public DataValue precipitationProbability;
    public DataValue windSpeed;
}
