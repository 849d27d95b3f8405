package com.sybemex.forecastsdk.ui.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * A banner ad slot of the forecast tabs. It stays hidden until a banner loads.
 */
public class BSAdView extends FrameLayout {
    private AdView adView;
    private String adUnitId;

    public BSAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * Loads a banner of the ad unit in the first of the sizes ("320x50,300x250", dp) that fits the
     * screen's width (else the first). A slot that already holds the unit keeps its banner unless
     * reload is set.
     */
    public void setupAd(String networkAdKey, String adSizes, boolean reload) {
        if (adView != null && networkAdKey.equals(adUnitId) && !reload) {
            return;
        }
        removeAllViews();
        adUnitId = networkAdKey;
        adView = new AdView(getContext());
        adView.setAdUnitId(networkAdKey);
        adView.setAdSize(fittingSize(adSizes));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                setVisibility(GONE);
            }
        });
        addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        adView.loadAd(new AdRequest.Builder().build());
    }

    private AdSize fittingSize(String adSizes) {
        float screenWidth = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
        AdSize first = null;
        for (String size : adSizes.split(",")) {
            String[] widthHeight = size.trim().split("x");
            AdSize adSize = new AdSize(Integer.parseInt(widthHeight[0]), Integer.parseInt(widthHeight[1]));
            if (adSize.getWidth() <= screenWidth) {
                return adSize;
            }
            if (first == null) {
                first = adSize;
            }
        }
        return first;
    }
}
