/*
 * Builds a plain-text forecast for a location and hands it to the system share chooser.
 * forecastText writes the name and current temperature, then appendHalf adds one line for each day
 * and one for each night. Day names use the location's time zone, and temperatures use the unit
 * BaronForecast currently reports.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.app.Activity;
import android.content.Intent;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shares a location's forecast as text.
 */
public class ShareUtils {

    /**
     * Opens the share chooser with the location's name, current conditions and daily forecast,
     * e.g. "Chattanooga: 81º Sunny\nMonday: Sunny, high 84º\nMonday night: Clear, low 62º".
     */
    public static void shareForecast(Activity activity, BSLocationModel location) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, location.getName());
        send.putExtra(Intent.EXTRA_TEXT, forecastText(location));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.forecast_share)));
    }

    private static String forecastText(BSLocationModel location) {
        Units units = BaronForecast.getInstance().getTemperatureUnits();
        StringBuilder text = new StringBuilder(location.getName());
        Condition now = location.getCondition();
        // Without a current temperature the text starts with the bare name and no colon; the
        // condition text is added only after a temperature.
        if (now != null && now.temperature != null) {
            text.append(": ").append(Math.round(now.temperature.getValue(units, units))).append('\u00ba');
            if (now.weatherCodeText != null) {
                text.append(' ').append(now.weatherCodeText);
            }
        }
        // "EEEE" gives the English weekday name, such as "Monday".
        SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.US);
        day.setTimeZone(location.getTimezone());
        // A null daily list leaves only the first line.
        if (location.getDailyForecasts() != null) {
            for (DailyForecast forecast : location.getDailyForecasts()) {
                appendHalf(text, day, forecast.daytimeForecast, "", "high", units);
                appendHalf(text, day, forecast.nighttimeForecast, " night", "low", units);
            }
        }
        return text.toString();
    }

    private static void appendHalf(StringBuilder text, SimpleDateFormat day, DailyForecast.Forecast half, String when, String extreme, Units units) {
        // A half that lacks a start time or a temperature adds no line, so a day may show only its
        // night.
        if (half == null || half.validBegin == null || half.temperature == null) {
            return;
        }
        text.append('\n').append(day.format(half.validBegin)).append(when).append(": ");
        if (half.weatherCodeText != null) {
            // Without condition text the line reads e.g. "Monday night: low 62º".
            text.append(half.weatherCodeText).append(", ");
        }
        text.append(extreme).append(' ').append(Math.round(half.temperature.getValue(units, units))).append('\u00ba');
    }
}
