/*
 * onCreate loads the settings, initialises the SDKs, makes this activity the start-up delegate and
 * prefetches ads; onResume then begins start-up, and startupComplete places the forecast fragment
 * in R.id.content unless a fragment is already there. Ads reach the slot only through showAd,
 * either from the providers' callbacks or, for the Facebook provider, by reading its view
 * directly. The radar button swaps in RadarFragment on the back stack, so Back returns to the
 * forecast.
 */
package com.calvabex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.Core.API;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones.TropicalCycloneLayer;
import com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones.TropicalCycloneLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.WeatherMap;
import com.calvabex.ads.DfpNativeAdProvider;
import com.calvabex.ads.FacebookNativeAdProvider;
import com.calvabex.ads.NativeAdProperties;
import com.calvabex.ads.NtvNativeAdProvider;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.presenter.AdReceivedListener;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.maps.MapView;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.sydalor.sdk.NativoSDK;

/**
 * The app's start: it points the SDKs at their servers (their settings), runs the forecast SDK's
 * start-up, then shows the forecast screen, with the native ads of the three providers in the ad
 * slot above it, and the radar map when the forecast asks for it.
 */
public class MainActivity extends AppCompatActivity implements StartupManagerDelegate, BSLocationDelegate, AdReceivedListener {
    private static final String TAG = "MainActivity";

    /**
     * Read once in onCreate; prefetchAds and onDestroy both use its nativeAdProperties, so it must
     * be set before them.
     */
    private Settings settings;
    /**
     * Every ad view is added here; NtvNativeAdProvider also receives it.
     */
    private LinearLayout adSlot;
    /**
     * The providers are kept so the ad callbacks can fetch views by cell index and onDestroy can
     * clear cached ads.
     */
    private DfpNativeAdProvider dfpProvider;
    private FacebookNativeAdProvider facebookProvider;
    private NtvNativeAdProvider ntvProvider;

    /**
     * The app's settings file (res/raw/app_settings.json).
     */
    static class Settings {
        /**
         * Gson fills each field by name from the matching key of app_settings.json.
         */
        NativeAdProperties nativeAdProperties;
        String dfpCustomMacro;
        MyHomeSectionModel myHomeSection;
        ArrayList<BSAdInfo> forecastAdKeys;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The forecast screen, new or restored, tells this activity of the radar button.
        getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> {
            // Only forecast fragments take the delegate; RadarFragment attaches untouched.
            if (fragment instanceof BSForecastFragment) {
                ((BSForecastFragment) fragment).setDelegate(this);
            }
        });
        // super.onCreate reattaches restored fragments, so the listener must be registered first
        // or a restored forecast screen gets no delegate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Looked up before prefetchAds, which hands this view to NtvNativeAdProvider and adds ads
        // to it.
        adSlot = findViewById(R.id.ad_slot);

