/*
 * The loader contract of the tropical cyclone layer: one request per call, answered by the cyclone
 * list or by onDataNotAvailable.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;

import java.util.List;

public interface TropicalCyclonesContract {
    interface Loader {
        void getTropicalCyclones(LoadTropicalCyclonesCallback callback);
    }

    interface LoadTropicalCyclonesCallback {
        void onTropicalCyclonesLoaded(List<TropicalCyclone> cyclones);

        void onDataNotAvailable();
    }
}
