package net.sydalor.sdk.analytics

import android.view.View
import com.sydalor.core.VideoTrackingProperties
import net.sydalor.sdk.NtvAdData

/**
 * A tracker of the ad's life: NativoSDK tells every tracker each event; a tracker acts on those
 * it cares about.
 */
internal interface Trackable {
    /** The ad was clicked. */
    fun onAdEvent(adData: NtvAdData) {}
    fun trackCPMImpression(adData: NtvAdData) {}
    fun trackThirdPartyTags(adData: NtvAdData) {}
    fun startSession(view: View, adData: NtvAdData) {}
    fun trackLoaded(adData: NtvAdData) {}
    /** The placed ad's view was checked for visibility (every frame while attached). */
    fun trackViewVisibility(view: View, adData: NtvAdData) {}
    /** Any pixel of the ad is on screen. */
    fun trackOnePixelImpression(adData: NtvAdData) {}
    /** Half of the ad is on screen. */
    fun trackViewableImpression(view: View?, adData: NtvAdData) {}
    fun trackViewable(view: View?, adData: NtvAdData) {}
    /** 70% of the ad is on screen. */
    fun trackPixelInView(adData: NtvAdData) {}
    fun trackOtherImpression(adData: NtvAdData) {}
    fun trackVideoProgress(keysToTrack: List<String>, trackingKeys: Map<String, VideoTrackingProperties>, adData: NtvAdData) {}
    fun onAdRemoved(adData: NtvAdData) {}
}