        // Parsed before the SDK setup below, since the ad keys and home section come from it.
        settings = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.app_settings)), Settings.class);
        API.getInstance().init(this);
        BaronForecast.getInstance().init(this);
        NativoSDK.init(this);
        BaronForecast.forecastAdKeys = settings.forecastAdKeys;
        MyHomeSectionModel.setInstance(settings.myHomeSection);

        // Set here, before onResume calls beginStartup, so the start-up callbacks reach this
        // activity.
        StartupManager.getInstance().delegate = this;
        prefetchAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after noInternetFound whenever the app comes back; once complete, it tells
        // startupComplete again at once.
        StartupManager.getInstance().beginStartup(this);
    }

    private void prefetchAds() {
        dfpProvider = new DfpNativeAdProvider(this, com.calvabex.mflib_common.R.layout.native_ad_dfp, this);
        dfpProvider.prefetchAllAds(settings.nativeAdProperties, settings.dfpCustomMacro);
        // This provider takes no listener, so its view is read by the post below and again in
        // startupComplete.
        facebookProvider = new FacebookNativeAdProvider(this, com.calvabex.mflib_common.R.layout.native_ad_facebook);
        facebookProvider.prefetchFacebookNativeAd(settings.nativeAdProperties);
        // It receives the ad slot as well as this listener; onNativeAdReceived reads from it for
        // any source other than 1.
        ntvProvider = new NtvNativeAdProvider(this, adSlot);
        ntvProvider.setAdReceivedListener(this);
        ntvProvider.prefetchAllAds(settings.nativeAdProperties);
        // The Facebook provider tells no listener; this runs after its load has answered.
        new Handler(Looper.getMainLooper()).post(() -> showAd(facebookProvider.getFbNativeAdView()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad SDK keeps a section's ads; a new activity prefetches its own.
        ntvProvider.invalidateCachedAds(settings.nativeAdProperties);
    }

    @Override
    public void onNativeAdReceived(int source, int sectionCellIndex) {
        // Source 1 reads from dfpProvider; anything else, e.g. source 2 for cell 3, calls
        // ntvProvider.getAdView(3).
        View ad = source == 1 ? dfpProvider.getAdView(sectionCellIndex) : ntvProvider.getAdView(sectionCellIndex);
        showAd(ad);
    }

    @Override
    public void onNativeAdFailedToLoad(int source, int sectionCellIndex) {
        Log.d(TAG, "no native ad from " + source + " for cell " + sectionCellIndex);
    }

    private void showAd(View ad) {
        // A view with a parent is already shown, and adding it again would throw; this makes
        // repeated calls for the Facebook view harmless.
        if (ad != null && ad.getParent() == null) {
            adSlot.addView(ad, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.ad_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void startupComplete() {
        // A Facebook load slower than onCreate's check.
        showAd(facebookProvider.getFbNativeAdView());
        // Start-up completes on every resume, so the forecast fragment is added only to an empty
        // content area, leaving a shown RadarFragment in place.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            // commitAllowingStateLoss does not throw if this callback arrives after state is
            // saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new BSForecastFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public void noInternetFound() {
        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
    }

    @Override
    public void radarViewMapButtonPressed() {
        // Added to the back stack so Back brings the forecast fragment back.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new RadarFragment())
                .addToBackStack(null).commit();
    }

    /**
     * This and the start-up callbacks below only log, tracing the steps as they arrive.
     */
    @Override
    public void initComplete() {
        Log.d(TAG, "initComplete");
    }

    @Override
    public void loadComplete() {
        Log.d(TAG, "loadComplete");
    }

    @Override
    public void checkInternetComplete() {
        Log.d(TAG, "checkInternetComplete");
    }

    @Override
    public void weatherFetchComplete() {
        Log.d(TAG, "weatherFetchComplete");
    }

    @Override
    public void fmComplete() {
        Log.d(TAG, "fmComplete");
    }

    @Override
    public void registerComplete() {
        Log.d(TAG, "registerComplete");
    }

    @Override
    public void enableAlertsComplete() {
        Log.d(TAG, "enableAlertsComplete");
    }

    @Override
    public void fetchSubscriptionsComplete() {
        Log.d(TAG, "fetchSubscriptionsComplete");
    }

    @Override
    public void mergeLocationsComplete() {
        Log.d(TAG, "mergeLocationsComplete");
    }

    /**
     * The radar map: the map wrapper with the alert polygons, spaghetti plots and tropical
     * cyclones; they are removed with the view.
     */
    public static class RadarFragment extends Fragment {
        private final List<MapboxLayer> layers = new ArrayList<>();
        /**
         * Null until getMapAsync calls back, so getWeatherMap returns null before the map is
         * ready.
         */
        private WeatherMap weatherMap;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MapView mapView = new MapView(requireContext());
            // The map arrives later, so the wrapper and its layers are created only in this
            // callback, after onCreateView has returned.
            mapView.getMapAsync(map -> {
                weatherMap = new WeatherMap(requireContext(), map);
                // WeatherMap orders by layer type before z-index, so 1, 2 and 3 only order these
                // layers among those of one type.
                add(new AlertPolygonsLayer(), new AlertPolygonsLayerOptions().zIndex(1));
                add(new SpaghettiPlotLayer(), new SpaghettiPlotLayerOptions().zIndex(2));
                add(new TropicalCycloneLayer(), new TropicalCycloneLayerOptions().zIndex(3));
            });
            return mapView;
        }

        private void add(MapboxLayer layer, MapboxLayerOptions options) {
            weatherMap.addLayer(layer, options);
            layers.add(layer);
        }

        public WeatherMap getWeatherMap() {
            return weatherMap;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Each removal also clears the selection and info window if that layer held them; if
            // the map never arrived, layers is empty and weatherMap is not touched.
            for (MapboxLayer layer : layers) {
                weatherMap.removeLayer(layer);
            }
            layers.clear();
        }
    }
}
