package com.bradanor.velocityweather.Core.Models.NWS;

import com.bradanor.velocityweather.Core.API;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * The area of an NWS alert, drawn as its outline.
 */
public class AlertPolygon {
    public String type;
    public List<LatLng> points;
    @JsonAdapter(API.ColorAdapter.class)
    public int strokeColor;
}
