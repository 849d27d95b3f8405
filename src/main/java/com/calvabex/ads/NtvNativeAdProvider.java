/*
 * Acts as the NtvSectionAdapter callback target for NativoSDK and keeps one placed ad view per
 * cell index. prefetchAd creates an empty AdView holder for the index, then asks the SDK to
 * prefetch for the section URL. The SDK later calls didAssignAdToLocation, which picks an
 * injectable class from the ad type and the cell's template, places the ad, stores the container
 * in the holder and notifies the listener with provider code 2. getAdView returns that container,
 * and invalidateCachedAds clears the SDK ads and empties the map.
 */
package com.calvabex.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calvabex.ads.nativo.MediaItemNtvAd;
import com.calvabex.ads.nativo.MediaItemVideoNtvAd;
import com.calvabex.ads.nativo.NativoLayout;
import com.calvabex.ads.nativo.SmallStoryItemNtvAd;
import com.calvabex.ads.nativo.SmallStoryItemVideoNtvAd;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.presenter.AdReceivedListener;

import java.util.HashMap;
import java.util.Objects;

import net.sydalor.sdk.NativoSDK;
import net.sydalor.sdk.NtvAdData;
import net.sydalor.sdk.NtvSectionAdapter;
import net.sydalor.sdk.injectable.NtvInjectable;
import net.sydalor.sdk.injectable.NtvInjectableType;

public class NtvNativeAdProvider implements NtvSectionAdapter {
    private final Context mContext;
    /**
     * Holds one entry per prefetched cell index. The entry exists from prefetch onward even while
     * its view is still null, so callbacks for indexes that were never prefetched are ignored.
     */
    private final HashMap<Integer, AdView> adViewHashMap;
    /**
     * Optional; when it is null, the place result is simply not reported.
     */
    private AdReceivedListener adReceivedListener;
    private final ViewGroup parentView;

    public NtvNativeAdProvider(Context context, ViewGroup parentView) {
        this.mContext = context;
        this.parentView = parentView;
        adViewHashMap = new HashMap<>();
    }

    public void prefetchAllAds(NativeAdProperties nativeAdProperties) {
        int[] sectionCellIndexes = nativeAdProperties.getSectionContentIndexes();
        for (int sectionCellIndex : sectionCellIndexes) {
            prefetchAd(nativeAdProperties, sectionCellIndex);
        }
    }

    public void prefetchAd(NativeAdProperties nativeAdProperties, final int sectionCellIndex) {
        AdView adView = new AdView();
        // The holder is stored before the prefetch so that it already exists when the SDK callback
        // arrives. Prefetching the same index again replaces the holder and drops any view already
        // placed.
        adViewHashMap.put(sectionCellIndex, adView);
        // The adapter is initialised again on every prefetch for the same section URL.
        NativoSDK.initSectionWithAdapter(this, nativeAdProperties.getNativoSectionUrl(), mContext);
        NativoSDK.prefetchAdForSection(nativeAdProperties.getNativoSectionUrl(), sectionCellIndex, parentView, null);
    }

    @Override
    public void didReceiveAd(boolean prefetched, String sectionUrl) {

    }

