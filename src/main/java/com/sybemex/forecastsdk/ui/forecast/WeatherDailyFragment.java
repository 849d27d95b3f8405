/*
 * Binds the daily page: it expands the forecast view, passes it the model's daily forecasts and
 * timezone, then sets up ads.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.view.View;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherDailyFragment extends WeatherBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_daily;
    }

    @Override
    public void bindView(
            PagerVH vh, int position
    ) {
        View itemView = vh.itemView;
        ForecastView forecastView = itemView.findViewById(R.id.forecastView);
        forecastView.expand();

        updateDailyForecast(locationModels.get(position), forecastView);

        // Runs on every bind, so each weather-driven rebind sets the ad containers up again.
        setupAds(itemView, adUnits);
    }

    private void updateDailyForecast(BSWeatherLocationModel model, ForecastView v) {
        if (v == null) {
            return;
        }

        v.updateData(model.getDailyForecasts(), model.getTimezone());
    }
}
