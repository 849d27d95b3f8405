/*
 * Runs StartupManager.beginStartup against the stub server and records every delegate callback by
 * method name through a dynamic proxy. The tests then check which steps ran, in what order, and
 * how many requests reached the alerts backend. BASE holds the core start-up steps and
 * REGISTRATION the alerts-registration steps. heardOf projects the recorded names onto one of
 * those lists, so a single assertion can compare order and single occurrence. Each test starts its
 * own server, and stop() shuts it down.
 */
package com.sybemex.forecastsdk.controllers;

import static com.sybemex.forecastsdk.ForecastTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybemex.forecastsdk.ForecastTestServer;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {
    private static final List<String> BASE = List.of("initComplete", "loadComplete", "checkInternetComplete", "weatherFetchComplete");
    private static final List<String> REGISTRATION = List.of("fmComplete", "registerComplete", "enableAlertsComplete",
            "fetchSubscriptionsComplete", "mergeLocationsComplete");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** A start-up whose delegate notes each callback's name. */
    private StartupManager startup() {
        StartupManager startup = new StartupManager();
        // The proxy implements every StartupManagerDelegate method by appending its name to heard,
        // so added callbacks are recorded without changing the test.
        startup.delegate = (StartupManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StartupManagerDelegate.class}, (proxy, method, args) -> heard.add(method.getName()));
        return startup;
    }

    private List<String> heardOf(List<String> steps) {
        // Keeps heard's order and duplicates, so comparing with BASE fails if a step is missing,
        // repeated or out of order.
        return heard.stream().filter(steps::contains).collect(Collectors.toList());
    }

    private List<String> alertsRequests() {
        // The leading space matches the path in request lines such as "GET /alerts/...", so only
        // calls to the alerts backend are counted.
        return server.requests().stream().filter(r -> r.contains(" /alerts/")).collect(Collectors.toList());
    }

    private void runToCompletion(StartupManager startup) throws InterruptedException {
        startup.beginStartup(context);
        waitFor(() -> heard.contains("startupComplete"));
        // startupComplete must be the last callback and arrive exactly once, so a step reported
        // after completion or a second completion fails the run.
        assertEquals("startupComplete", heard.get(heard.size() - 1));
        assertEquals(1, Collections.frequency(heard, "startupComplete"));
    }

    @Test
    public void startupRunsEveryStepThenReusesRegistration() throws Exception {
        File dir = folder.getRoot();
        ForecastTestServer.writeWeather(dir, "35.05,-85.31");
        // The backend's saved location shares the uuid "home" with the stored favourite, so the
        // counts agree and, as heardOf(BASE) confirms, weather is fetched only once.
        ForecastTestServer.write(dir, "alerts/saved_locations.json", "[{\"uuid\":\"home\",\"alertTypes\":[\"Tornado Warning\"]}]");
        // commit() writes synchronously, so the favourite is stored before the start-up begins.
        context.getSharedPreferences(ApplicationContextManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("favoriteLocations", "[{uuid:'home',name:'Home',coordinate:[35.05,-85.31]}]").commit();
        server = ForecastTestServer.start(dir);

        runToCompletion(startup());
        assertEquals(BASE, heardOf(BASE));
        assertEquals(REGISTRATION, heardOf(REGISTRATION));
        BSLocationModel home = new BSLocationManager().getOrderedLocationList(true).get(0);
        assertEquals("Home", home.getName());
        assertEquals(70, home.getCondition().temperature.getSourceValue(), 0);
        assertEquals("Tornado Warning", home.getAlerts().get(0).type);
        // The first start makes three requests to the alerts backend.
        assertEquals(3, alertsRequests().size());
        assertTrue(BaronForecast.getInstance().isBaronAlertsActive());

        // the next start keeps the registration and reuses the subscriptions fetched within the hour
        heard.clear();
        runToCompletion(startup());
        assertEquals(REGISTRATION, heardOf(REGISTRATION));
        // Still 3: the second start reports every registration step without calling the alerts
        // backend again.
        assertEquals(3, alertsRequests().size());
    }

    @Test
    public void noNetworkStopsUntilRunAgainAndSkippedAlertsDontRegister() throws Exception {
        server = ForecastTestServer.start(folder.getRoot());
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // The original network info is kept in network so it can be restored; with null the device
        // appears offline.
        connectivity.setActiveNetworkInfo(null);
        StartupManager startup = startup();

        startup.beginStartup(context, true, false);
        // No waitFor is needed: the offline start reports noInternetFound before beginStartup
        // returns and goes no further.
        assertEquals(List.of("initComplete", "loadComplete", "noInternetFound"), heard);

        connectivity.setActiveNetworkInfo(network);
        // The second call resumes after loading: initComplete and loadComplete are not reported
        // again, as the full list below shows.
        startup.beginStartup(context, true, false);
        waitFor(() -> heard.contains("startupComplete"));
        assertEquals(List.of("initComplete", "loadComplete", "noInternetFound", "checkInternetComplete",
                "weatherFetchComplete", "startupComplete"), heard);
        // With these beginStartup arguments, no step contacts the alerts backend.
        assertEquals(List.of(), alertsRequests());
    }

    @Test
    public void failedRegistrationAndActivationStillComplete() throws Exception {
        server = ForecastTestServer.start(folder.getRoot());
        // no alerts backend here: register, then activate, fail
        BaronForecast.getInstance().init(context, server.baseUrl() + "none/");
        runToCompletion(startup());
        assertEquals(REGISTRATION, heardOf(REGISTRATION));
    }

    @Test
    public void countMismatchMergesSavedLocationsAndRefetches() throws Exception {
        File dir = folder.getRoot();
        ForecastTestServer.writeWeather(dir, "35.05,-85.31");
        // No favourites are stored, so the single backend location makes the counts differ; its
        // coordinates are in longitude, latitude order, as the merged longitude of -85.31 shows.
        ForecastTestServer.write(dir, "alerts/saved_locations.json", "[{\"uuid\":\"cha\",\"name\":\"Chattanooga\","
                + "\"timezone\":\"America/Chicago\",\"location_value\":{\"type\":\"Point\",\"coordinates\":[-85.31,35.05]}}]");
        server = ForecastTestServer.start(dir);

        runToCompletion(startup());
        // The internet check and weather fetch each run twice: once for the original list and
        // again after the merge.
        assertEquals(2, Collections.frequency(heard, "checkInternetComplete"));
        assertEquals(2, Collections.frequency(heard, "weatherFetchComplete"));
        assertEquals(70, BSFavLocManager.getInstance().getFavorites().get(0).getCondition().temperature.getSourceValue(), 0);

        // the merged favourite comes back after a reload
        BSFavLocManager.getInstance().load(new CompletionHandler() {
            public void onSuccess() {}
            public void onFailure(Throwable e) { throw new AssertionError(e); }
        });
        List<BSFavoriteLocationModel> favorites = BSFavLocManager.getInstance().getFavorites();
        assertEquals(1, favorites.size());
        BSFavoriteLocationModel merged = favorites.get(0);
        assertEquals("cha", merged.getUuid());
        assertEquals("Chattanooga", merged.getName());
        assertEquals(-85.31, merged.getLongitude(), 0);
        assertEquals("America/Chicago", merged.getTimezone().getID());
    }
}

