/*
 * Binds the current-conditions page for each location: it expands the basic conditions view, fills
 * current data and sun events from the model, clears alerts and sets up ads.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.view.View;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherCurrentsFragment extends WeatherBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_currents;
    }

    @Override
    public void bindView(
            PagerVH vh, int position
    ) {
        View itemView = vh.itemView;
        CurrentDataView currentDataView = itemView.findViewById(R.id.currentDataView);
        CurrentBasicDataView conditionsView = itemView.findViewById(R.id.view_currentbasicdata);
        conditionsView.expand();

        // The model at position supplies the conditions, and then the sun events, in the order
        // shown.
        updateCurrentConditions(locationModels.get(position), currentDataView);
        updateAlerts(currentDataView);
        updateSunEvents(locationModels.get(position), currentDataView);
        updateAds(itemView);
    }

    private void updateAds(View root) {
        if (root == null) {
            return;
        }

        setupAds(root, adUnits);
    }

    /**
     * Pushes current conditions and sun events only when the model has each of them.
     */
    private void updateCurrentConditions(BSWeatherLocationModel model, CurrentDataView v) {

        if (v == null) {
            return;
        }
        Condition currentConditions = model.getCondition();
        SunEvents sunEvents = model.getSunEvents();

        if (currentConditions != null) {
            v.updateCurrentData(currentConditions);
        }

        if (sunEvents != null) {
            v.updateSunEventsData(model.getSunEvents(), model.getTimezone());
        }
    }

    /**
     * Unlike updateCurrentConditions, this passes the sun events even when they are null and
     * leaves that case to the view.
     */
    private void updateSunEvents(BSWeatherLocationModel model, CurrentDataView v) {
        if (v == null) {
            return;
        }
        v.updateSunEventsData(model.getSunEvents(), model.getTimezone());
    }

    /**
     * Alerts are always cleared on this page; the model's alerts are not read here.
     */
    private void updateAlerts(CurrentDataView v) {
        if (v == null) {
            return;
        }
        v.emptyAlertsData();
    }
}
