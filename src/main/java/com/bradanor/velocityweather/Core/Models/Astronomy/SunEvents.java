/*
 * Sunrise and sunset times that getSunEvents reads from the server.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import java.util.Date;

public class SunEvents {
    public Date riseTime;
    public Date setTime;
}
