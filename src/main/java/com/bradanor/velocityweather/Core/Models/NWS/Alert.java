package com.bradanor.velocityweather.Core.Models.NWS;

import java.util.Date;

/**
 * An NWS alert in effect at a location.
 */
public class Alert {
    /**
     * The alert's kind, e.g. "Tornado Warning".
     */
    public String type;
    public String headline;
    public String description;
    public Date expires;
}
