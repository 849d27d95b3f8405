package com.sybemex.forecastsdk.models.Legacy;

/**
 * A favourite location as saved by the first version of the SDK:
 * {"latitude": 35.05, "longitude": -85.31, "name": "Home"}.
 */
public class BSLocationModel_v1 {
    public double latitude;
    public double longitude;
    public String name;
}
