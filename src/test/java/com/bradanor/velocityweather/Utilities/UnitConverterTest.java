package com.bradanor.velocityweather.Utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {
    @Test
    public void degreesToCompassGivesNearestOfSixteenPoints() {
        assertEquals("N", UnitConverter.degreesToCompass(0));
        assertEquals("N", UnitConverter.degreesToCompass(11.2));
        assertEquals("NNE", UnitConverter.degreesToCompass(11.25));
        assertEquals("SSW", UnitConverter.degreesToCompass(200));
        assertEquals("N", UnitConverter.degreesToCompass(355));
        assertEquals("N", UnitConverter.degreesToCompass(360));
    }
}
