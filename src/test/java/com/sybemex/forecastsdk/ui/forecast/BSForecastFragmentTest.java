/*
 * Drives BSForecastFragment inside a ForecastScreen backed by the stub server and checks what its
 * pager, tabs, menu actions, alert display and ad containers show. open writes Home's data and
 * Away's weather at 36.16,-86.78 before building the screen, so each test calls it first.
 * ForecastScreen.TWO supplies two favourites, "a" first and "b" second. Each interaction is
 * followed by idle before asserting, and page(tab, i) gives the view read for location i. close()
 * shuts the screen and clears the static BaronForecast hooks that some tests set, because statics
 * would otherwise carry into the next test.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static com.sybemex.forecastsdk.ui.forecast.ForecastScreen.idle;
import static com.sybemex.forecastsdk.ui.forecast.ForecastScreen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.ads.AdInventory;
import com.google.android.material.tabs.TabLayout;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BSForecastFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ForecastScreen screen;

    private ForecastScreen open(String favorites) throws Exception {
        // Home's data comes from ForecastScreen; Away's comes from the shared writeWeather
        // products, so Away shows 70º.
        ForecastScreen.writeHome(folder.getRoot());
        com.sybemex.forecastsdk.ForecastTestServer.writeWeather(folder.getRoot(), "36.16,-86.78");
        // Away has no sun times
        new java.io.File(folder.getRoot(), "weather/astronomy/sun/36.16,-86.78.json").delete();
        screen = new ForecastScreen(folder.getRoot(), favorites);
        return screen;
    }

    @After
    public void close() {
        screen.close();
        // The ad and inbox tests set these statics; clearing them returns later tests to the
        // default paths.
        BaronForecast.forecastAdKeys = null;
        BaronForecast.alertsViewHandler = null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void select(int menuItemId) {
        // A RoboMenuItem carrying only the id is passed straight to the fragment; idle then lets
        // the resulting work finish.
        screen.fragment.onOptionsItemSelected(new RoboMenuItem(menuItemId));
        idle();
    }

    private TabLayout tabs() {
        return screen.activity.findViewById(R.id.tabLayout);
    }

    @Test
    public void pagerTabsAndLocationSwitchReachEveryTab() throws Exception {
        BSForecastFragment fragment = open(ForecastScreen.TWO).fragment;
        // two dots and the add icon; four tabs
        assertEquals(3, ((ViewGroup) screen.activity.findViewById(R.id.main_layout_dots)).getChildCount());
        assertEquals(4, tabs().getTabCount());
        // With Hourly at index 2, the tabs used below are Overview 0, Currents 1, Hourly 2 and
        // Daily 3.
        assertEquals("Hourly", tabs().getTabAt(2).getText().toString());

        ((ViewPager2) screen.activity.findViewById(R.id.view_pager_location2)).setCurrentItem(1);
        idle();
        // Swiping the location pager to index 1 must reach all four tabs, each recording
        // selectedLocation 1.
        for (WeatherBaseFragment tab : List.of(fragment.weatherOverviewFragment, fragment.weatherCurrentsFragment,
                fragment.weatherHourlyFragment, fragment.weatherDailyFragment)) {
            assertEquals(1, tab.selectedLocation);
        }
        assertEquals(1, fragment.weatherOverviewFragment.viewPager.getCurrentItem());
        // The visible favourite follows the pager: index 1 is "b".
        assertEquals("b", BSFavLocManager.getInstance().getVisibleLocation().getUuid());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.tv_noLocationsMsg).getVisibility());
        // a tab rebuilt after a swipe made while another tab was open shows the new location
        fragment.tapForTabLayout(3);
        idle();
        fragment.tapForTabLayout(0);
        idle();
        ((ViewPager2) screen.activity.findViewById(R.id.view_pager_location2)).setCurrentItem(0);
        idle();
        fragment.tapForTabLayout(3);
        idle();
        // The daily tab, rebuilt after the swipe back to 0 made on the overview, follows it
        // instead of keeping index 1.
        assertEquals(0, fragment.weatherDailyFragment.viewPager.getCurrentItem());

        // The first screen is closed before open replaces it, because close() in @After only
        // closes the latest screen.
        screen.close();
        open("[]");
        // With no favourites, the message takes the place of the weather pager and the tab strip.
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.tv_noLocationsMsg).getVisibility());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.weather_viewpager).getVisibility());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void recreatedScreenShowsItsLocationAndOnlyItsTabsRefresh() throws Exception {
        com.sybemex.forecastsdk.ForecastTestServer.writeWeather(folder.getRoot(), "40.50,-80.50");
        // recreate replaces the activity and fragment, so the test looks up the fragment in the
        // recreated activity instead of using screen.fragment.
        open("[{uuid:'c',name:'Solo',coordinate:[40.5,-80.5]}]").controller.recreate();
        idle();
        BSForecastFragment fragment = (BSForecastFragment) screen.controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // 70º confirms that the recreated screen loaded Solo's weather at 40.50,-80.50.
        assertEquals("70\u00ba", text(page(fragment.weatherOverviewFragment, 0), R.id.tv_currentbasicTemp));
        // a settings change refreshes the daily forecast for the shown tab, none for the old ones
        long before = dailyRequests();
        BaronForecast.getInstance().setTemperatureUnits(Units.Fahrenheit);
        // The sleep gives the refresh request time to reach the server before the requests are
        // counted.
        Thread.sleep(300);
        assertEquals(1, dailyRequests() - before);
    }

    private long dailyRequests() {
        // Counts request lines for Solo's daily product only, so other products and locations
        // don't change the difference.
        return screen.server.requests().stream().filter(r -> r.contains("daily/40.50,-80.50")).count();
    }

    @Test
    public void currentsTabShowsValues() throws Exception {
        open(ForecastScreen.TWO).fragment.tapForTabLayout(1);
        idle();
        View home = page(screen.fragment.weatherCurrentsFragment, 0);
        // Home's values come from ForecastScreen's data; the feels-like text keeps a leading
        // space.
        assertEquals("90\u00ba", text(home, R.id.tv_currentbasicTemp));
        assertEquals("Sunny", text(home, R.id.tv_currentbasicCondition));
        assertEquals(" 97\u00ba", text(home, R.id.tv_currentbasicFeelsLike));
        assertEquals("Calm", text(home, R.id.tv_pieWind));
        assertEquals("67%", text(home, R.id.tv_pieHumid));
        assertEquals("10 miles", text(home, R.id.tv_currentVis));
        assertEquals("30.01 inHg", text(home, R.id.tv_currentPressure));
        // The pattern accepts either a 12-hour or a 24-hour rendering of the same sunrise time.
        assertTrue(text(home, R.id.tv_currentSunrise).matches("(6:42am|06:42)"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.expandableView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_alertLayout).getVisibility());
        // getCreatedFromResId shows which drawable resource the icon was built from, here the
        // clear-day one.
        assertEquals(R.drawable.ic_condition_clear_day,
                shadowOf(((ImageView) home.findViewById(R.id.iv_currentbasicIcon)).getDrawable()).getCreatedFromResId());
        // Page 1 is Away, whose writeWeather current observation gives 70º.
        assertEquals("70\u00ba", text(page(screen.fragment.weatherCurrentsFragment, 1), R.id.tv_currentbasicTemp));
    }

    @Test
    public void hourlyGraphGetsHourlyData() throws Exception {
        open(ForecastScreen.TWO).fragment.tapForTabLayout(2);
        idle();
        MasterGraphView graph = page(screen.fragment.weatherHourlyFragment, 0).findViewById(R.id.hourly_forecast_view);
        // hours in the location's time zone (New York)
        assertEquals(List.of("8am", "9am"), graph.hourLabels);
        // Temperatures come back as longs, one per labelled hour.
        assertEquals(List.of(70L, 72L), graph.temperatures);
    }

    @Test
    public void dailyRowsWithDayAndNight() throws Exception {
        open(ForecastScreen.TWO).fragment.tapForTabLayout(3);
        idle();
        // The RecyclerView is the first child that the daily tab places in forecastView.
        RecyclerView rows = (RecyclerView) ((ViewGroup) page(screen.fragment.weatherDailyFragment, 0).findViewById(R.id.forecastView)).getChildAt(0);
        // Each of the two adapter rows pairs a day with its night.
        assertEquals(2, rows.getAdapter().getItemCount());
        View friday = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Friday", text(friday, R.id.tv_TitleDay));
        assertEquals("84\u00ba", text(friday, R.id.tv_forecastHigh));
        assertEquals("Friday Night", text(friday, R.id.tv_TitleNight));
        assertEquals("60\u00ba", text(friday, R.id.tv_forecastLow));
        assertEquals("Saturday", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_TitleDay));
    }

    @Test
    public void overviewTapsSwitchTabsAndAlertOpensDisplay() throws Exception {
        View home = page(open(ForecastScreen.TWO).fragment.weatherOverviewFragment, 0);
        // Home has three alerts, so the first is named and the other two are counted.
        assertEquals("Tornado Warning and 2 others...", text(home, R.id.tv_alertName));
        home.findViewById(R.id.forecastView).performClick();
        // Tapping the forecast area opens Daily (tab 3); tapping the current conditions opens
        // Currents (tab 1).
        assertEquals(3, tabs().getSelectedTabPosition());
        home.findViewById(R.id.view_currentbasicdata).performClick();
        assertEquals(1, tabs().getSelectedTabPosition());

        home.findViewById(R.id.ll_alertLayout).performClick();
        idle();
        View alert = screen.activity.findViewById(R.id.alertContainer);
        // The display joins each alert's text, starting with Tornado Warning's, and disables the
        // tabs while it is open.
        assertTrue(text(alert, R.id.tv_alertText).startsWith("Tornado Warning\nTake shelter\n\nFlood Watch"));
        assertFalse(tabs().getTabAt(0).view.isEnabled());
        alert.findViewById(R.id.btn_alertClose).performClick();
        idle();
        // Closing removes the alert fragment and re-enables the tabs and the radar button.
        assertNull(screen.activity.getSupportFragmentManager().findFragmentById(R.id.alertContainer));
        assertTrue(tabs().getTabAt(0).view.isEnabled());
        assertTrue(screen.activity.findViewById(R.id.btn_radar_map_tab).isEnabled());
    }

    @Test
    public void inboxItemOnlyWithAlertsActiveOpensInboxOrHostScreen() throws Exception {
        open(ForecastScreen.TWO);
        RoboMenu menu = new RoboMenu(screen.activity);
        screen.fragment.onPrepareOptionsMenu(menu);
        // The inbox item stays hidden until alertsActive is stored and ServerApi reloads its state
        // from preferences.
        assertFalse(menu.findItem(R.id.action_inbox).isVisible());
        screen.activity.getSharedPreferences(ApplicationContextManager.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("alertsActive", true).commit();
        ServerApi.getInstance().load();
        screen.fragment.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_inbox).isVisible());

        select(R.id.action_inbox);
        // With no alertsViewHandler the fragment starts an activity; building it from that intent
        // shows which inbox it opens.
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        BSAlertsInboxActivity inbox = Robolectric.buildActivity(BSAlertsInboxActivity.class, intent).setup().get();
        // Home's three alerts and Away's one
        assertEquals(4, ((android.widget.ListView) inbox.findViewById(R.id.lv_alerts)).getAdapter().getCount());
        int[] shown = {0};
        // Once a handler is set, selecting the inbox calls it instead of starting an activity, as
        // the null next-activity check confirms.
        BaronForecast.alertsViewHandler = () -> shown[0]++;
        select(R.id.action_inbox);
        assertEquals(1, shown[0]);
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void unitChangeRedrawsTabs() throws Exception {
        View home = page(open(ForecastScreen.TWO).fragment.weatherOverviewFragment, 0);
        TextView card = screen.activity.findViewById(R.id.tv_shareTemp);
        select(R.id.action_units);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The Celsius choice is found by its ºC text, so the test does not rely on the order of
        // the radio buttons.
        dialog.getWindow().getDecorView().findViewsWithText(found, "\u00baC", View.FIND_VIEWS_WITH_TEXT);
        ((RadioButton) found.get(0)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        try {
            assertEquals(Units.Celsius, BaronForecast.getInstance().getTemperatureUnits());
            // Home's 90 F becomes (90 - 32) x 5 / 9 = 32.2, shown as 32º on both the overview and
            // the share card.
            assertEquals("32\u00ba", text(home, R.id.tv_currentbasicTemp));
            assertEquals("32\u00ba", card.getText().toString());
        } finally {
            // Units live in the BaronForecast singleton, so they are restored to Fahrenheit even
            // when an assertion fails.
            BaronForecast.getInstance().setTemperatureUnits(Units.Fahrenheit);
        }
    }

    @Test
    public void shareSendsTheVisibleLocationsForecast() throws Exception {
        open(ForecastScreen.TWO);
        select(R.id.action_share);
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text starts with the visible location's current conditions, then has one line for
        // each day and each night of its daily forecast.
        assertEquals("Home: 90\u00ba Sunny\nFriday: Sunny, high 84\u00ba\nFriday night: Clear, low 60\u00ba\n"
                + "Saturday: Sunny, high 80\u00ba\nSaturday night: Clear, low 58\u00ba", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void radarButtonAndDragPastTheTabsReachTheDelegate() throws Exception {
        int[] pressed = {0};
        open(ForecastScreen.TWO).fragment.setDelegate(() -> pressed[0]++);
        screen.activity.findViewById(R.id.btn_radar_map_tab).performClick();
        assertEquals(1, pressed[0]);
        // After the press, the selected location is the visible favourite "a".
        assertEquals("a", BSActiveLocationManager.getInstance().getSelectedLocation().getUuid());

        screen.fragment.tapForTabLayout(3);
        idle();
        // a drag on the last tab that doesn't move the pager
        screen.fragment.pageChangeCallbackTab.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_DRAGGING);
        screen.fragment.pageChangeCallbackTab.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        // A drag that ends idle on the last tab without changing the page counts as a second radar
        // press.
        assertEquals(2, pressed[0]);
    }

    @Test
    public void adContainersFollowTheUnitRules() throws Exception {
        ColorDrawable banner = new ColorDrawable(0xff43a047);
        AdInventory.add("single", Map.of(), banner);
        AdInventory.add("single", Map.of(), banner);
        BaronForecast.forecastAdKeys = new ArrayList<>(List.of(new BSAdInfo("single", List.of("728x90", "320x50"))));
        View home = page(open(ForecastScreen.TWO).fragment.weatherOverviewFragment, 0);
        // the single unit goes to the last container, in the size that fits the screen
        ViewGroup slot = home.findViewById(R.id.adContainer4);
        assertEquals(View.VISIBLE, slot.getVisibility());
        ImageView image = (ImageView) ((ViewGroup) slot.getChildAt(0)).getChildAt(0);
        assertEquals(banner, image.getDrawable());
        // The width is 320 dp scaled by display density, so the 320x50 size was picked over 728x90
        // for this screen.
        assertEquals(Math.round(320 * screen.activity.getResources().getDisplayMetrics().density), image.getLayoutParams().width);
        // Earlier containers stay hidden when the only unit goes to the last one.
        assertEquals(View.GONE, home.findViewById(R.id.adContainer1).getVisibility());

        View root = View.inflate(screen.activity, R.layout.view_weather_daily, null);
        // "none" keeps its slot empty; the fourth unit on goes to the last container
        screen.fragment.weatherDailyFragment.setupAds(root, List.of(unit("a"), unit("none"), unit("b"), unit("c"), unit("d")));
        // In container order: a goes to 1, none leaves 2 empty, b goes to 3, and c and d both map
        // to 4, which ends with a single child.
        assertEquals(List.of(1, 0, 1, 1), adViews(root));
        idle();
        // Unit a has no ad in the inventory, so after idle its container is hidden even though it
        // holds a view.
        assertEquals(View.GONE, root.findViewById(R.id.adContainer1).getVisibility());   // no fill
        View empty = View.inflate(screen.activity, R.layout.view_weather_daily, null);
        screen.fragment.weatherDailyFragment.setupAds(empty, List.of(unit("none")));
        // A lone none unit creates no view in any container.
        assertEquals(List.of(0, 0, 0, 0), adViews(empty));
    }

    private static BSAdInfo unit(String key) {
        return new BSAdInfo(key, List.of("320x50"));
    }

    private static List<Integer> adViews(View root) {
        // Child counts in container order 1 to 4, ready to compare with a list literal.
        List<Integer> counts = new ArrayList<>();
        for (int id : new int[]{R.id.adContainer1, R.id.adContainer2, R.id.adContainer3, R.id.adContainer4}) {
            counts.add(((ViewGroup) root.findViewById(id)).getChildCount());
        }
        return counts;
    }
}
