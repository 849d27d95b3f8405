package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Date;

/**
 * One day's forecast, in a daytime and a nighttime half.
 */
public class DailyForecast {
    public Forecast daytimeForecast;
    public Forecast nighttimeForecast;

    public static class Forecast {
        public Date validBegin;
        public String weatherCodeValue;
        public String weatherCodeText;
        public String description;
        public String text;
        /**
         * The high for the day, the low for the night.
         */
        public DataValue temperature;
        public DataValue precipitationProbability;
    }
}
