/*
 * Tests the forecast display rules under Robolectric: the feels-like text of CurrentBasicDataView,
 * the rows that ForecastRecyclerViewAdapter binds (blank halves, day titles, the seven-row cap),
 * and the dot row of SeparateCurrentLocationView. Small helpers build Condition and DailyForecast
 * models in Fahrenheit, push them through the real views, and read back text or drawable resource
 * ids through Robolectric shadows. Checks that depend on posted view work idle the main looper
 * before reading.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static com.sybemex.forecastsdk.ui.forecast.ForecastScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ForecastRulesTest {
    /**
     * One day in milliseconds (86,400,000), used to shift validBegin times from now by whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * A single application context shared by every view these tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every temperature here is Fahrenheit, so the numbers the views show match the inputs, e.g.
     * f(97) is shown as " 97º".
     */
    private static DataValue f(double value) {
        return new DataValue(value, Units.Fahrenheit);
    }

    /**
     * Builds a Condition with the temperature fixed at 90 and an optional heat index and wind
     * chill (null leaves the field null), shows it, and idles the main looper so any posted update
     * runs before the text is read.
     */
    private static String feelsLike(CurrentBasicDataView view, Double heatIndex, Double windChill) {
        Condition condition = new Condition();
        condition.temperature = f(90);
        condition.heatIndex = heatIndex != null ? f(heatIndex) : null;
        condition.windChill = windChill != null ? f(windChill) : null;
        view.displayCurrentData(condition);
        idle();
        return ((TextView) view.findViewById(R.id.tv_currentbasicFeelsLike)).getText().toString();
    }

    @Test
    public void feelsLikeIsAHigherHeatIndexElseALowerWindChillElseTheTemperature() {
        CurrentBasicDataView view = new CurrentBasicDataView(context, null);
        // Traces: heat index 97 is above 90, so 97 is shown; 85 is not above 90 but wind chill 80
        // is below it, so 80 is shown; 85 and 95 both fail their tests, so the temperature 90 is
        // shown.
        assertEquals(" 97\u00ba", feelsLike(view, 97.0, 80.0));
        assertEquals(" 80\u00ba", feelsLike(view, 85.0, 80.0));
        assertEquals(" 90\u00ba", feelsLike(view, 85.0, 95.0));
    }

    /**
     * One half of a day starting at the given time, with weather code "rain" and 70 ºF, so a
     * present half is expected to show "70º" and the rain icon.
     */
    private static DailyForecast.Forecast half(long at) {
        DailyForecast.Forecast half = new DailyForecast.Forecast();
        half.validBegin = new Date(at);
        half.weatherCodeValue = "rain";
        half.temperature = f(70);
        return half;
    }

    /**
     * Either half may be null, to test the missing-half case.
     */
    private static DailyForecast day(DailyForecast.Forecast day, DailyForecast.Forecast night) {
        DailyForecast forecast = new DailyForecast();
        forecast.daytimeForecast = day;
        forecast.nighttimeForecast = night;
        return forecast;
    }

    /** The row the adapter binds for the forecast. */
    private View row(DailyForecast forecast) {
        // A one-item adapter in the default time zone; the FrameLayout only serves as the parent
        // for inflating the row.
        ForecastRecyclerViewAdapter adapter = new ForecastRecyclerViewAdapter(List.of(forecast), TimeZone.getDefault());
        ForecastRecyclerViewAdapter.ListViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
        // Robolectric records the resource id a drawable was loaded from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void aMissingHalfBlanksItsFieldsAndShowsNa() {
        long now = System.currentTimeMillis();
        // Without a daytime half, the title, the high and the day icon are blanked or set to na,
        // while the night half still shows 70º and rain.
        View noDay = row(day(null, half(now)));
        assertEquals("", text(noDay, R.id.tv_ForecastTitle));
        assertEquals("", text(noDay, R.id.tv_forecastHigh));
        assertEquals(R.drawable.na, icon(noDay, R.id.iv_forecastIconDay));
        assertEquals("70\u00ba", text(noDay, R.id.tv_forecastLow));
        assertEquals(R.drawable.ic_condition_rain, icon(noDay, R.id.iv_forecastIconNight));

        View noNight = row(day(half(now), null));
        assertEquals("", text(noNight, R.id.tv_TitleNight));
        assertEquals("", text(noNight, R.id.tv_forecastLow));
        assertEquals(R.drawable.na, icon(noNight, R.id.iv_forecastIconNight));
        assertEquals("70\u00ba", text(noNight, R.id.tv_forecastHigh));
    }

    @Test
    public void todayTonightTomorrowThenWeekdays() {
        long now = System.currentTimeMillis();
        // now falls on today and now plus DAY on tomorrow; the later row, three days out, must
        // show the full weekday name, and its night half adds " Night".
        View today = row(day(half(now), half(now)));
        assertEquals("Today", text(today, R.id.tv_TitleDay));
        assertEquals("Tonight", text(today, R.id.tv_TitleNight));
        View tomorrow = row(day(half(now + DAY), half(now + DAY)));
        assertEquals("Tomorrow", text(tomorrow, R.id.tv_TitleDay));
        assertEquals("Tomorrow Night", text(tomorrow, R.id.tv_TitleNight));
        View later = row(day(half(now + 3 * DAY), half(now + 3 * DAY)));
        // The expected name uses the default time zone, which matches the zone given to the
        // adapter in row().
        String weekday = new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(new Date(now + 3 * DAY));
        assertEquals(weekday, text(later, R.id.tv_TitleDay));
        assertEquals(weekday + " Night", text(later, R.id.tv_TitleNight));
    }

    @Test
    public void listsPastSevenDropTheirLastDay() {
        DailyForecast forecast = day(null, null);
        // Seven items give seven rows, and eight give seven as well. No row is bound here, so the
        // null time zone is never used.
        assertEquals(7, new ForecastRecyclerViewAdapter(Collections.nCopies(7, forecast), null).getItemCount());
        assertEquals(7, new ForecastRecyclerViewAdapter(Collections.nCopies(8, forecast), null).getItemCount());
    }

    /**
     * Collects the background resource id of each child of the dot row, in display order.
     */
    private static List<Integer> dots(SeparateCurrentLocationView view) {
        ViewGroup row = view.findViewById(R.id.main_layout_dots);
        List<Integer> backgrounds = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            backgrounds.add(shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        return backgrounds;
    }

    @Test
    public void theDotRowHighlightsTheSelectedLocationBeforeTheAddIcon() {
        // The app context is registered before any location model or view is built.
        ApplicationContextManager.getInstance().setAppContext(context);
        List<BSLocationModel> locations = new ArrayList<>();
        for (String name : List.of("A", "B", "C")) {
            locations.add(new BSFavoriteLocationModel(new LatLng(35, -85), name, name, null, null));
        }
        SeparateCurrentLocationView view = new SeparateCurrentLocationView(context);
        // Three locations produce four children: one dot for each location, then the add icon. The
        // first dot starts selected.
        view.setCurrentLocationModels(locations, true);
        int grey = R.drawable.ic_grey_dot;
        int black = R.drawable.ic_black_dot;
        assertEquals(List.of(black, grey, grey, R.drawable.ic_add_grey), dots(view));
        view.selectLocation(1, false);
        assertEquals(List.of(grey, black, grey, R.drawable.ic_add_grey), dots(view));
        // Index 3 is past the three locations (it is the add icon's position), and the highlight
        // stays on index 1.
        view.selectLocation(3, false);
        assertEquals(List.of(grey, black, grey, R.drawable.ic_add_grey), dots(view));
    }
}
