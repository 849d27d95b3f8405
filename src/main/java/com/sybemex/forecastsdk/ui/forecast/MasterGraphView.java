/*
 * Converts hourly forecasts into matching lists of hour labels and temperatures, then draws them
 * as dots joined by a line. displayData, collapse and the tap listener each end in update, which
 * rebuilds both lists from the stored hours, time zone and current unit setting, then invalidates.
 * onDraw reads only those lists, so nothing appears until update has run with data.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The hourly temperatures as a line graph, with the hours (in the location's time zone) below.
 * Collapsed it shows the next 12 hours; a tap switches to 24 and back.
 */
public class MasterGraphView extends View {
    private static final int COLLAPSED_HOURS = 12;
    private static final int EXPANDED_HOURS = 24;

    /** The points drawn, in order: the hour's label and its temperature in the chosen unit. */
    final List<String> hourLabels = new ArrayList<>();
    /**
     * Always the same length as hourLabels, because update adds to both in one step; onDraw
     * indexes them together.
     */
    final List<Long> temperatures = new ArrayList<>();
    private List<HourlyForecast> hours = new ArrayList<>();
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean expanded;
    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MasterGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.rgb(0xE6, 0x51, 0x00));
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(v -> {
            expanded = !expanded;
            update();
        });
    }

    public void collapse() {
        expanded = false;
        update();
    }

    /**
     * Null (not loaded yet) draws nothing; hours without a time or temperature are left out.
     */
    public void displayData(List<HourlyForecast> hourlyForecasts, TimeZone tz) {
        hours = hourlyForecasts != null ? hourlyForecasts : new ArrayList<>();
        timeZone = tz;
        update();
    }

    private void update() {
        SimpleDateFormat hourFormat = new SimpleDateFormat("ha", Locale.US);
        hourFormat.setTimeZone(timeZone);
        Units units = BaronForecast.getInstance().getTemperatureUnits();
        hourLabels.clear();
        temperatures.clear();
        for (HourlyForecast hour : hours) {
            // Checked before each add, so only hours that pass the filter count: with 3 incomplete
            // hours among the first 15, collapsed mode still shows 12 points.
            if (hourLabels.size() == (expanded ? EXPANDED_HOURS : COLLAPSED_HOURS)) {
                break;
            }
            if (hour.validBegin != null && hour.temperature != null) {
                // "ha" in Locale.US gives e.g. "3PM", lowercased here to "3pm".
                hourLabels.add(hourFormat.format(hour.validBegin).toLowerCase(Locale.US));
                temperatures.add(Math.round(hour.temperature.getValue(units, units)));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = temperatures.size();
        if (n == 0) {
            return;
        }
        float text = textPaint.getTextSize();
        float left = 16 * density;
        float right = getWidth() - 16 * density;
        float top = 2 * text;
        // Two text heights stay free at the top for the temperature labels above the dots, and at
        // the bottom for the hour labels.
        float bottom = getHeight() - 2 * text;
        long min = temperatures.get(0);
        long max = min;
        for (long t : temperatures) {
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        // At least 1, so a flat series doesn't divide by zero; every point then sits on the bottom
        // edge.
        float span = Math.max(1, max - min);
        // A single point has no spacing and is drawn at the left margin.
        float step = n > 1 ? (right - left) / (n - 1) : 0;
        // about eight labels whatever the number of points
        int labelEvery = (n + 7) / 8;
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            float x = left + i * step;
            // Maps [min, max] linearly onto [bottom, top]: with min 60 and max 80, a temperature
            // of 70 lands halfway.
            float y = bottom - (temperatures.get(i) - min) / span * (bottom - top);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            canvas.drawCircle(x, y, 3 * density, linePaint);
            if (i % labelEvery == 0) {
                canvas.drawText(temperatures.get(i) + "\u00ba", x, y - text * 0.6f, textPaint);
                canvas.drawText(hourLabels.get(i), x, getHeight() - text * 0.5f, textPaint);
            }
        }
        // The dots were filled in the default FILL style; the path is stroked, and the style is
        // put back so the next frame's dots fill again.
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(line, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
    }
}
