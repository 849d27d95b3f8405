/*
 * Inflates the current-conditions layout into this view and fills its cached child views from
 * weather models. Each display method posts its work to a new main-looper Handler, so it can be
 * called from any thread, and updates run in the order they were posted. Temperature, wind,
 * distance and pressure are read in the units the BaronForecast singleton reports when the posted
 * block runs, not when the call is made. The alert row starts invisible, and the alert methods
 * show it or remove it. Sunrise and sunset share one formatter, and each call to displaySunData
 * sets its time zone.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class to organize/display current weather data.
 */
final class CurrentBasicDataView extends BaseDataView {
    private final ConstraintLayout expandableView;
    private final TextView btnExpand;
    private final TextView tempTextView;
    private final TextView conditionTextView;
    private final TextView feelsLikeTextView;
    private final TextView sunriseTextView;
    private final TextView sunsetTextView;
    private final TextView windTextView;
    private final TextView humidTextView;
    private final TextView visibilityTextView;
    private final TextView dewTextView;
    private final TextView pressureTextView;
    private final TextView cloudCoverTextView;
    private final TextView windDirectionTextView;
    private final ImageView conditionIcon;
    /**
     * The pattern is picked once in the constructor from the device's 24-hour setting, so later
     * changes to that setting are not seen. displaySunData changes the time zone of this shared
     * instance.
     */
    private final SimpleDateFormat mDateFormat;
    private final LinearLayout alertLayout;
    private final TextView alertTitleTextView;

    public CurrentBasicDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true makes the layout a child of this view. That is why the
        // next two lookups on this work the same as lookups on current.
        final View current = LayoutInflater.from(context).inflate(R.layout.view_currentbasicdata, this,
            true);
        expandableView = findViewById(R.id.expandableView);
        btnExpand = findViewById(R.id.btnExpand);
        conditionIcon = current.findViewById(R.id.iv_currentbasicIcon);
        tempTextView = current.findViewById(R.id.tv_currentbasicTemp);
        conditionTextView = current.findViewById(R.id.tv_currentbasicCondition);
        feelsLikeTextView = current.findViewById(R.id.tv_currentbasicFeelsLike);

        alertLayout = current.findViewById(R.id.ll_alertLayout);
        alertTitleTextView = current.findViewById(R.id.tv_alertName);
        // INVISIBLE keeps the row's space in the layout. displayEmptyAlertData uses GONE instead,
        // which collapses it.
        alertLayout.setVisibility(View.INVISIBLE);

        sunriseTextView = current.findViewById(R.id.tv_currentSunrise);
        sunsetTextView = current.findViewById(R.id.tv_currentSunset);
        visibilityTextView = current.findViewById(R.id.tv_currentVis);
        dewTextView = current.findViewById(R.id.tv_currentDew);
        pressureTextView = current.findViewById(R.id.tv_currentPressure);
        cloudCoverTextView = current.findViewById(R.id.tv_cloudCover);

