/*
 * Binds daily forecasts to rows that each show a day half and a night half, labelled relative to
 * today in the adapter's time zone. setData replaces the list and zone but does not notify the
 * RecyclerView, so the caller must do that. The two formatters belong to the adapter and are
 * shared by every row. Each holder constructor replaces them, and each use sets the zone again
 * first.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ForecastRecyclerViewAdapter extends RecyclerView.Adapter<ForecastRecyclerViewAdapter.ListViewHolder> {

    private List<DailyForecast> dailyForecasts;
    private TimeZone timeZone;

    public ForecastRecyclerViewAdapter(List<DailyForecast> dailyForecasts, TimeZone timeZone) {
        this.timeZone = timeZone;
        this.dailyForecasts = dailyForecasts;
    }

    /**
     * Rows already bound keep their old content until the caller triggers a notify.
     */
    public void setData( List<DailyForecast> dailyForecasts, TimeZone timeZone) {
        this.dailyForecasts = dailyForecasts;
        this.timeZone = timeZone;
    }

    @Override
    public ForecastRecyclerViewAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.rowview_forecast;
        View view = LayoutInflater.from(context).inflate(layoutIdForListItem, parent, false);
        return new ForecastRecyclerViewAdapter.ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ForecastRecyclerViewAdapter.ListViewHolder holder, int position) {
        holder.bind(dailyForecasts.get(position));
    }

    @Override
    public int getItemCount() {
        // Lists longer than seven drop their last entry, so 8 entries show 7 and 10 show 9. Lists
        // of seven or fewer are shown in full.
        if (dailyForecasts.size() > 7) {
            return dailyForecasts.size() - 1;
        }
        return dailyForecasts.size();
    }

    /**
     * Every new ListViewHolder overwrites these two fields, so all rows format with the most
     * recently created pair.
     */
    private SimpleDateFormat dayFmt;

    private SimpleDateFormat dateFmt;

    class ListViewHolder extends RecyclerView.ViewHolder{

        final TextView titleView;
        final TextView dateView;
        final TextView dayView;
        final TextView condView;
        final TextView condViewDetails;
        final TextView maxView;
        final TextView popView;
        final ImageView iconView;
        final TextView nightView;
        final TextView condNightView;
        final TextView condNightViewDetails;
        final TextView minView;
        final TextView popNightView;
        final ImageView iconNightView;

        public ListViewHolder(View itemView) {
            super(itemView);

            dayFmt = new SimpleDateFormat("EEEE", Locale.US);
            dateFmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            titleView = itemView.findViewById(R.id.tv_ForecastTitle);
            dateView = itemView.findViewById(R.id.tv_ForecastDate);
            dayView = itemView.findViewById(R.id.tv_TitleDay);
            condView = itemView.findViewById(R.id.tv_forecastConditionDay);
            condViewDetails = itemView.findViewById(R.id.tv_forecastDetails);
            maxView = itemView.findViewById(R.id.tv_forecastHigh);
            popView = itemView.findViewById(R.id.tv_forecastPrecipDay);
            iconView = itemView.findViewById(R.id.iv_forecastIconDay);
            nightView = itemView.findViewById(R.id.tv_TitleNight);
            condNightView = itemView.findViewById(R.id.tv_forecastConditionNight);
            condNightViewDetails = itemView.findViewById(R.id.tv_forecastDetailsNight);
            minView = itemView.findViewById(R.id.tv_forecastLow);
            popNightView = itemView.findViewById(R.id.tv_forecastPrecipNight);
            iconNightView = itemView.findViewById(R.id.iv_forecastIconNight);

        }

        /**
         * The day half is filled only when there is a day forecast with a weather code. Otherwise
         * every day field is cleared and the na icon is shown. The title and date are set only
         * when validBegin is present, so a recycled row can keep its previous title.
         */
        private void bindDayAndNight(DailyForecast forecast, TimeZone tz) {
            final Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
            DailyForecast.Forecast tf = forecast.daytimeForecast;
            if (tf != null && tf.weatherCodeValue != null) {
                if (forecast.daytimeForecast.validBegin != null) {
                    // Both formatters take the forecast's zone before the title and date are
                    // formatted.
                    dayFmt.setTimeZone(tz);
                    dateFmt.setTimeZone(tz);
                    titleView.setText(dayFmt.format(forecast.daytimeForecast.validBegin));
                    dateView.setText(dateFmt.format(forecast.daytimeForecast.validBegin));
                }
                // getDaytimeString also sets the formatter's zone and may return a relative word
                // instead of a weekday.
                dayView.setText(getDaytimeString(tf, tz, false, dayFmt));
                condView.setText(tf.weatherCodeText);
                // The details text prefers the description, then the text, then the weather-code
                // text. If all are null, the row keeps its earlier details.
                if (tf.description != null) {
                    condViewDetails.setText(forecast.daytimeForecast.description);
                } else if (tf.text != null) {
                    condViewDetails.setText(forecast.daytimeForecast.text);
                } else if (tf.weatherCodeText != null) {
                    condViewDetails.setText(forecast.daytimeForecast.weatherCodeText);
                }
                // The high is rounded half up, so 71.5 shows as "72º".
                double high = forecast.daytimeForecast.temperature.getValue(tempUnits, tempUnits);
                long highLong = Math.round(high);
                maxView.setText(String.format(Locale.US, "%d\u00ba", highLong));
                if (tf.precipitationProbability != null) {
                    // Precipitation probability is shown without unit conversion, so 35.4 becomes
                    // "35%". A missing value shows " %".
                    double pop = tf.precipitationProbability.getSourceValue();
                    long popLong = Math.round(pop);
                    popView.setText(String.format(Locale.US, "%d%%", popLong));
                } else {
                    popView.setText(" %");
                }
                int dayIcon = ImageUtil.getSybeMexIcon(tf.weatherCodeValue, false);
                iconView.setImageResource(dayIcon);
            } else {
                titleView.setText("");
                dateView.setText("");
                dayView.setText("");
                condView.setText("");
                condViewDetails.setText("");
                maxView.setText("");
                popView.setText("");
                iconView.setImageResource(R.drawable.na);
            }
            tf = forecast.nighttimeForecast;
            // The night half follows the same rule as the day half. It uses "---" for a missing
            // condition text and "---%" for a missing probability.
            if (tf != null && tf.weatherCodeValue != null) {
                nightView.setText(getDaytimeString(tf, tz, true, dayFmt));
                if (tf.weatherCodeText != null) {
                    condNightView.setText(tf.weatherCodeText);
                } else {
                    condNightView.setText("---");
                }
                if (tf.description != null) {
                    condNightViewDetails.setText(tf.description);
                } else if (tf.text != null) {
                    condNightViewDetails.setText(tf.text);
                } else if (tf.weatherCodeText != null) {
                    condNightViewDetails.setText(tf.weatherCodeText);
                }
                double low = forecast.nighttimeForecast.temperature.getValue(tempUnits, tempUnits);
                long lowLong = Math.round(low);
                minView.setText(String.format(Locale.US, "%d\u00ba", lowLong));
                // The probability icon is set again here because the empty branch swaps it for the
                // na drawable. A recycled holder would otherwise keep that drawable.
                popNightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pop_8x11, 0, 0, 0);
                if (tf.precipitationProbability != null) {
                    double pop = forecast.nighttimeForecast.precipitationProbability.getSourceValue();
                    long popLong = Math.round(pop);
                    popNightView.setText(String.format(Locale.US, "%d%%", popLong));
                } else {
                    popNightView.setText("---%");
                }
                int nightIcon = ImageUtil.getSybeMexIcon(tf.weatherCodeValue, true);
                iconNightView.setImageResource(nightIcon);
            } else {
                iconNightView.setImageResource(R.drawable.na);
                popNightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.na, 0, 0, 0);
                popNightView.setText("");
                minView.setText("");
                condNightView.setText("");
                nightView.setText("");
                condNightViewDetails.setText("");
            }
        }

        public void bind(DailyForecast forecast) {
            bindDayAndNight(forecast, timeZone);
        }
    }

    /**
     * Returns "Today" or "Tonight" for the current date and "Tomorrow" or "Tomorrow Night" for the
     * next date. Any other date gives the weekday name, such as "Friday Night". It changes the
     * time zone of the passed formatter.
     */
    private String getDaytimeString(DailyForecast.Forecast forecast, TimeZone tz, Boolean isNight, SimpleDateFormat dayFormat) {
        Date baseDate = forecast.validBegin;

        if (isToday(baseDate, tz)) {
            return isNight ? "Tonight" : "Today";
        } else if (isTomorrow(baseDate, tz)) {
            return isNight ? "Tomorrow Night" : "Tomorrow";
        }

        dayFormat.setTimeZone(tz);
        final String day = dayFormat.format(baseDate);
        return isNight ? day + " Night" : day;
    }

    /**
     * Compares day, month and year of now and of the date, both read in tz. The Calendar keeps its
     * instant when the zone changes, so the fields are recomputed for tz.
     */
    private boolean isToday(Date date, TimeZone tz) {
        final Calendar cnow = Calendar.getInstance();
        cnow.setTimeZone(tz);
        final Calendar cview = Calendar.getInstance();
        cview.setTime(date);
        cview.setTimeZone(tz);

        return (cnow.get(Calendar.DAY_OF_MONTH) == cview.get(Calendar.DAY_OF_MONTH)
            && cnow.get(Calendar.MONTH) == cview.get(Calendar.MONTH)
            && cnow.get(Calendar.YEAR) == cview.get(Calendar.YEAR));
    }

    /**
     * Moves now forward one day on the default-zone calendar, then reads both calendars' fields in
     * tz.
     */
    private boolean isTomorrow(Date date, TimeZone tz) {
        final Calendar cnow = Calendar.getInstance();
        cnow.add(Calendar.DAY_OF_YEAR, 1);
        cnow.setTimeZone(tz);
        final Calendar cview = Calendar.getInstance();
        cview.setTime(date);
        cview.setTimeZone(tz);
        return (cnow.get(Calendar.DAY_OF_MONTH) == cview.get(Calendar.DAY_OF_MONTH)
            && cnow.get(Calendar.MONTH) == cview.get(Calendar.MONTH)
            && cnow.get(Calendar.YEAR) == cview.get(Calendar.YEAR));
    }
}
