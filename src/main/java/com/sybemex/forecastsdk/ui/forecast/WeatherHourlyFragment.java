/*
 * Binds the hourly page: it collapses the graph view, hands it the model's hourly forecasts and
 * timezone, then sets up ads.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.view.View;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherHourlyFragment extends WeatherBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_hourly;
    }

    @Override
    public void bindView(
            PagerVH vh, int position
    ) {
        View itemView = vh.itemView;
        MasterGraphView masterGraphView = itemView.findViewById(R.id.hourly_forecast_view);
        masterGraphView.collapse();
        updateHourlyForecast(locationModels.get(position), masterGraphView);
        // Runs on every bind, so each weather-driven rebind sets the ad containers up again.
        setupAds(itemView, adUnits);
    }

    private void updateHourlyForecast(BSWeatherLocationModel model, MasterGraphView v) {
        if (v == null) {
            return;
        }
        v.displayData(model.getHourlyForecasts(), model.getTimezone());
    }
}
