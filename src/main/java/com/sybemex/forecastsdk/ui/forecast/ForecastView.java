/*
 * Feeds a RecyclerView adapter either the whole forecast list or a one-day sublist, chosen by the
 * expanded flag, and redraws the list after every data or mode change. expand is one-way: nothing
 * here sets the flag back.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A location's daily forecast, one row per day. Collapsed (the overview) it shows the first day
 * only and takes taps itself (its click listener); expanded it shows every day.
 */
public class ForecastView extends FrameLayout {
    private final ForecastRecyclerViewAdapter adapter = new ForecastRecyclerViewAdapter(new ArrayList<>(), TimeZone.getDefault());
    private List<DailyForecast> forecasts = new ArrayList<>();
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean expanded;

    public ForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void expand() {
        expanded = true;
        show();
    }

    /**
     * Null (not loaded yet) shows no rows.
     */
    public void updateData(List<DailyForecast> dailyForecasts, TimeZone tz) {
        // A null list becomes an empty one, so show can take sublists and sizes without checks.
        forecasts = dailyForecasts != null ? dailyForecasts : new ArrayList<>();
        timeZone = tz;
        show();
    }

    private void show() {
        // Collapsed shows at most the first day: min(1, size) gives one row for a filled list and
        // none for an empty one.
        adapter.setData(expanded ? forecasts : forecasts.subList(0, Math.min(1, forecasts.size())), timeZone);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Collapsed, the view intercepts every touch, so taps reach its own click listener rather
        // than the rows; expanded, FrameLayout's default lets the list handle them.
        return !expanded || super.onInterceptTouchEvent(ev);
    }
}
