/*
 * Stand-in for Google Mobile Ads' AdLoader (native ads): each load takes the next native ad of
 * its ad unit from the AdInventory and answers on the main looper, the ad to the native listener
 * or "no fill" to the AdListener. A loaded ad reports its opening to that AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Handler handler;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        handler = new Handler(builder.context.getMainLooper());
        adUnitId = builder.adUnitId;
        nativeAdLoadedListener = builder.nativeAdLoadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            NativeAd ad = AdInventory.take(adUnitId, adRequest, NativeAd.class);
            if (ad == null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
                return;
            }
            ad.setAdListener(adListener);
            nativeAdLoadedListener.onNativeAdLoaded(ad);
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
