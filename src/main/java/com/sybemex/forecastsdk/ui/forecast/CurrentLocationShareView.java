/*
 * Keeps one card in step with a location model. updateData swaps in the model and registers the
 * card's name and weather listeners on it. Each listener, like attaching to the window or a unit
 * change, calls show to redraw from the model's current values. The unit listener is registered
 * with the BaronForecast singleton only between attach and detach.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.util.Locale;

/**
 * One location's card in the location pager: its name, current temperature and condition. It
 * shows them again when the place name or the current conditions arrive.
 */
public class CurrentLocationShareView extends FrameLayout {
    private final TextView nameView;
    private final TextView temperatureView;
    private final TextView conditionView;
    private final ImageView iconView;
    /**
     * Null until the first updateData.
     */
    private BSLocationModel model;

    private final BSCoreLocationModelListener nameListener = new BSCoreLocationModelListener() {
        @Override
        public void locationNameChanged() {
            show();
        }
    };

    private final BSWeatherLocationModelListener weatherListener = new BSWeatherLocationModelListener() {
        @Override
        protected void didUpdateCurrentConditions() {
            show();
        }
    };

    /** A unit change shows the card again, as it redraws the tabs. */
    private final BaronForecastListener unitsListener = this::show;

    public CurrentLocationShareView(Context context) {
        super(context);
        inflate(context, R.layout.view_currentlocationshare, this);
        nameView = findViewById(R.id.tv_shareLocationName);
        temperatureView = findViewById(R.id.tv_shareTemp);
        conditionView = findViewById(R.id.tv_shareCondition);
        iconView = findViewById(R.id.iv_shareIcon);
    }

    public void updateData(BSLocationModel location) {
        // Stops the previous model's weather updates from redrawing this card once it shows
        // another location.
        if (model != null) {
            model.removeWeatherListener(weatherListener);
        }
        model = location;
        // The new location must not be null; it is used without a check.
        model.addCoreLocationListener(nameListener);
        model.addWeatherListener(weatherListener);
        show();
    }

    /** The card hears unit changes while it is on screen, and shows the units of the moment. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaronForecast.getInstance().addUpdateListener(unitsListener);
        // A card attached before any updateData has nothing to show yet.
        if (model != null) {
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener on detach keeps the singleton from holding and redrawing a card
        // that is off screen.
        BaronForecast.getInstance().removeUpdateListener(unitsListener);
    }

    private void show() {
        String state = model.getState();
        // When the state is non-empty, it follows the name after a comma: name "Springfield" with
        // state "IL" shows "Springfield, IL".
        nameView.setText(state != null && !state.isEmpty() ? model.getName() + ", " + state : model.getName());
        Condition condition = model.getCondition();
        if (condition != null && condition.temperature != null) {
            Units units = BaronForecast.getInstance().getTemperatureUnits();
            // Rounded to a whole number in the chosen temperature units, with a degree sign: 71.6
            // shows as "72º".
            temperatureView.setText(String.format(Locale.US, "%d\u00ba", Math.round(condition.temperature.getValue(units, units))));
            conditionView.setText(condition.weatherCodeText);
            iconView.setImageResource(ImageUtil.getSybeMexIcon(condition.weatherCodeValue, false));
        } else {
            temperatureView.setText("--\u00ba");
            conditionView.setText("");
            iconView.setImageResource(R.drawable.na);
        }
    }
}
