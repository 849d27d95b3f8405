/*
 * Loads Google Mobile Ads native ads for each configured section cell index and keeps the newest
 * loaded ad for each index in a map. prefetchAllAds fans out to prefetchAd, whose load callback
 * stores the ad and calls the AdReceivedListener with provider code 1 and the index; a failed load
 * reports the same pair through the failure callback. getAdView reads the map and fills a freshly
 * inflated layout, so it returns null until the load callback for that index has run. The inflated
 * layout must contain the view ids that populateDfpAdView looks up.
 */
package com.calvabex.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.AdReceivedListener;
import com.calvabex.utils.MFApp;

import java.util.HashMap;

public class DfpNativeAdProvider {
    private final Context mContext;
    /**
     * Maps a section cell index to its most recently loaded ad; only the load callback in
     * prefetchAd writes to it.
     */
    private final HashMap<Integer, NativeAd> nativeAdHashMap;
    private final AdReceivedListener adReceivedListener;
    /**
     * Fallback layout, used when getAdView gets a resource id of 0 or less; 0 means no layout was
     * given.
     */
    private int dfpNativeAdLayoutResId = 0;

    public DfpNativeAdProvider(Context context, AdReceivedListener listener) {
        this.mContext = context;
        adReceivedListener = listener;
        nativeAdHashMap = new HashMap<>();
    }

    public DfpNativeAdProvider(Context context, int dfpNativeAdLayoutResId, AdReceivedListener listener) {
        this.mContext = context;
        this.dfpNativeAdLayoutResId = dfpNativeAdLayoutResId;
        adReceivedListener = listener;
        nativeAdHashMap = new HashMap<>();
    }

    public void prefetchAllAds(NativeAdProperties nativeAdProperties, String dfpCustomMacro) {
        int[] sectionCellIndexes = nativeAdProperties.getSectionContentIndexes();
        for (int sectionCellIndex : sectionCellIndexes) {
            prefetchAd(nativeAdProperties, sectionCellIndex, dfpCustomMacro);
        }
    }

    /**
     * On non-phone devices this returns without loading and without any listener callback. Each
     * call builds its own AdLoader and sends one request for the given index.
     */
    public void prefetchAd(NativeAdProperties nativeAdProperties, final int sectionCellIndex, String dfpCustomMacro) {
        //Returns if the device is not a phone
        if(!MFApp.isPhone()) {
            return;
        }
        String adUnitId = nativeAdProperties.getDfpSectionContentCode();
        Log.d("",getClass().getSimpleName()+"::prefetchAd: "+adUnitId);
        AdLoader.Builder builder = new AdLoader.Builder(mContext, adUnitId);
        builder.forNativeAd(ad -> {
            Log.d("DFP Ad:", "DFP native ad loaded");
            // Casts mContext to Activity, so this requires an Activity context; an ad arriving
            // after the activity is destroyed is released instead of stored.
            if (((Activity) mContext).isDestroyed()) {
                ad.destroy();
                return;
            }
            // A later load for the same index replaces the stored ad and destroys the earlier one.
            NativeAd previous = nativeAdHashMap.put(sectionCellIndex, ad);
            if (previous != null) {
                previous.destroy();
            }
            // The 1 tells the listener which provider the ad came from; the Nativo provider uses
            // 2.
            adReceivedListener.onNativeAdReceived(1, sectionCellIndex);
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w("DFP Ad:", "DFP native ad failed to load: " + loadAdError.getCode());
                adReceivedListener.onNativeAdFailedToLoad(1, sectionCellIndex);
            }

            @Override
            public void onAdOpened() {
                // Taps are logged from onAdOpened, which the SDK calls when the ad is opened.
                Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                        .add(FBAnalytics.Param.AD_TYPE, "Native")
                        .add(FBAnalytics.Param.AD_PROVIDER, "DFP")
                        .build());
                Log.d("DFP Ad:", "DFP Native ad opened");
                super.onAdOpened();
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(AdUtils.createDFPAdRequest(dfpCustomMacro));
    }

    /**
     * A resourceId above 0 wins; otherwise the constructor layout is used. With both at 0 the
     * thrown exception is caught and null is returned. Any later exception, such as a missing view
     * id, is also caught, and the view is returned filled only up to that point.
     */
    private NativeAdView populateDfpAdView(NativeAd nativeAd, int resourceId) {
        NativeAdView nativeAdView = null;
        try {
            if (resourceId > 0) {
                // Inflate the layout
                nativeAdView = (NativeAdView) View.inflate(mContext, resourceId, null);
            } else {
                if (dfpNativeAdLayoutResId != 0) {
                    // Inflate the layout
                    nativeAdView = (NativeAdView) View.inflate(mContext, dfpNativeAdLayoutResId, null);
                } else {
                    throw new Exception("Layout resource not provided.");
                }
            }

            String advertiser = nativeAd.getAdvertiser();
            TextView advertiserView = nativeAdView.findViewById(R.id.tvPubDate);
            nativeAdView.setAdvertiserView(advertiserView);
            // A null or empty advertiser hides the view, but it stays registered as the advertiser
            // view.
            if (advertiser != null && advertiser.length() > 0) {
                advertiserView.setText(advertiser);
            } else {
                advertiserView.setVisibility(View.GONE);
            }

            String callToAction = nativeAd.getCallToAction();
            // The call-to-action text view is shown only when text exists; otherwise it keeps
            // whatever visibility the layout gives it.
            if (callToAction != null && callToAction.length() > 0) {
                TextView textView = nativeAdView.findViewById(R.id.tvCallToAction);
                textView.setVisibility(View.VISIBLE);
                textView.setText(callToAction);
            }
            TextView headline = nativeAdView.findViewById(R.id.tvTitle);
            nativeAdView.setHeadlineView(headline);
            headline.setText(nativeAd.getHeadline());

            MediaContent mediaContent = nativeAd.getMediaContent();
            MediaView mediaView = nativeAdView.findViewById(R.id.ivThumbnail);
            nativeAdView.setMediaView(mediaView);
            mediaView.setMediaContent(mediaContent);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            // Registering the whole ad view as the call-to-action makes a tap anywhere on it count
            // as a click.
            nativeAdView.setCallToActionView(nativeAdView);
            // setNativeAd comes last, after every asset view has been registered on the ad view.
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeAdView;
    }

    public NativeAdView getAdView(final int sectionCellIndex, int resourceId) {
        // Returns null when no ad has loaded for the index. Each call inflates a new view for the
        // same stored ad.
        NativeAd dfpNativeAd = nativeAdHashMap.get(sectionCellIndex);
        if (dfpNativeAd != null) {
            return populateDfpAdView(dfpNativeAd, resourceId);
        }
        return null;
    }

    /**
     * Passing 0 selects the layout given to the constructor.
     */
    public NativeAdView getAdView(final int sectionCellIndex) {
        return getAdView(sectionCellIndex, 0);
    }
}