    @Override
    public void didAssignAdToLocation(int cellIndex, NtvAdData ntvAdData, String sectionUrl, ViewGroup view) {
        Log.d(getClass().getName(), "Nativo::onReceiveAd(" + cellIndex + ")");
        // Returns without any listener callback when the home section model or the cell's ad info
        // is unavailable.
        if (MyHomeSectionModel.getInstance() == null) {
            return;
        }

        AdView adView = adViewHashMap.get(cellIndex);
        if (adView == null) {
            return;
        }
        NativeAdCellInfo nativeAdCellInfo = MyHomeSectionModel.getInstance().getNativeAdCellInfo(cellIndex);
        if (nativeAdCellInfo == null) {
            return;
        }
        // Template 11 selects the small-story classes, and any other value selects the media-item
        // classes; for example, template 11 with a VIDEO ad registers SmallStoryItemVideoNtvAd. If
        // the type is neither VIDEO nor NATIVE, no class is registered here, and whatever was
        // registered earlier remains.
        boolean smallStory = nativeAdCellInfo.getAdTemplate() == 11;
        if (Objects.equals(NativoSDK.getAdTypeAtLocation(cellIndex, sectionUrl, parentView), NtvInjectableType.VIDEO)) {
            if (smallStory) {
                NativoSDK.registerClassForVideoAd(SmallStoryItemVideoNtvAd.class);
            } else {
                NativoSDK.registerClassForVideoAd(MediaItemVideoNtvAd.class);
            }
        } else if (Objects.equals(NativoSDK.getAdTypeAtLocation(cellIndex, sectionUrl, parentView), NtvInjectableType.NATIVE)) {
            if (smallStory) {
                NativoSDK.registerClassForNativeAd(SmallStoryItemNtvAd.class);
            } else {
                NativoSDK.registerClassForNativeAd(MediaItemNtvAd.class);
            }
        }

        // Reuses parentView when it is already a NativoLayout; otherwise the ad is placed into a
        // new NativoLayout.
        ViewGroup parent = (parentView instanceof NativoLayout) ? parentView : new NativoLayout(parentView.getContext());
        boolean placed = NativoSDK.placeAdInView(parent, parentView, sectionUrl, cellIndex, null);
        Log.d(getClass().getName(), "Nativo::placeAdInView(" + cellIndex + ") returned: ad");
        if (placed) {
            // The container is stored only when placement succeeds, so on failure getAdView keeps
            // returning null for this index.
            adView.adView = parent;
            if (adReceivedListener != null)
                adReceivedListener.onNativeAdReceived(2, cellIndex);
        } else if (adReceivedListener != null) {
            adReceivedListener.onNativeAdFailedToLoad(2, cellIndex);
        }
    }

    @Override
    public void didPlaceAdInView(View view, NtvAdData ntvAdData, NtvInjectable ntvInjectable, int cellIndex, String sectionUrl, ViewGroup parentView) {
    }

    @Override
    public void didFailAd(String sectionUrl, Integer adIndex, View view, ViewGroup adContainer, Throwable throwable) {
    }

    /**
     * Opens the click-out URL with an ACTION_VIEW intent through mContext.
     */
    @Override
    public void needsDisplayClickOutURL(String url, String sectionUrl, ViewGroup container) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(browserIntent);
    }

    @Override
    public void needsDisplayLandingPage(Intent intent, String sectionUrl, ViewGroup parentView) {
        mContext.startActivity(intent);
    }

    @Override
    public <T extends NtvInjectable> Class<T> registerInjectableClassForTemplateType(NtvInjectableType ntvInjectableType, Integer templateType, String sectionUrl) {
        // Returns null for every type and template; the classes are instead registered directly in
        // didAssignAdToLocation.
        return null;
    }

    /**
     * Returns null for an index that was never prefetched or whose ad has not been placed.
     */
    public View getAdView(final int cellIndex) {
        AdView adView = adViewHashMap.get(cellIndex);
        if (adView != null) {
            return adView.adView;
        }
        return null;
    }

    public void setAdReceivedListener(AdReceivedListener listener) {
        adReceivedListener = listener;
    }

    public void invalidateCachedAds(NativeAdProperties nativeAdProperties) {

        // Each holder's view, null if it was never placed, is passed to clearAds for the section
        // URL before the map is emptied.
        adViewHashMap.forEach((key, value) -> {
            NativoSDK.clearAds(nativeAdProperties.getNativoSectionUrl(), (ViewGroup) value.adView);
        });
        adViewHashMap.clear();
    }

    /**
     * A mutable holder, so that the map entry created at prefetch can be filled in later by the
     * SDK callback.
     */
    static class AdView {
        private View adView;
    }
}
