/*
 * Stand-in for the Audience Network's NativeAdBase: a native ad of one placement. A load takes
 * the placement's next ad from the AdInventory and answers its listener on the main looper
 * ("no fill" when there is none); clicks on registered views go to the same listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private final Handler handler;
    private final String placementId;
    AdInventory.Fill fill;
    NativeAdListener listener;
    final List<View> clickableViews = new ArrayList<>();

    NativeAdBase(Context context, String placementId) {
        handler = new Handler(context.getMainLooper());
        this.placementId = placementId;
    }

    public enum MediaCacheFlag {
        ALL
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        handler.post(() -> {
            AdInventory.Fill next = AdInventory.take(placementId);
            if (next == null) {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                return;
            }
            fill = next;
            // the media is part of the fill here, so it is "downloaded" before the load is told
            if (config.mediaCacheFlag == MediaCacheFlag.ALL) {
                listener.onMediaDownloaded(this);
            }
            listener.onAdLoaded(this);
        });
    }

    public String getAdvertiserName() {
        return fill.advertiserName;
    }

    public boolean hasCallToAction() {
        return fill.callToAction != null && !fill.callToAction.isEmpty();
    }

    public String getAdCallToAction() {
        return fill.callToAction;
    }

    public String getSponsoredTranslation() {
        return fill.sponsoredTranslation;
    }

    /** The views registered for interaction stop reporting clicks. */
    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    public static class NativeAdLoadConfigBuilder {
        private MediaCacheFlag mediaCacheFlag;
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            mediaCacheFlag = flag;
            return this;
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener) {
            listener = adListener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(mediaCacheFlag, listener);
        }
    }

    public static class NativeLoadAdConfig {
        final MediaCacheFlag mediaCacheFlag;
        final NativeAdListener listener;

        NativeLoadAdConfig(MediaCacheFlag mediaCacheFlag, NativeAdListener listener) {
            this.mediaCacheFlag = mediaCacheFlag;
            this.listener = listener;
        }
    }
}
