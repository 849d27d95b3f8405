package net.sydalor.sdk.analytics

import android.view.View
import com.sydalor.core.CoreErrorReporting
import com.sydalor.core.CoreRequestService
import com.sydalor.core.CoreSettings
import com.sydalor.core.Log
import com.sydalor.core.VideoTrackingProperties
import net.sydalor.sdk.NtvAdData
import net.sydalor.sdk.utils.NtvUtils

/**
 * This class is a set of common events used to track ads at various points of the ad
 * experience.
 */
internal class TrackableNativoEvents : Trackable {

    override fun onAdEvent(adData: NtvAdData) {
        // Nothing to track for this event.
    }

    /**
     * Track the CPM/ inventory impression for the ad.
     */
    override fun trackCPMImpression(adData: NtvAdData) {
        // If we're in debug mode, just exit.
        if (CoreSettings.isDebug.value) return

        // If there is no core ad data, nothing is tracked and no error is reported.
        adData.coreAdData?.let {
            // Get the CPM pixel url.
            val CPMPixelUrl = it.cpmImpressionPixelUrl

            // If we have a CPM pixel url, track it, otherwise, log it as an error so we know we aren't tracking a pixel.
            if (CPMPixelUrl.isNotEmpty())
                CoreRequestService.sendRequest(CPMPixelUrl) { coreResponse ->
                    CoreErrorReporting.reportResponseError(coreResponse, "Failed track CPM", CPMPixelUrl)
                    // The callback always logs "fired", even after a response error has been
                    // reported.
                    logMessage(adData, "CPM impression tracking fired.")
                }
            else {
                logMessage(adData,"Could not find URL to perform CPM/ inventory tracking.")
                CoreErrorReporting.reportError("cpmImpressionPixelUrl is empty. -AdID:${it.adID}")
            }
        }
    }

    override fun trackThirdPartyTags(adData: NtvAdData) {
        adData.coreAdData?.let {
            it.cpmThirdPartyTags?.let { thirdPartyTags ->
                if (thirdPartyTags.isNotEmpty()) {
                    logMessage(adData,"Third party tags for CPM impression will be fired.")
                    CoreRequestService.fireTrackingUrl(thirdPartyTags)
                }
            }
        }
    }

    override fun trackViewVisibility(view: View, adData: NtvAdData) {
        // Nothing to track for this event.
    }

    override fun trackViewableImpression(view: View?, adData: NtvAdData) {
        adData.coreAdData?.let {
            val thirdPartyTags= it.vCPMThirdPartyTags
            // Viewable third-party tags fire even if the vCPM pixel URL is empty.
            if (thirdPartyTags != null && thirdPartyTags.isNotEmpty()) {
                CoreRequestService.fireTrackingUrl(thirdPartyTags)
            }
            val vCPMTrackingUrl = it.vCPMImpressionPixelUrl
            if (vCPMTrackingUrl.isNotEmpty()) {
                CoreRequestService.sendRequest(vCPMTrackingUrl) { coreResponse ->
                    CoreErrorReporting.reportResponseError(coreResponse, "Failed track vCPM", vCPMTrackingUrl)
                    logMessage(adData,
                            "Viewable Impression tracking ${if (thirdPartyTags != null && thirdPartyTags.isNotEmpty()) " and third party tags" else ""} fired.")
                }
            } else {
                logMessage(adData, "Could not fire primary impression. Tracking URL is empty.")
                CoreErrorReporting.reportError("vCPMImpressionPixelUrl is empty. -AdID:${it.adID}")
            }
        }
    }

    override fun trackPixelInView(adData: NtvAdData) {
        with(adData.coreAdData) {
            this?.let{
                val percent70ImpressionPixelUrl = it.percent70ImpressionPixelUrl
                if (percent70ImpressionPixelUrl.isNotEmpty())
                    CoreRequestService.sendRequest(percent70ImpressionPixelUrl) { coreResponse ->
                        CoreErrorReporting.reportResponseError(coreResponse, "Failed track 70% impression",
                                percent70ImpressionPixelUrl)
                        logMessage(adData, "70% impression tracking fired.")
                    }
                else {
                    logMessage(adData,"Could not fire 70% impression. Tracking URL is null.")
                    CoreErrorReporting.reportError("percent70ImpressionPixelUrl is empty. -AdID:${it.adID}")
                }

                val finalIMPGroup = it.finalIMPGroup
                // This return only skips the final impression group. The 70% pixel above has
                // already been handled.
                if (finalIMPGroup == null || finalIMPGroup.isEmpty()) return

                // A single URL is requested directly, anything else is fired as tags.
                if (NtvUtils.isUrl(finalIMPGroup)) {
                    // A direct URL is sent with an empty callback, so response errors here are not
                    // reported.
                    CoreRequestService.sendRequest(finalIMPGroup) { }
                } else {
                    CoreRequestService.fireTrackingUrl(finalIMPGroup)
                }
            }
        }
    }

