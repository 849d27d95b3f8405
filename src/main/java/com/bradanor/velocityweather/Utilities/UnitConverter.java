package com.bradanor.velocityweather.Utilities;

public class UnitConverter {
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /**
     * The nearest of the 16 compass points, e.g. 200 gives "SSW"; a half-way value goes clockwise.
     */
    public static String degreesToCompass(double degrees) {
        int index = (int) (Math.round(degrees / 22.5) % 16);
        return COMPASS[(index + 16) % 16];
    }
}
