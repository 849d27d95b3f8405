/*
 * The loader contract of the spaghetti plot layer: one request per call, answered by the plot list
 * or by onDataNotAvailable.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;

import java.util.List;

public interface SpaghettiPlotsContract {
    interface Loader {
        void getSpaghettiPlots(LoadSpaghettiPlotsCallback callback);
    }

    interface LoadSpaghettiPlotsCallback {
        void onSpaghettiPlotsLoaded(List<SpaghettiPlot> plots);

        void onDataNotAvailable();
    }
}
