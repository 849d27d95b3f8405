/*
 * Checks end to end that adding and deleting a location in BSLocationsActivity changes the
 * forecast pager of a running ForecastScreen. Both activities read the same BSFavLocManager
 * singleton, so list rows, the favourites list, pager pages and dots are asserted after each
 * action.
 */
package com.sybemex.forecastsdk.ui.locations;

import static com.sybemex.forecastsdk.ForecastTestServer.waitFor;
import static com.sybemex.forecastsdk.ui.forecast.ForecastScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.ForecastTestServer;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.ui.forecast.ForecastScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BSLocationsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addAndDeleteUpdateTheForecastPager() throws Exception {
        // Responses for both coordinates are written before the screen starts, so the weather
        // fetch for the added location also finds data.
        ForecastScreen.writeHome(folder.getRoot());
        ForecastTestServer.writeWeather(folder.getRoot(), "36.16,-86.78");
        ForecastScreen screen = new ForecastScreen(folder.getRoot(), "[{uuid:'a',name:'Home',coordinate:[35.05,-85.31]}]");
        ViewPager2 pager = screen.activity.findViewById(R.id.view_pager_location2);
        // A second activity over the same favourites, listing one row for Home.
        BSLocationsActivity locations = Robolectric.buildActivity(BSLocationsActivity.class).setup().get();
        ViewGroup list = locations.findViewById(R.id.ll_locations);
        assertEquals(1, list.getChildCount());

        Address nashville = new Address(Locale.US);
        nashville.setLatitude(36.16);
        nashville.setLongitude(-86.78);
        nashville.setLocality("Nashville");
        nashville.setAdminArea("TN");
        // The shadow geocoder returns the Nashville address for the lookup, so typing "nashville"
        // resolves to those coordinates.
        shadowOf(locations.geocoder).setFromLocation(List.of(nashville));
        ((EditText) locations.findViewById(R.id.et_locationName)).setText("nashville");
        locations.findViewById(R.id.btn_addLocation).performClick();
        idle();
        assertEquals(2, list.getChildCount());
        // The new favourite is appended after Home, taking its name from the locality and its
        // state from the admin area.
        BSFavoriteLocationModel added = BSFavLocManager.getInstance().getFavorites().get(1);
        assertEquals("Nashville", added.getName());
        assertEquals("TN", added.getState());
        // The new location's weather arrives asynchronously, so the pager is checked only after
        // its condition is set.
        waitFor(() -> added.getCondition() != null);
        assertEquals(2, pager.getAdapter().getItemCount());
        // Three dots: one for each of the two locations, plus the add icon.
        assertEquals(3, ((ViewGroup) screen.activity.findViewById(R.id.main_layout_dots)).getChildCount());

        // Deletes Home, the first row, which leaves only the added favourite.
        list.getChildAt(0).findViewById(R.id.btn_deleteLocation).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals(List.of(added), BSFavLocManager.getInstance().getFavorites());
        assertEquals(1, pager.getAdapter().getItemCount());
        screen.close();
    }
}
