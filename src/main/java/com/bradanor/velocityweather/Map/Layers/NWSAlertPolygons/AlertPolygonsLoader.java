/*
 * Keeps a layer's alert polygons current: getAlertPolygons starts a load, and each answer, data or
 * error, reaches the callback and schedules the next load on the main-thread handler.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.API;
import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;

/**
 * Alerts change through the day, so the polygons are fetched again REFRESH_INTERVAL after each
 * answer until cancel; an answer that arrives after cancel is dropped.
 */
public class AlertPolygonsLoader implements AlertPolygonsContract.Loader {
    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    public static final long REFRESH_INTERVAL = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks can find and drop a pending refresh.
     */
    private final Runnable refresh = this::load;
    private AlertPolygonsContract.LoadAlertPolygonsCallback callback;

    @Override
    public void getAlertPolygons(AlertPolygonsContract.LoadAlertPolygonsCallback callback) {
        this.callback = callback;
        // Clears a waiting refresh before loading at once, so the next refresh is timed from this
        // load's answer.
        handler.removeCallbacks(refresh);
        load();
    }

    @Override
    public void cancel() {
        // A load still in flight then sees null and neither reports nor reschedules.
        callback = null;
        handler.removeCallbacks(refresh);
    }

    private void load() {
        API.getInstance().getAlertPolygons(new APICallback<AlertPolygonArray>() {
            @Override
            public void onResponse(AlertPolygonArray polygons) {
                if (callback != null) {
                    callback.onAlertPolygonsLoaded(polygons);
                    handler.postDelayed(refresh, REFRESH_INTERVAL);
                }
            }

            @Override
            public void onError(Error e) {
                if (callback != null) {
                    callback.onDataNotAvailable();
                    handler.postDelayed(refresh, REFRESH_INTERVAL);
                }
            }
        });
    }
}
