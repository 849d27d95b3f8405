package com.sybemex.forecastsdk.ui.forecast;

import android.view.View;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * Overview tab. Each page shows one location's current block with its alert row and the day's
 * forecast. A tap on the current block opens the currents tab, on the forecast the daily tab; a
 * tap on the alert row shows the location's alerts.
 */
public class WeatherOverviewFragment extends WeatherBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_overview;
    }

    @Override
    public void bindView(PagerVH vh, int position) {
        View itemView = vh.itemView;
        BSLocationModel model = locationModels.get(position);

        CurrentDataView currentDataView = itemView.findViewById(R.id.currentDataView);
        currentDataView.delegate = tabLayoutActionDelegate;
        currentDataView.updateCurrentData(model.getCondition());
        currentDataView.updateAlertsData(model.getAlerts());
        currentDataView.setOnAlertClickListener(v -> BSFavLocManager.getInstance().alertTappedForLocation(model));

        ForecastView forecastView = itemView.findViewById(R.id.forecastView);
        forecastView.updateData(model.getDailyForecasts(), model.getTimezone());
        forecastView.setOnClickListener(v -> {
            if (tabLayoutActionDelegate != null) {
                tabLayoutActionDelegate.tapForTabLayout(3);
            }
        });

        setupAds(itemView, adUnits);
    }
}
