/*
 * Checks BSWeatherLocationModel.refreshWeatherData against the stub server: listener notices,
 * completion counts, reuse of held data, forced refetches and invalid coordinates. note asserts
 * that each notice is delivered on the main looper. counter counts successes and fails the test on
 * any failure, so the running total of completions shows that each refresh completes exactly once.
 */
package com.sybemex.forecastsdk.models;

import static com.sybemex.forecastsdk.ForecastTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybemex.forecastsdk.ForecastTestServer;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel.BSWeatherType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BSWeatherLocationModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> heard = new ArrayList<>();
    private int completions;
    private final CompletionHandler counter = new CompletionHandler() {
        public void onSuccess() { completions++; }
        public void onFailure(Throwable e) { fail(e.toString()); }
    };

    private void note(String notice) {
        // Listener notices must arrive on the main thread; a notice from a background thread fails
        // here.
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        heard.add(notice);
    }

    @Test
    public void refreshTellsWillThenDidAndCompletesOnce() throws Exception {
        ForecastTestServer.writeWeather(folder.getRoot(), "35.05,-85.31");
        StubServer server = ForecastTestServer.start(folder.getRoot());
        BSWeatherLocationModel model = new BSWeatherLocationModel(35.05, -85.31);
        model.addWeatherListener(new BSWeatherLocationModelListener() {
            protected void willUpdateDailyForecast() { note("will daily"); }
            protected void didUpdateDailyForecast() { note("did daily"); }
            protected void willUpdateAlerts() { note("will alerts"); }
            protected void didUpdateAlerts(BSWeatherLocationModel m) { note("did alerts " + (m == model)); }
        });
        List<BSWeatherType> types = List.of(BSWeatherType.DAILY_FORECAST, BSWeatherType.ALERTS);

        model.refreshWeatherData(types, false, counter);
        waitFor(() -> heard.size() == 4 && completions > 0);
        // An extra idle runs anything still posted, so a duplicate completion would be counted
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completions);
        assertEquals(List.of("will daily", "will alerts"), heard.subList(0, 2));
        // The two did notices may come in either order, so they are compared as a set; both will
        // notices come first, in the order of types.
        assertEquals(Set.of("did daily", "did alerts true"), new HashSet<>(heard.subList(2, 4)));
        assertEquals(70, model.getDailyForecasts().get(0).daytimeForecast.temperature.getSourceValue(), 0);
        assertEquals("Tornado Warning", model.getAlerts().get(0).type);

        // held data is reused; a forced refresh fetches again
        int requests = server.requests().size();
        // Held data completes synchronously: completions reaches 2 with no waitFor and no new
        // request.
        model.refreshWeatherData(types, false, counter);
        assertEquals(2, completions);
        assertEquals(requests, server.requests().size());
        model.refreshWeatherData(types, true, counter);
        waitFor(() -> completions == 3);
        // A forced refresh fetches again, one request per type, giving requests + 2.
        assertEquals(requests + 2, server.requests().size());

        // two forced refreshes at once: each completes once, when its own requests are back
        model.refreshWeatherData(types, true, counter);
        model.refreshWeatherData(types, true, counter);
        // The two refreshes add four requests, reaching requests + 6; the sleep and idle give any
        // extra completion time to appear before exactly 5 is asserted.
        waitFor(() -> server.requests().size() == requests + 6 && completions >= 5);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, completions);

        // without valid coordinates: success at once, no request, no notice
        heard.clear();
        // Completes synchronously, taking completions to 6 before the idle below could run
        // anything.
        new BSWeatherLocationModel(0, 0).refreshWeatherData(types, true, counter);
        assertEquals(6, completions);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), heard);
        assertEquals(requests + 6, server.requests().size());
        server.stop();
    }
}
