/*
 * Fetches the spaghetti plots once per call and passes on only those issued within maxAge; an
 * error becomes onDataNotAvailable, with no retry.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Core.API;
import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the spaghetti plots once, keeping those issued within maxAge milliseconds.
 */
public class SpaghettiPlotsLoader implements SpaghettiPlotsContract.Loader {
    private final long maxAge;

    public SpaghettiPlotsLoader(long maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public void getSpaghettiPlots(SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback) {
        API.getInstance().getSpaghettiPlots(new APICallback<List<SpaghettiPlot>>() {
            @Override
            public void onResponse(List<SpaghettiPlot> plots) {
                // The cutoff in ms: with a maxAge of 6 h (21600000) at now T, plots at or after T
                // − 21600000 are kept; Long.MAX_VALUE gives a far-past cutoff without overflow.
                long oldest = System.currentTimeMillis() - maxAge;
                List<SpaghettiPlot> recent = new ArrayList<>();
                for (SpaghettiPlot plot : plots) {
                    // The test is inclusive, so a plot issued exactly maxAge ago is kept.
                    if (plot.time.getTime() >= oldest) {
                        recent.add(plot);
                    }
                }
                // An empty list, when every plot is too old, still goes here rather than to
                // onDataNotAvailable.
                callback.onSpaghettiPlotsLoaded(recent);
            }

            @Override
            public void onError(Error e) {
                callback.onDataNotAvailable();
            }
        });
    }
}