        // At 18:05 the 24-hour pattern gives "18:05" and the other gives "6:05PM", which
        // displaySunData lowercases to "6:05pm". Locale.US fixes the AM/PM markers.
        mDateFormat = new SimpleDateFormat(DateFormat.is24HourFormat(getContext())
            ? "HH:mm"
            : "h:mma", Locale.US);
        humidTextView = current.findViewById(R.id.tv_pieHumid);
        windTextView = current.findViewById(R.id.tv_pieWind);
        windDirectionTextView = current.findViewById(R.id.tv_pieDirWind);
    }

    /**
     * Shows the hidden section and removes the button that offers it. Nothing here collapses the
     * section again, so repeat calls change nothing.
     */
    public void expand() {
        expandableView.setVisibility(View.VISIBLE);
        btnExpand.setVisibility(View.GONE);
    }

    public void displayCurrentData(Condition condition) {
        // The check runs on the calling thread before anything is posted.
        Preconditions.checkNotNull(condition, "metar cannot be null");

        new Handler(Looper.getMainLooper()).post(() -> {
            final Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
            final Units windUnits = BaronForecast.getInstance().getWindUnits();
            final Units distanceUnits = BaronForecast.getInstance().getDistanceUnits();
            final Units pressureUnits = BaronForecast.getInstance().getPressureUnits();

            DataValue heatIndex = condition.heatIndex;
            DataValue windChill = condition.windChill;
            // The temperature is rounded for display, so 71.6 shows as "72º". The unrounded value
            // is what the feels-like comparisons below use.
            double tempValue = condition.temperature.getValue(tempUnits, tempUnits);
            String tempString = Math.round(tempValue) + "\u00ba";
            tempTextView.setText(tempString);
            // The heat index is used only if it is above the temperature. Otherwise the wind chill
            // is used only if it is below. If neither applies, the temperature itself is shown.
            // For example, a temperature of 90 with a heat index of 98 gives " 98º", and a
            // temperature of 30 with no heat index and a wind chill of 22 gives " 22º".
            if (heatIndex != null && heatIndex.getValue(tempUnits, tempUnits) > tempValue) {
                String heatString = String.format(Locale.US, " %d\u00ba",
                    Math.round(heatIndex.getValue(tempUnits, tempUnits)));
                feelsLikeTextView.setText(heatString);
            } else if (windChill != null && windChill.getValue(tempUnits, tempUnits) < tempValue) {
                String windString = String.format(Locale.US, " %d\u00ba",
                    Math.round(windChill.getValue(tempUnits, tempUnits)));
                feelsLikeTextView.setText(windString);
            } else {
                String feelsLike = String.format(Locale.US, " %d\u00ba",
                    Math.round(tempValue));
                feelsLikeTextView.setText(feelsLike);
            }


            conditionTextView.setText(condition.weatherCodeText);
            conditionIcon.setImageResource(ImageUtil.getSybeMexIcon(condition.weatherCodeValue, false));
            String coverCloud;
            if (condition.cloudCover != null) {
                // Cloud cover takes the source value without unit conversion, so 42.6 becomes
                // "43%". A missing value leaves only "%".
                double cloud = condition.cloudCover.getSourceValue();
                coverCloud = String.format(Locale.US, "%s%%", String.format(Locale.US, "%.0f", cloud));
                cloudCoverTextView.setText(coverCloud);
            } else {
                coverCloud = "%";
                cloudCoverTextView.setText(coverCloud);
            }
            String distanceUnitLabel;
            if (condition.visibility != null) {
                double distance = condition.visibility.getValue(distanceUnits, distanceUnits);
                // The label is requested for the same rounded number that is shown, so 9.6 shows
                // as "10" with the label for 10. With no visibility, only the label for 0.0 is
                // shown.
                distanceUnitLabel = BaronForecast.getInstance().getDistanceLabel(Math.round(distance));
                String visibilityString = String.format(Locale.US, "%d %s", Math.round(distance), distanceUnitLabel);
                visibilityTextView.setText(visibilityString);
            } else {
                distanceUnitLabel = BaronForecast.getInstance().getDistanceLabel(0.0);
                String distanceString = String.format(Locale.US, "%s", distanceUnitLabel);
                visibilityTextView.setText(distanceString);
            }
            if (condition.dewPoint != null) {
                double dew = condition.dewPoint.getValue(tempUnits, tempUnits);
                dewTextView.setText(String.format(Locale.US, "%d\u00ba", Math.round(dew)));
            } else {
                dewTextView.setText("\u00ba");
            }
            String pressure;
            String pressureString;
            if (condition.pressure != null) {
                // Pressure is shown with two decimals, so 29.921 becomes "29.92". The label is
                // looked up with the unrounded value. With no pressure, the label for zero is
                // shown after a leading space.
                pressure = String.format(Locale.US, "%.2f", condition.pressure.getValue(pressureUnits, pressureUnits));
                pressureString = String.format(Locale.US, "%s %s", pressure, BaronForecast
                    .getInstance().getPressureLabel(condition.pressure.getValue(pressureUnits, pressureUnits)));
                pressureTextView.setText(pressureString);
            } else {
                pressureString = String.format(Locale.US, " %s", BaronForecast
                    .getInstance().getPressureLabel(Math.round(0.00f)));
                pressureTextView.setText(pressureString);
            }
            if (condition.relativeHumidity != null) {
                double humidity = condition.relativeHumidity.getSourceValue();
                // The cast truncates rather than rounds, so 67.9 shows as "67%".
                humidTextView.setText(String.format(Locale.US, "%d%%", (int) humidity));
            } else {
                humidTextView.setText("");
            }
            // A missing wind speed counts as zero, so it shows the calm text.
            double windValue = 0;
            if (condition.windSpeed != null) {
                windValue = condition.windSpeed.getValue(windUnits, windUnits);
            }
            // Only an exact zero counts as calm. A speed of 0.3 rounds and shows as "0".
            if (windValue == 0) {
                windTextView.setText(R.string.calm);
            } else {
                windTextView.setText(String.valueOf(Math.round(windValue)));
            }
            // The direction is written only when there is a non-zero speed. Otherwise the field
            // keeps whatever it showed before.
            if (condition.windDirection != null) {
                if (windValue != 0) {
                    String windDirection = UnitConverter.degreesToCompass(condition.windDirection.getSourceValue());
                    windDirectionTextView.setText(windDirection);
                }
            }
        });
    }

    /**
     * sunEvents is used without a null check. A null tz leaves the formatter in its previous zone,
     * and a null rise or set time leaves that field unchanged.
     */
    public void displaySunData(SunEvents sunEvents, TimeZone tz) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDateFormat != null && tz != null) {
                mDateFormat.setTimeZone(tz);
            }
            if (sunEvents.riseTime != null && mDateFormat != null) {
                sunriseTextView.setText(mDateFormat.format(sunEvents.riseTime).toLowerCase());
            }
            if (sunEvents.setTime != null && mDateFormat != null) {
                sunsetTextView.setText(mDateFormat.format(sunEvents.setTime).toLowerCase());
            }
        });
    }

    public void displayEmptySunData() {
        new Handler(Looper.getMainLooper()).post(() -> {
            sunriseTextView.setText("");
            sunsetTextView.setText("");
        });
    }

    /**
     * Only these six fields are cleared. Condition, icon, cloud cover, visibility, dew point,
     * pressure and wind direction keep their last values.
     */
    public void displayEmptyCurrentData() {
        new Handler(Looper.getMainLooper()).post(() -> {
            tempTextView.setText("");
            feelsLikeTextView.setText("");
            sunriseTextView.setText("");
            sunsetTextView.setText("");
            windTextView.setText("");
            humidTextView.setText("");
        });
    }

    /**
     * The non-empty check runs on the calling thread. The row is made visible before its title is
     * set.
     */
    public void displayAlertData(List<Alert> alerts) {
        Preconditions.checkNotNullOrEmpty(alerts, "alerts cannot be empty");

        new Handler(Looper.getMainLooper()).post(() -> {
            alertLayout.setVisibility(View.VISIBLE);
            if (alerts.size() == 0) {
                return;
            }

            // Only the first alert's type is named. Two alerts give "X and 1 other...". Three or
            // more count the others, so three alerts read "X and 2 others...".
            Alert alert = alerts.get(0);
            if (alerts.size() == 1) {
                alertTitleTextView.setText(alert.type);
            } else if (alerts.size() == 2) {
                alertTitleTextView.setText(String.format(Locale.US, "%s and 1 other...", alert.type));
            } else {
               alertTitleTextView.setText(String.format(Locale.US, "%s and %d others...", alert.type,
                    (alerts.size() - 1)));
            }
        });
    }

    /**
     * GONE takes the alert row out of the layout entirely.
     */
    public void displayEmptyAlertData() {
        new Handler(Looper.getMainLooper()).post(() -> alertLayout.setVisibility(View.GONE));
    }

    /**
     * The listener is attached to the whole alert row.
     */
    public void setAlertClickListener(OnClickListener listener) {
       alertLayout.setOnClickListener(listener);
    }
}
