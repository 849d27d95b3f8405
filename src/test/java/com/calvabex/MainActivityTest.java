/*
 * Tests the app from start-up on the sample data through AppFixture. Before each test the app
 * starts, and the test waits up to 10 s for start-up and a fragment in the content frame. The
 * tests check the forecast's two saved locations and an ad, and the three ad kinds after the
 * activity is recreated. They also check the radar map's sources and the way back to the forecast.
 * The fixture is closed after each test, freeing its server port and statics for the next.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.mapbox.mapboxsdk.style.sources.Source;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class MainActivityTest {
    private AppFixture app;

    @Before
    public void start() throws Exception {
        app = new AppFixture();
        assertTrue("start-up", AppFixture.waitFor(() -> StartupManager.getInstance().isStartupComplete()
                && app.activity.getSupportFragmentManager().findFragmentById(R.id.content) != null, 10000));
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void startShowsBothSavedLocationsAndAReceivedAd() throws Exception {
        ViewGroup adSlot = app.activity.findViewById(R.id.ad_slot);
        assertTrue("an ad", AppFixture.waitFor(() -> adSlot.getChildCount() > 0, 5000));
        List<String> texts = AppFixture.texts(app.activity.findViewById(R.id.content));
        // Only shown texts count, so the second location is checked after paging.
        assertTrue(texts.toString(), texts.contains("Chattanooga, TN"));
        // The second saved location is the location pager's next card.
        ViewPager2 pager = app.activity.findViewById(com.sybemex.forecastsdk.R.id.view_pager_location2);
        assertEquals(2, pager.getAdapter().getItemCount());
        // Without smooth scrolling the page changes at once, and 100 ms of looper time runs before
        // the texts are read.
        pager.setCurrentItem(1, false);
        AppFixture.waitFor(() -> false, 100);
        assertTrue(AppFixture.texts(pager).toString(), AppFixture.texts(pager).contains("Miami, FL"));
    }

    @Test
    public void afterRecreationTheThreeAdsAndTheRadarButtonWorkAgain() throws Exception {
        assertTrue("ads", AppFixture.waitFor(() -> hasThreeProvidersAds(app.activity), 5000));
        // Restocks the ad inventories so the recreated activity's requests have entries to draw
        // on.
        AppFixture.fillInventories();
        app.controller.recreate();
        // recreate makes a new activity, while the fixture's activity field still refers to the
        // old one.
        MainActivity activity = app.controller.get();
        assertTrue("ads again", AppFixture.waitFor(() -> hasThreeProvidersAds(activity), 5000));
        activity.findViewById(com.sybemex.forecastsdk.R.id.btn_radar_map_tab).performClick();
        AppFixture.waitFor(() -> false, 100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainActivity.RadarFragment);
    }

    /** Ad Manager's NativeAdView, Facebook's layout and the ad SDK's NativoLayout. */
    private static boolean hasThreeProvidersAds(MainActivity activity) {
        ViewGroup adSlot = activity.findViewById(R.id.ad_slot);
        Set<String> kinds = new HashSet<>();
        for (int i = 0; i < adSlot.getChildCount(); i++) {
            kinds.add(adSlot.getChildAt(i).getClass().getSimpleName());
        }
        // Only class names are compared, so any LinearLayout child counts for the Facebook ad, and
        // extra kinds don't matter.
        return kinds.containsAll(List.of("NativeAdView", "LinearLayout", "NativoLayout"));
    }

    @Test
    public void radarButtonOpensTheMapWithTheThreeLayers() throws Exception {
        app.activity.findViewById(com.sybemex.forecastsdk.R.id.btn_radar_map_tab).performClick();
        List<String> sources = new ArrayList<>();
        assertTrue("layers", AppFixture.waitFor(() -> {
            Fragment radar = app.activity.getSupportFragmentManager().findFragmentById(R.id.content);
            sources.clear();
            if (radar instanceof MainActivity.RadarFragment && ((MainActivity.RadarFragment) radar).getWeatherMap() != null) {
                ((MainActivity.RadarFragment) radar).getWeatherMap().getMapboxMap().getStyle(style -> {
                    for (Source source : style.getSources()) {
                        // Strips a trailing underscore plus 36 hex-or-hyphen characters, the
                        // length of a UUID string, or everything from an underscore that is
                        // followed by digits and another underscore. So alerts_polygon_ plus a
                        // UUID gives alerts_polygon, and tropical_cyclone_track_line_1_AL01 gives
                        // tropical_cyclone_track_line.
                        sources.add(source.getId().replaceAll("_[0-9a-f-]{36}$|_\\d+_.*$", ""));
                    }
                });
            }
            return sources.contains("alerts_polygon") && sources.contains("spaghetti_plot_titles_source")
                    && sources.contains("tropical_cyclones_points");
        }, 5000));
        // Going back from the radar map puts the forecast fragment in the content frame again.
        app.activity.onBackPressed();
        AppFixture.waitFor(() -> false, 100);
        assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BSForecastFragment);
    }
}
