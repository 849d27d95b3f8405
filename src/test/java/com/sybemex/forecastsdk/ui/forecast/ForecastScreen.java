/*
 * Builds a forecast screen for UI tests. It starts the stub server on a data folder, stores the
 * favourites JSON in preferences, loads the singleton managers and fetches weather for every
 * favourite, then hosts BSForecastFragment in an AppCompatActivity. The order matters: the app
 * context comes before the preferences write, the preferences before the managers load, and the
 * weather fetch before the fragment is added, so the fragment opens with data. writeHome fills the
 * folder with the Home location's responses, and close tears down the activity and then the
 * server.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static com.sybemex.forecastsdk.ForecastTestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sybemex.forecastsdk.ForecastTestServer;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import server.StubServer;

/** BSForecastFragment in an activity; the saved locations' weather comes from the stub server. */
public class ForecastScreen {
    /** "Home" (weather by writeHome) and "Away" (ForecastTestServer.writeWeather: 70º, one alert). */
    public static final String TWO = "[{uuid:'a',name:'Home',timezone:'America/New_York',coordinate:[35.05,-85.31]},"
            + "{uuid:'b',name:'Away',coordinate:[36.16,-86.78]}]";
    public final StubServer server;
    public final ActivityController<AppCompatActivity> controller;
    public final AppCompatActivity activity;
    /**
     * Created with the object, and added to the activity at the end of the constructor.
     */
    public final BSForecastFragment fragment = new BSForecastFragment();

    /** favorites: the saved favourites (JSON). */
    public ForecastScreen(File dir, String favorites) throws Exception {
        server = ForecastTestServer.start(dir);
        ApplicationContextManager.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the favourites are stored before the managers load.
        ApplicationContextManager.getInstance().getPreferences().edit().putString("favoriteLocations", favorites).commit();
        ServerApi.getInstance().load();
        BSActiveLocationManager.getInstance().load();
        // A one-element array lets the anonymous handler set a flag the constructor can read. A
        // failure surfaces as an AssertionError.
        boolean[] done = {false};
        CompletionHandler handler = new CompletionHandler() {
            public void onSuccess() { done[0] = true; }
            public void onFailure(Throwable e) { throw new AssertionError(e); }
        };
        BSFavLocManager.getInstance().load(handler);
        // The flag is cleared after load(), so only the success of fetchWeatherForLocations ends
        // the wait below.
        done[0] = false;
        BSFavLocManager.getInstance().fetchWeatherForLocations(handler);
        waitFor(() -> done[0]);
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        // commitNow attaches the fragment synchronously, and idle() then runs whatever it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    /** Home: 90º sunny with heat index 97, calm; two days; two hours; three alerts. */
    public static void writeHome(File dir) throws Exception {
        // Every response file for a location is named after its "lat,lon" pair under its endpoint
        // path.
        String at = "35.05,-85.31.json";
        // Writes the default weather first; the writes below then set Home's observation, daily
        // and hourly forecasts, sun times and three alerts.
        ForecastTestServer.writeWeather(dir, "35.05,-85.31");
        ForecastTestServer.write(dir, "weather/observation/current/" + at, "{weatherCodeValue:'clear',weatherCodeText:'Sunny',"
                + "temperature:" + v(90, "F") + ",heatIndex:" + v(97, "F") + ",relativeHumidity:" + v(67.9, "%")
                + ",visibility:" + v(10, "mi") + ",pressure:" + v(30.012, "inHg") + ",windSpeed:" + v(0, "mph") + "}");
        ForecastTestServer.write(dir, "weather/forecast/daily/" + at, "[" + day("2026-05-01", 84, 60) + "," + day("2026-05-02", 80, 58) + "]");
        ForecastTestServer.write(dir, "weather/forecast/hourly/" + at, "[{validBegin:'2026-05-01T12:00:00Z',temperature:" + v(70, "F")
                + "},{validBegin:'2026-05-01T13:00:00Z',temperature:" + v(72, "F") + "}]");
        ForecastTestServer.write(dir, "weather/astronomy/sun/" + at, "{riseTime:'2026-05-01T10:42:00Z',setTime:'2026-05-01T23:59:00Z'}");
        ForecastTestServer.write(dir, "weather/nws/alerts/" + at, "[{type:'Tornado Warning',headline:'Take shelter'},{type:'Flood Watch'},{type:'Heat Advisory'}]");
    }

    /**
     * Builds a DataValue object in JSON. Because value is a double, v(90, "F") gives
     * "{value:90.0,units:'F'}".
     */
    private static String v(double value, String units) {
        return "{value:" + value + ",units:'" + units + "'}";
    }

    /**
     * One forecast day: the daytime half starts at 11:00Z with the high, and the night half at
     * 23:00Z with the low.
     */
    private static String day(String date, int high, int low) {
        return "{daytimeForecast:{validBegin:'" + date + "T11:00:00Z',weatherCodeValue:'clear',weatherCodeText:'Sunny',temperature:" + v(high, "F")
                + "},nighttimeForecast:{validBegin:'" + date + "T23:00:00Z',weatherCodeValue:'clear',weatherCodeText:'Clear',temperature:" + v(low, "F") + "}}";
    }

    /**
     * Runs every task already queued on the main looper.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tab's page for the location at the position. */
    static View page(WeatherBaseFragment tab, int position) {
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child. Only positions
        // that have been laid out have a holder.
        return ((RecyclerView) tab.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The activity is destroyed before the server stops.
     */
    public void close() {
        controller.destroy();
        server.stop();
    }
}
