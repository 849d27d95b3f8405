/*
 * Stand-in for Google Mobile Ads' AdListener: told when a banner loads, when a load fails and when
 * an ad is opened (clicked). Each callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }
}
