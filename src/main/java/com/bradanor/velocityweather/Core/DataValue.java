package com.bradanor.velocityweather.Core;

import java.util.Locale;

/**
 * A value in its source units. The getters with a metric and an imperial unit give the value in
 * the one of the pair that the SDK's unit system chooses (API.setMetric).
 */
public class DataValue {
    private double value;
    private Units units;

    public DataValue(double value, Units units) {
        this.value = value;
        this.units = units;
    }

    public double getSourceValue() {
        return value;
    }

    public double getValue(Units metricUnits, Units imperialUnits) {
        return units.convert(value, pick(metricUnits, imperialUnits));
    }

    /**
     * E.g. "12 mph" or "29.92 inHg".
     */
    public String getDescription(Units metricUnits, Units imperialUnits) {
        Units to = pick(metricUnits, imperialUnits);
        return describe(units.convert(value, to), to);
    }

    /**
     * The value in its source units, e.g. "1012 mb".
     */
    public String getDescription() {
        return describe(value, units);
    }

    private static Units pick(Units metricUnits, Units imperialUnits) {
        return API.getInstance().isMetric() ? metricUnits : imperialUnits;
    }

    private static String describe(double value, Units units) {
        return String.format(Locale.US, "%." + units.decimals + "f %s", value, units.label);
    }
}
