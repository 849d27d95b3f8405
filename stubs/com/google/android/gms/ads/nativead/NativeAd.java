/*
 * Stand-in for Google Mobile Ads' NativeAd: one native ad's assets. The caller (the app's start
 * or a test) makes them for the AdInventory; the AdLoader joins the loaded ad to its AdListener.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final String advertiser;
    private final String callToAction;
    private MediaContent mediaContent;
    private AdListener adListener;

    public NativeAd(String headline, String advertiser, String callToAction, MediaContent mediaContent) {
        this.headline = headline;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
        this.mediaContent = mediaContent;
    }

    public String getHeadline() {
        return headline;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /** The listener of the loader that loaded this ad, told when the ad is opened. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A click on a view of the ad opens it; a destroyed ad no longer reports. */
    void open() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    /** Releases the ad's media and listener. */
    public void destroy() {
        adListener = null;
        mediaContent = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
