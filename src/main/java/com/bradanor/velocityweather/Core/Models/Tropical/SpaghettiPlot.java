package com.bradanor.velocityweather.Core.Models.Tropical;

import java.util.Date;
import java.util.List;

/**
 * The forecast tracks of several models for one storm.
 */
public class SpaghettiPlot {
    public String name;
    /**
     * When the tracks were issued; loaders drop plots older than their max age.
     */
    public Date time;
    public List<SpaghettiPlotModel> models;
}
