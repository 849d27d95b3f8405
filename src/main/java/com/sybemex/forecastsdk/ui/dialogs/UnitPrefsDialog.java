/*
 * Builds one titled radio row per unit kind from CHOICES, with the unit currently set in
 * BaronForecast checked, and on OK maps each row's checked button back to a unit. CHOICES, TITLES,
 * current and chosen share one index order: temperature, wind, distance, pressure. Cancel closes
 * the dialog with nothing saved.
 */
package com.sybemex.forecastsdk.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;

/**
 * The unit choice: temperature, wind, distance and pressure. OK saves the changed ones in
 * BaronForecast, whose listeners (the forecast tabs) redraw.
 */
public class UnitPrefsDialog extends DialogFragment {
    /**
     * Each row lists one unit kind's options in button order, so a button's position in its group
     * is its index in the row.
     */
    private static final Units[][] CHOICES = {
            {Units.Fahrenheit, Units.Celsius},
            {Units.MilePerHour, Units.KilometerPerHour, Units.MeterPerSecond, Units.Knot},
            {Units.Mile, Units.Kilometer},
            {Units.InchOfMercury, Units.Millibar}};
    private static final int[] TITLES = {R.string.forecast_units_temperature, R.string.forecast_units_wind,
            R.string.forecast_units_distance, R.string.forecast_units_pressure};

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // Read once when the dialog is built; OK compares against these values, not the settings
        // at that moment.
        BaronForecast settings = BaronForecast.getInstance();
        Units[] current = {settings.getTemperatureUnits(), settings.getWindUnits(), settings.getDistanceUnits(), settings.getPressureUnits()};
        // 16 dp in pixels; at density 2 it is 32, so the sides get 32 px and the top 16.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);
        RadioGroup[] groups = new RadioGroup[CHOICES.length];
        for (int i = 0; i < CHOICES.length; i++) {
            TextView title = new TextView(context);
            title.setText(TITLES[i]);
            layout.addView(title);
            groups[i] = new RadioGroup(context);
            groups[i].setOrientation(RadioGroup.HORIZONTAL);
            for (Units units : CHOICES[i]) {
                RadioButton button = new RadioButton(context);
                // RadioGroup keeps its one-checked rule by view id, so each button needs a unique
                // id before it is checked.
                button.setId(RadioButton.generateViewId());
                button.setText(units.label);
                groups[i].addView(button);
                // The button is checked after being added, so the group records it as its checked
                // button.
                button.setChecked(units == current[i]);
            }
            layout.addView(groups[i]);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.forecast_units)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Units[] chosen = new Units[CHOICES.length];
                    for (int i = 0; i < CHOICES.length; i++) {
                        RadioGroup group = groups[i];
                        // The checked button's position in its group picks the unit from the same
                        // row; for example, the third wind button gives index 2, MeterPerSecond.
                        chosen[i] = CHOICES[i][group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()))];
                    }
                    // each setter redraws the tabs, so only changed units are set
                    if (chosen[0] != current[0]) {
                        settings.setTemperatureUnits(chosen[0]);
                    }
                    if (chosen[1] != current[1]) {
                        settings.setWindUnits(chosen[1]);
                    }
                    if (chosen[2] != current[2]) {
                        settings.setDistanceUnits(chosen[2]);
                    }
                    if (chosen[3] != current[3]) {
                        settings.setPressureUnits(chosen[3]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
