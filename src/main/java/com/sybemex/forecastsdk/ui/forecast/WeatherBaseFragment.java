/*
 * Base for fragments that page through locations, one page per model, with subclasses supplying
 * the page layout and bindView. The pager ignores swipes, so only selectLocation changes the page.
 * Weather, device and forecast-service listeners all lead to weatherDidUpdate, which rebinds every
 * page. The weather listener is attached to each model in updateLocations, and the others live
 * between onCreateView and onDestroyView. setupAds places the configured ad units into up to four
 * containers on a page.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.ads.BSAdView;

import java.util.ArrayList;
import java.util.List;

public abstract class WeatherBaseFragment extends Fragment implements BSLocationDelegate {

    /**
     * Layout that ViewPagerAdapter inflates for each page.
     */
    public abstract int getLayoutRes();

    /**
     * Called on each page bind; position indexes locationModels.
     */
    public abstract void bindView(PagerVH viewHolder, int position);

    ViewPagerAdapter viewPagerAdapter;
    ViewPager2 viewPager;
    /**
     * Filled in place by updateLocations; the adapter reads it directly for its count, and
     * subclasses read it in bindView.
     */
    final List<BSLocationModel> locationModels = new ArrayList<>();
    /**
     * Page to show once the view exists; onCreateView reapplies it, so a choice made earlier is
     * honoured as long as the list holds that index.
     */
    int selectedLocation = 0;

    BSLocationDelegate delegate;
    TabLayoutAction tabLayoutActionDelegate;

    /**
     * Units that subclasses pass to setupAds on every bind; null means no ads are set up.
     */
    protected ArrayList<BSAdInfo> adUnits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.weather_base_fragment, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        // Swipes are off, so the page changes only through selectLocation.
        viewPager.setUserInputEnabled(false);
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        // Keeps up to three pages on each side of the current one laid out and bound.
        viewPager.setOffscreenPageLimit(3);

        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        BaronForecast.getInstance().addUpdateListener(baronListener);
        BSDeviceManager.getInstance().addDeviceChangeListener(devMgrListener);
        // Restores the stored page on a newly created view; does nothing if the list is shorter
        // than that index.
        selectLocation(selectedLocation);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // updateLocations adds this listener back to each model; onCreateView adds the others.
        for (BSLocationModel model : locationModels) {
            model.removeWeatherListener(weatherLocationModelListener);
        }
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
        BaronForecast.getInstance().removeUpdateListener(baronListener);
        BSDeviceManager.getInstance().removeDeviceChangeListener(devMgrListener);
    }

    /**
     * Each of its seven forecast, sun, moon and alert callbacks leads to a full rebind;
     * updateLocations adds it to every model.
     */
    final BSWeatherLocationModelListener weatherLocationModelListener = new BSWeatherLocationModelListener() {
        @Override
        protected void didUpdateDailyForecast() {
            super.didUpdateDailyForecast();

            weatherDidUpdate();
        }

        @Override
        protected void didUpdateHourlyForecast() {
            super.didUpdateHourlyForecast();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateSunEvents() {
            super.didUpdateSunEvents();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateCurrentConditions() {
            super.didUpdateCurrentConditions();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateTodayForecast() {
            super.didUpdateTodayForecast();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateMoonPhases() {
            super.didUpdateMoonPhases();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateAlerts(BSWeatherLocationModel model) {
            super.didUpdateAlerts(model);
            weatherDidUpdate();
        }
    };

    /**
     * Detaches the listener from the old models before replacing them, so models dropped from the
     * list stop triggering rebinds. It also works before onCreateView: only the list and listeners
     * change then, and the adapter built later reads the list.
     */
    public void updateLocations(List<BSLocationModel> list) {
        for (BSLocationModel model : locationModels) {
            model.removeWeatherListener(weatherLocationModelListener);
        }

        locationModels.clear();
        locationModels.addAll(list);
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
        }

        for (BSLocationModel model : locationModels) {
            model.addWeatherListener(weatherLocationModelListener);
        }
    }

    /**
     * Indexes at or beyond the list size are ignored; the jump is not animated, and before
     * onCreateView the index is only stored.
     */
    public void selectLocation(int index) {
        if (index < locationModels.size()) {
            selectedLocation = index;
            if (viewPager != null) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }

    /**
     * Rebinds every page; does nothing until onCreateView has built the adapter.
     */
    private void weatherDidUpdate() {
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
        }
    }

    private final BSDeviceManagerListener devMgrListener = new BSDeviceManagerListener() {
        protected void currentLocationGeocoded(
                BSFavoriteLocationModel newCurrentLocationModel,
                double newCurrentLocationModelVersion
        ) {
            weatherDidUpdate();
        }
    };

    /**
     * Requests a daily-forecast refresh for every model in the list.
     */
    private void updateWeatherData() {
        List<BSWeatherLocationModel.BSWeatherType> types = new ArrayList<>();
        types.add(BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST);
        for (BSLocationModel model : locationModels) {
            model.refreshWeatherData(types, true);
        }
    }

    /**
     * Fired by the forecast service: rebinds the pages with the data already held, then requests
     * fresh daily forecasts.
     */
    private final BaronForecastListener baronListener =
            () -> {
                weatherDidUpdate();
                updateWeatherData();
            };

    /**
     * Forwards the radar map button press to the outer delegate when one is set.
     */
    @Override
    public void radarViewMapButtonPressed() {
        if (delegate != null) {
            delegate.radarViewMapButtonPressed();
        }
    }

    /**
     * Enabling or disabling the current location rebinds every page.
     */
    private final BSDeviceManagerListener deviceListener =
            new BSDeviceManagerListener() {
                @Override
                protected void currentLocationEnabled(BSDeviceLocationModel deviceLocationModel) {
                    weatherDidUpdate();
                }

                @Override
                protected void currentLocationDisabled(BSDeviceLocationModel deviceLocationModel) {
                    weatherDidUpdate();
                }
            };


    /**
     * Keeps no data of its own: its count comes from the fragment's locationModels, and its layout
     * and binding come from the subclass hooks.
     */
    @SuppressWarnings({ "WeakerAccess", "unused" })
    class ViewPagerAdapter extends RecyclerView.Adapter<PagerVH> {
        @NonNull
        @Override
        public PagerVH onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType
        ) {
            return new PagerVH(
                    LayoutInflater.from(parent.getContext())
                            .inflate(getLayoutRes(), parent, false)
            );
        }

        @Override
        public void onBindViewHolder(
                @NonNull PagerVH holder, int position
        ) {
            bindView(holder, position);
        }

        @Override
        public int getItemCount() {
            return locationModels.size();
        }
    }

    static class PagerVH extends RecyclerView.ViewHolder {
        final View itemView;

        public PagerVH(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public void setAdUnits(ArrayList<BSAdInfo> info) {
        adUnits = info;
    }

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Does nothing for a null or empty list. A unit whose key is exactly "none" is skipped, and a
     * container missing from the layout is skipped as well.
     */
    protected void setupAds(View root, List<BSAdInfo> adUnits) {
        if (adUnits == null || adUnits.size() == 0) {
            return;
        }

        // A single ad unit always goes into the last container
        if (adUnits.size() == 1) {
            String networkAdKey = adUnits.get(0).getAdNetworkKey();
            String adSizes = adUnits.get(0).getAdSizeAsString();

            if (networkAdKey.compareTo("none") == 0) {
                return;
            }
            BSAdView adView4 = root.findViewById(R.id.adContainer4);
            if (adView4 != null) {
                adView4.setupAd(networkAdKey, adSizes, false);
            }
            return;
        }

        // Units 0 to 2 go to containers 1 to 3, and every later unit goes to container 4, so with
        // five units the fifth is set up there last. With [A, none, B], A goes to container 1,
        // container 2 is left alone and B goes to container 3.
        for (int i = 0; i < adUnits.size(); i++) {

            BSAdView ad;

            String networkAdKey = adUnits.get(i).getAdNetworkKey();
            String adSizes = adUnits.get(i).getAdSizeAsString();

            if (networkAdKey.compareTo("none") == 0) {
                continue;
            }

            if (i == 0) {
                ad = root.findViewById(R.id.adContainer1);
            } else if (i == 1) {
                ad = root.findViewById(R.id.adContainer2);
            } else if (i == 2) {
                ad = root.findViewById(R.id.adContainer3);
            } else {
                ad = root.findViewById(R.id.adContainer4);
            }

            if (ad != null) {
                ad.setupAd(networkAdKey, adSizes, false);
            }

        }
    }
}
