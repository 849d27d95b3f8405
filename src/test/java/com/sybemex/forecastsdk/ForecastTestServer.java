/*
 * Test helpers that start a StubServer over a data folder and add the alerts routes under
 * /alerts/. They point the weather API at baseUrl + "weather/" and BaronForecast at baseUrl +
 * "alerts/", the same prefixes that write and writeWeather use under that folder. waitFor lets
 * background work and main-looper callbacks finish before a test asserts.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bradanor.velocityweather.Core.API;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.AlertsBackend;
import server.StubServer;

/** The stub server on a test's data folder, with the alerts routes; both SDKs pointed at it. */
public class ForecastTestServer {
    public static StubServer start(File dir) throws IOException {
        // The SDKs are pointed at the server only after it is running with the alerts routes in
        // place.
        StubServer server = new StubServer(0, dir).start();
        new AlertsBackend(dir).addRoutes(server, "/alerts/");
        Context context = RuntimeEnvironment.getApplication();
        API.getInstance().init(context, server.baseUrl() + "weather/");
        BaronForecast.getInstance().init(context, server.baseUrl() + "alerts/");
        return server;
    }

    /** The seven products for a coordinate such as "35.05,-85.31". */
    public static void writeWeather(File dir, String at) throws IOException {
        // Every product that carries a temperature uses 70 F, which tests assert back, for example
        // as the first daily forecast's daytime temperature.
        String temperature = "{\"temperature\":{\"value\":70,\"units\":\"F\"}}";
        write(dir, "weather/forecast/daily/" + at + ".json", "[{\"daytimeForecast\":" + temperature + "}]");
        write(dir, "weather/forecast/hourly/" + at + ".json", "[" + temperature + "]");
        write(dir, "weather/forecast/today/" + at + ".json", "{}");
        write(dir, "weather/observation/current/" + at + ".json", temperature);
        write(dir, "weather/astronomy/sun/" + at + ".json", "{}");
        write(dir, "weather/astronomy/moon/" + at + ".json", "{\"name\":\"Full Moon\"}");
        write(dir, "weather/nws/alerts/" + at + ".json", "[{\"type\":\"Tornado Warning\"}]");
    }

    public static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        // mkdirs creates nested folders such as weather/forecast/daily; writeString then replaces
        // any earlier file at that path.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before any sleep, so one that already holds returns at once
        // without idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once 10 000 ms pass with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives background threads time; idling then runs whatever they posted to the
            // main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