    override fun trackVideoProgress(keysToTrack: List<String>, trackingKeys: Map<String, VideoTrackingProperties>, adData: NtvAdData) {
        for (key in keysToTrack) {
            Log.debug("Tracking $key")

            // Keys with no entry in trackingKeys are skipped without logging an error.
            trackingKeys[key]?.let { trackingProperties ->
                // Determine progress type as evaluated below
                // EnumIndex: 0 = Every / 1 = Once / 2 = Multiple
                var proceedToTrack = false

                when {
                    // Keys already in the once or replay sets are skipped. Multiple keys are
                    // recorded but never checked here, so they fire on every call.
                    adData.trackedOnceVideoKeys.contains(key) || adData.trackedReplayVideoKeys.contains(key) -> {
                        // If we know we've tracked this one, don't do anything
                        proceedToTrack = false
                    }
                    trackingProperties.frequency == 0 -> {
                        // Get the video progress type as EVERY or REPLAY.
                        when {
                            // With frequency 0, mute and unmute are put into the replay set, so
                            // each fires on its first pass and is skipped afterwards. Other
                            // frequency 0 keys are never recorded and fire every time.
                            key.equals("mute", true) || key.equals("unmute", true) ->
                                // Mute and unmute are tracked as replay.
                                adData.trackedReplayVideoKeys.add(key)
                            else -> {
                            }
                        }
                        // Everything else is tracked every time.
                        proceedToTrack = true
                    }
                    trackingProperties.frequency == 1 -> {
                        // The key is recorded before any request is sent, so it is skipped if it
                        // appears again later in the same list or in any later call.
                        adData.trackedOnceVideoKeys.add(key)
                        proceedToTrack = true
                    }
                    trackingProperties.frequency == 2 -> {
                        adData.trackedMultipleVideoKeys.add(key)
                        proceedToTrack = true
                    }
                    else -> {
                        // Frequency values other than 0, 1 or 2 fire every time and are not
                        // recorded in any set.
                        proceedToTrack = true
                    }
                }

                // Now that we know, if we should be proceeding.
                if (proceedToTrack) {
                    // Join the first party percentages into a comma-separated value.
                    val percentValue = trackingProperties.firstParty.joinToString(",")
                    // Retrieve the base tracking URL.
                    adData.videoBaseTrackingUrl
                            ?.takeIf { it.isNotEmpty() }
                            ?.let {
                                // Append the percent value and the optional query string to the base URL.
                                val trackingUrl: String = if (trackingProperties.queryString != null && trackingProperties.queryString.isNotEmpty()) {
                                    // With base "B", first-party [25, 50] and query string "a=1",
                                    // the request goes to "B25,50,a=1". Without a query string it
                                    // goes to "B25,50".
                                    it + percentValue + "," + trackingProperties.queryString
                                } else it + percentValue

                                // Fire off the video tracker.
                                CoreRequestService.sendRequest(trackingUrl) { coreResponse ->
                                    CoreErrorReporting.reportResponseError(coreResponse, "Failed track video progress",
                                            trackingUrl)
                                }
                            } ?: run {
                        // This runs when the base URL is null or empty. It runs once for each key
                        // that passed the frequency check.
                        val errorMessage = "Video tracking failed. Could not find base tracking url. Please contact sdksupport@sdk.example."
                        CoreErrorReporting.reportError("Video tracking failed. Could not find base tracking url. AdID: ${adData.adID}")
                        Log.error(errorMessage)
                    }

                    // Fire the third party tracker if present.
                    trackingProperties.thirdParty?.let {
                        if (it.isNotEmpty()) {
                            // The third-party tracker fires even when the base URL was missing.
                            CoreRequestService.fireTrackingUrl(it)
                        }
                    }
                }
            }
        }
    }

    private fun logMessage(adData: NtvAdData?, message: String) {
        // The ad data's hash code tags log lines from the same ad. It is 0 when there is no ad
        // data.
        Log.debug("${adData?.hashCode() ?: 0}: $message")
    }
}
