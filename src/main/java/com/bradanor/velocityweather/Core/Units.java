package com.bradanor.velocityweather.Core;

import com.google.gson.annotations.SerializedName;

/**
 * Units of a DataValue. Each unit converts to the base unit of its kind as
 * base = value * factor + offset (temperature: Celsius, speed: m/s, distance: km, pressure: mb).
 * The serialized names are the units the weather data server writes.
 */
public enum Units {
    @SerializedName("C") Celsius("\u00baC", 1, 0, 0),
    @SerializedName("F") Fahrenheit("\u00baF", 5.0 / 9.0, -160.0 / 9.0, 0),
    @SerializedName("m/s") MeterPerSecond("m/s", 1, 0, 0),
    @SerializedName("mph") MilePerHour("mph", 0.44704, 0, 0),
    @SerializedName("km/h") KilometerPerHour("km/h", 1 / 3.6, 0, 0),
    @SerializedName("kt") Knot("kt", 1852.0 / 3600.0, 0, 0),
    @SerializedName("km") Kilometer("km", 1, 0, 0),
    @SerializedName("mi") Mile("mi", 1.609344, 0, 0),
    @SerializedName("mb") Millibar("mb", 1, 0, 0),
    @SerializedName("inHg") InchOfMercury("inHg", 33.8639, 0, 2),
    @SerializedName("%") Percent("%", 1, 0, 0),
    @SerializedName("deg") Degree("\u00ba", 1, 0, 0);

    public final String label;
    private final double factor;
    private final double offset;
    /**
     * Decimals shown in a description.
     */
    final int decimals;

    Units(String label, double factor, double offset, int decimals) {
        this.label = label;
        this.factor = factor;
        this.offset = offset;
        this.decimals = decimals;
    }

    /**
     * Converts a value in these units to the given units of the same kind.
     */
    public double convert(double value, Units to) {
        return (value * factor + offset - to.offset) / to.factor;
    }
}
