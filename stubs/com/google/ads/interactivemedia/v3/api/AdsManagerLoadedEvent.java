/*
 * Stand-in for Google IMA (interactive media ads SDK): it reads the VAST document it is given
 * (tag URL or inline) for its media file and drives the app's VideoAdPlayer with it.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
