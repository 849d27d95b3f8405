package com.bradanor.velocityweather.Core.Models.Astronomy;

public class MoonPhase {
    /**
     * E.g. "Waxing Crescent".
     */
    public String name;
}
