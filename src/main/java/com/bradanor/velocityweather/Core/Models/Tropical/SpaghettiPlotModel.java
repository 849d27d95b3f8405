/*
 * One model's track; Gson reads color from a "#RRGGBB" or "#AARRGGBB" string into an ARGB int
 * through ColorAdapter.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.API;
import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * One forecast model's track of a storm.
 */
public class SpaghettiPlotModel {
    public String name;
    @JsonAdapter(API.ColorAdapter.class)
    public int color;
    public List<SpaghettiPlotPoint> points;
}
