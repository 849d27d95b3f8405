/*
 * Fetches the tropical cyclones once per call and passes on, as a plain list, only those whose
 * advisory is within maxAge; a failed request becomes onDataNotAvailable, with no retry.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import com.bradanor.velocityweather.Core.API;
import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the tropical cyclones once, keeping those whose advisory was issued within maxAge
 * milliseconds.
 */
public class TropicalCyclonesLoader implements TropicalCyclonesContract.Loader {
    private final long maxAge;

    public TropicalCyclonesLoader(long maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public void getTropicalCyclones(TropicalCyclonesContract.LoadTropicalCyclonesCallback callback) {
        API.getInstance().getTropicalCyclones(new APICallback<TropicalCycloneArray>() {
            @Override
            public void onResponse(TropicalCycloneArray cyclones) {
                // The cutoff in ms: with a maxAge of 12 h (43200000) at now T, a cyclone is kept
                // when its time is at or after T − 43200000.
                long oldest = System.currentTimeMillis() - maxAge;
                List<TropicalCyclone> recent = new ArrayList<>();
                for (TropicalCyclone cyclone : cyclones) {
                    if (cyclone.time.getTime() >= oldest) {
                        recent.add(cyclone);
                    }
                }
                // Called even when the filter leaves the list empty.
                callback.onTropicalCyclonesLoaded(recent);
            }

            @Override
            public void onError(Error e) {
                callback.onDataNotAvailable();
            }
        });
    }
}
