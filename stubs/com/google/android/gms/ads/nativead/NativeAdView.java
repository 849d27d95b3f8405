/*
 * Stand-in for Google Mobile Ads' NativeAdView: the root of a native ad's layout. Its asset views
 * are registered, and once the ad is set a click on any of them opens the ad.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
    private final Map<String, View> assetViews = new LinkedHashMap<>();

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdvertiserView(View view) {
        assetViews.put("advertiser", view);
    }

    public void setHeadlineView(View view) {
        assetViews.put("headline", view);
    }

    public void setMediaView(MediaView view) {
        assetViews.put("media", view);
    }

    public void setCallToActionView(View view) {
        assetViews.put("callToAction", view);
    }

    public void setNativeAd(NativeAd nativeAd) {
        for (View view : assetViews.values()) {
            view.setOnClickListener(v -> nativeAd.open());
        }
    }
}
