/*
 * Shows the forecast screen: four weather tab fragments (overview, currents, hourly, daily) in a
 * ViewPager2 linked to a TabLayout, a location swiper above them and a radar button. The location
 * list comes from BSLocationManager. It is reloaded in onCreateView and onResume and pushed to the
 * child fragments and the swiper through updateLocationsForFragments. Listeners on the
 * favourite-location and device-location managers keep the list in step; they are added in
 * onCreateView and removed in onDestroyView. Swipes between locations come back through
 * currentLocationChanged, and radar presses are forwarded to the outer delegate, which setDelegate
 * must set before onCreateView so the overview tab receives it.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.sybemex.forecastsdk.ui.dialogs.UnitPrefsDialog;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BSForecastFragment extends Fragment implements BSLocationDelegate, TabLayoutAction, CurrentLocationAction {

    /**
     * Ordered location list shared by the swiper and the tab fragments. It is replaced whole in
     * onCreateView, onResume and currentLocationEnabled, and changed in place by the listeners, so
     * indexes from the swiper refer to it.
     */
    private List<BSLocationModel> locationModels = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager2 weatherViewpager;
    private TextView noLocationsTextView;
    /**
     * Index last reported by currentLocationChanged, 0 until then. Deletions can shrink the list
     * below it, so readers check the range first.
     */
    private int currentPage;
    private View buttonTabRadar;
    /**
     * Built together with this fragment so they can be set up before the pager asks for them;
     * onCreate swaps in the restored instances after a recreation.
     */
    WeatherOverviewFragment weatherOverviewFragment = new WeatherOverviewFragment();
    WeatherCurrentsFragment weatherCurrentsFragment = new WeatherCurrentsFragment();
    WeatherHourlyFragment weatherHourlyFragment = new WeatherHourlyFragment();
    WeatherDailyFragment weatherDailyFragment = new WeatherDailyFragment();

    private BSLocationDelegate delegate;
    private SeparateCurrentLocationView separateCurrentLocationView;

    /**
     * Tracks whether the current gesture reached the settling state. A drag that goes straight
     * back to idle, without settling, opens the radar view from any tab except the overview.
     */
    final ViewPager2.OnPageChangeCallback pageChangeCallbackTab = new ViewPager2.OnPageChangeCallback() {
        private boolean doneScrolling = false;

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                doneScrolling = false;
            }
            if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                doneScrolling = true;
            }
            // A drag that ended without settling, and the radar map section is not hidden
            if ((state == ViewPager2.SCROLL_STATE_IDLE) && !doneScrolling && !BaronForecast.getInstance().getHideRadarMapSection()) {
                // Tab 0 is the overview, so on that tab such a drag does nothing. On Daily (3), a
                // drag with no settle calls the delegate.
                if (weatherViewpager.getCurrentItem() != 0) {
                    if (delegate != null) {
                        delegate.radarViewMapButtonPressed();
                    }
                }
            }
        }
    };

    // Listen to the Radar Button
    private final View.OnClickListener radarButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If deletions left currentPage past the end, no location is selected, but the
            // delegate is still told of the press.
            if (currentPage < locationModels.size()) {
                BSActiveLocationManager.getInstance().setSelectedLocation(locationModels.get(currentPage).getUuid());
            }
            if (delegate != null) {
                delegate.radarViewMapButtonPressed();
            }
        }
    };

    private final BSFavLocManagerListener locListener = new BSFavLocManagerListener() {
        @Override
        protected void locationAdded(BSLocationModel newLoc) {
            // The new location is appended, and only the swiper gets the list here. The tab
            // fragments see it at the next updateLocationsForFragments call, made from
            // locationChanged, onResume or currentLocationEnabled.
            locationModels.add(newLoc);
            separateCurrentLocationView.updateLocations(locationModels);
        }

        @Override
        protected void locationDeleted(String uuid) {
            // Compares uuids ignoring case and keeps the last match. An unknown uuid leaves the
            // list as it is, but the swiper is still refreshed.
            BSLocationModel locToRemove = null;
            for (BSLocationModel loc : locationModels) {
                if (loc.getUuid().equalsIgnoreCase(uuid)) {
                    locToRemove = loc;
                }
            }

            if (locToRemove != null) {
                locationModels.remove(locToRemove);
            }
            separateCurrentLocationView.updateLocations(locationModels);
        }

        @Override
        protected void locationChanged() {
            updateLocationsForFragments();
            separateCurrentLocationView.updateLocations(locationModels);
        }

        @Override
        public void alertTappedForLocation(BSLocationModel location) {
            // Puts an AlertDisplayFragment in alertContainer on the activity's back stack. The
            // tabs and radar button stay disabled until its close listener turns them back on.
            // commitAllowingStateLoss lets this run even after the activity has saved its state.
            FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager().beginTransaction();
            AlertDisplayFragment alertDisplayFragment = new AlertDisplayFragment();
            alertDisplayFragment.setCloseListener(() -> setEnableTabs(true));
            transaction.replace(R.id.alertContainer, alertDisplayFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            setEnableTabs(false);
        }
    };

    /**
     * Turns each tab view and the radar button on or off together. Indexes stay within
     * getTabCount, so getTabAt never returns null here.
     */
    private void setEnableTabs(boolean state) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).view.setEnabled(state);
        }
        buttonTabRadar.setEnabled(state);
    }

    private final BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {
        @Override
        protected void currentLocationEnabled(BSDeviceLocationModel currentLocation) {
            // The swiper first gets the list with the device location appended at the end. The
            // list is then replaced by a fresh ordered one, which updateLocationsForFragments
            // pushes to every tab and to the swiper again.
            locationModels.add(currentLocation);
            separateCurrentLocationView.updateLocations(locationModels);
            locationModels = dataSource.getOrderedLocationList(true);
            // With no locations the message shows, while the pager, swiper and tabs turn INVISIBLE
            // and so keep their layout space.
            noLocationsTextView.setVisibility(locationModels.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            weatherViewpager.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            separateCurrentLocationView.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            tabLayout.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            updateLocationsForFragments();
        }

        @Override
        protected void currentLocationDisabled(BSDeviceLocationModel currentLocation) {
            // Same uuid match as locationDeleted, here on the device location's uuid.
            BSLocationModel locToRemove = null;
            for (BSLocationModel loc : locationModels) {
                if (loc.getUuid().equalsIgnoreCase(currentLocation.getUuid())) {
                    locToRemove = loc;
                }
            }

            if (locToRemove != null) {
                locationModels.remove(locToRemove);
            }
            separateCurrentLocationView.updateLocations(locationModels);
        }
    };

    /**
     * Stays empty unless the constructor finds BaronForecast.forecastAdKeys. In that case it holds
     * that same list object, not a copy.
     */
    protected ArrayList<BSAdInfo> adUnits = new ArrayList<>();

    public BSForecastFragment() {
        if (BaronForecast.forecastAdKeys != null) {
            adUnits = BaronForecast.forecastAdKeys;
        }
    }

    private final BSLocationDataSource dataSource = new BSLocationManager();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        // After a recreation the pager shows the tabs it restores, so the fields take those.
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            // Without this, the fields would point to fresh instances that the pager never shows,
            // and every call made through them would reach no visible tab.
            if (tab instanceof WeatherOverviewFragment) {
                weatherOverviewFragment = (WeatherOverviewFragment) tab;
            } else if (tab instanceof WeatherCurrentsFragment) {
                weatherCurrentsFragment = (WeatherCurrentsFragment) tab;
            } else if (tab instanceof WeatherHourlyFragment) {
                weatherHourlyFragment = (WeatherHourlyFragment) tab;
            } else if (tab instanceof WeatherDailyFragment) {
                weatherDailyFragment = (WeatherDailyFragment) tab;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bsforecastview, container, false);

        // Loaded before the swiper, message and pager are set up, since each of them reads it.
        locationModels = dataSource.getOrderedLocationList(true);

        separateCurrentLocationView = view.findViewById(R.id.currentLocationViewPagerView);
        separateCurrentLocationView.setCurrentLocationModels(locationModels, true);

        noLocationsTextView = view.findViewById(R.id.tv_noLocationsMsg);
        noLocationsTextView.setVisibility(locationModels.isEmpty() ? View.VISIBLE : View.INVISIBLE);

        tabLayout = view.findViewById(R.id.tabLayout);
        // The tabs must exist before the pager is set up, because the pager's page callback
        // selects tabs by position.
        tabLayoutView();

        buttonTabRadar = view.findViewById(R.id.btn_radar_map_tab);
        buttonTabRadar.setOnClickListener(radarButtonListener);
        FrameLayout radarFrameLayout = view.findViewById(R.id.btn_radar_frame_layout);
        if (BaronForecast.getInstance().getHideRadarMapSection()) {
            radarFrameLayout.setVisibility(View.GONE);
        }

        // Registered once per view. onDestroyView removes both, so recreating the view does not
        // stack duplicate listeners.
        BSFavLocManager.getInstance().addLocationChangeListener(locListener);
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);

        weatherViewpager = view.findViewById(R.id.weather_viewpager);
        // The list is pushed to the tab fragments inside this call, before the adapter hands them
        // to the pager.
        setupWeatherViewPager(weatherViewpager);
        weatherViewpager.registerOnPageChangeCallback(pageChangeCallbackTab);

        // Set default visible location
        if (locationModels.size() > 0) {
            // Marks the first location as visible. The share action falls back on it when nothing
            // else has been marked.
            BSFavLocManager.getInstance().setLocationVisible(locationModels.get(0));
        }

        // The overview reports tab taps and radar presses to this fragment and also gets the outer
        // delegate. delegate is read at this point, so a later setDelegate does not reach the
        // overview.
        weatherOverviewFragment.tabLayoutActionDelegate = this;
        weatherOverviewFragment.delegate = this;
        weatherOverviewFragment.setDelegate(delegate);
        // Location swipes come back through currentLocationChanged.
        separateCurrentLocationView.setSwipeDelegate(this);

        // Ad Units for the tabs.
        weatherOverviewFragment.setAdUnits(adUnits);
        weatherCurrentsFragment.setAdUnits(adUnits);
        weatherHourlyFragment.setAdUnits(adUnits);
        weatherDailyFragment.setAdUnits(adUnits);

        return view;
    }

    /**
     * The tabs are added in the same order the adapter gets its fragments, 0 Overview to 3 Daily,
     * because positions are matched both ways. The first tab added becomes selected before the
     * listener exists, so it is styled by hand.
     */
    private void tabLayoutView() {
        TabLayout.Tab tab0 = tabLayout.newTab().setText("Overview");
        tabLayout.addTab(tab0);
        makeTabSelected(tab0);
        tabLayout.addTab(tabLayout.newTab().setText("Currents"));
        tabLayout.addTab(tabLayout.newTab().setText("Hourly"));
        tabLayout.addTab(tabLayout.newTab().setText("Daily"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                makeTabSelected(tab);
                // Tab to pager. The pager then selects the same tab again, which lands in
                // onTabReselected and does nothing, so the two never loop.
                weatherViewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
                makeTabDeselected(tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * Each receiver gets the same list object rather than its own copy.
     */
    private void updateLocationsForFragments() {
        weatherOverviewFragment.updateLocations(locationModels);
        weatherCurrentsFragment.updateLocations(locationModels);
        weatherHourlyFragment.updateLocations(locationModels);
        weatherDailyFragment.updateLocations(locationModels);
        separateCurrentLocationView.updateLocations(locationModels);
    }

    private void setupWeatherViewPager(ViewPager2 viewPager) {
        updateLocationsForFragments();
        WeatherFragmentAdapter adapter = new WeatherFragmentAdapter(this);
        adapter.addFrag(weatherOverviewFragment, "Overview");
        adapter.addFrag(weatherCurrentsFragment, "Currents");
        adapter.addFrag(weatherHourlyFragment, "Hourly");
        adapter.addFrag(weatherDailyFragment, "Daily");
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Pager to tab, so a swipe between pages moves the tab highlight.
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * createFragment returns the instances that this fragment keeps as fields (prebuilt, or
     * restored in onCreate). This lets it call them directly at any time.
     */
    private static class WeatherFragmentAdapter extends FragmentStateAdapter {
        /**
         * Fragments in page order. addFrag ignores the title argument.
         */
        private final List<WeatherBaseFragment> mFragmentList = new ArrayList<>();

        public WeatherFragmentAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance itself, not a new one. A position past the list's size
            // throws.
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

        public void addFrag(WeatherBaseFragment fragment, String title) {
            mFragmentList.add(fragment);
        }
    }

    /**
     * Removing the custom view puts the tab back in its default look.
     */
    private void makeTabDeselected(Tab tab) {
        tab.setCustomView(null);
    }

    /**
     * The title is read before the custom layout is set and then set again, so the text appears in
     * the new view.
     */
    private void makeTabSelected(Tab tab) {
        CharSequence tabTitle = tab.getText();
        tab.setCustomView(R.layout.overview_selected_tab_layout);
        tab.setText(tabTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that changes made elsewhere, such as in the locations
        // screen, appear on return.
        locationModels = dataSource.getOrderedLocationList(true);
        noLocationsTextView.setVisibility(locationModels.isEmpty() ? View.VISIBLE : View.INVISIBLE);

        weatherViewpager.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        separateCurrentLocationView.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        tabLayout.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        updateLocationsForFragments();

        // if there is a selected location within the active location manager
        // then get it. And select it up.
        BSLocationModel selectedLoc = BSActiveLocationManager.getInstance().getSelectedLocation();
        if (selectedLoc != null) {
            // Finds the selected location's position by exact uuid match. With list [A, B, C] and
            // B selected, locIdx is 1. With no match it ends at 3, the list size, and no selection
            // is made.
            int locIdx = 0;
            for (BSLocationModel loc : locationModels) {
                if (loc.getUuid().equals(selectedLoc.getUuid())) {
                    break;
                }
                locIdx++;
            }
            if (locIdx < locationModels.size()) {
                separateCurrentLocationView.selectLocation(locIdx, false);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to GPSManager.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the two registrations made in onCreateView.
        BSFavLocManager.getInstance().removeLocationChangeListener(locListener);
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Cleared before inflating, so the menu holds only main_menu items, without duplicates,
        // each time it is prepared.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_menu, menu);
        // Show the inbox menu if the Baron Alerts module is enabled
        MenuItem item = menu.findItem(R.id.action_inbox);
        // The inbox item shows only when the Baron Alerts module is active.
        item.setVisible(BaronForecast.getInstance().isBaronAlertsActive());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_locations) {
            Intent intent = new Intent(getContext(), BSLocationsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.action_inbox) {
            // A handler set on BaronForecast takes priority over opening the inbox activity.
            if (BaronForecast.alertsViewHandler == null) {
                Intent intent = new Intent(getContext(), BSAlertsInboxActivity.class);
                startActivity(intent);
            } else {
                BaronForecast.alertsViewHandler.showAlertsView();
            }
        }
        if (id == R.id.action_units) {
            showPrefsDialog();
        }
        if (id == R.id.action_share) {
            // Shares the visible location, or else the first one. With neither, nothing is shared.
            BSLocationModel visibleModel = BSFavLocManager.getInstance().getVisibleLocation();
            if (visibleModel != null) {
                ShareUtils.shareForecast(getActivity(), visibleModel);
            } else {
                if (locationModels.size() > 0) {
                    ShareUtils.shareForecast(getActivity(), locationModels.get(0));
                }
            }
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Read on every radar press, but handed to the overview only in onCreateView.
     */
    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    private void showPrefsDialog() {
        DialogFragment dialog = new UnitPrefsDialog();
        // Shown through the parent fragment manager under a fixed tag.
        dialog.show(getParentFragmentManager(), "unit_prefs_dialog_popup");
    }

    @Override
    public void radarViewMapButtonPressed() {
        if (delegate != null) {
            delegate.radarViewMapButtonPressed();
        }
    }

    @Override
    public void tapForTabLayout(int tabId) {
        // Finds the tab strip through the activity's view tree instead of the field, and does
        // nothing if none is found. Selecting a tab fires onTabSelected, which moves the pager.
        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            // Tab 3 is Daily, following the order in tabLayoutView. The flag is set before the tab
            // is selected.
            if (tabId == 3) {
                BaronForecast.getInstance().setUserTappedForecastFromOverview(true);
            }
            Objects.requireNonNull(tabLayout.getTabAt(tabId)).select();
        }
    }

    @Override
    public void currentLocationChanged(int locationIdx) {
        // Each tab fragment gets the same index. The location is marked visible only when the
        // index falls within the list.
        this.currentPage = locationIdx;
        weatherOverviewFragment.selectLocation(locationIdx);
        weatherCurrentsFragment.selectLocation(locationIdx);
        weatherHourlyFragment.selectLocation(locationIdx);
        weatherDailyFragment.selectLocation(locationIdx);
        if (locationIdx < locationModels.size()) {
            BSFavLocManager.getInstance().setLocationVisible(locationModels.get(currentPage));
        }
    }
}
