package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;

public interface AlertPolygonsContract {
    interface Loader {
        /**
         * Loads the polygons now and again every refresh interval until cancel.
         */
        void getAlertPolygons(LoadAlertPolygonsCallback callback);

        void cancel();
    }

    interface LoadAlertPolygonsCallback {
        void onAlertPolygonsLoaded(AlertPolygonArray polygons);

        void onDataNotAvailable();
    }
}
