package com.bradanor.velocityweather.Core.Models.Astronomy;

import com.bradanor.velocityweather.Core.DataValue;

public class MoonPhase {
    /**
     * E.g. "Waxing Crescent".
     */
    public String name;
    public DataValue illumination;
}
