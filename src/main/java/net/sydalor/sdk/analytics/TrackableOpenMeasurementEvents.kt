/*
 * Reports an ad's lifecycle to the Open Measurement SDK. The companion fetches the OM SDK script
 * once and keeps it in a shared static field, which every later session context reads.
 * startSession builds verification resources from the ad's tracking data and the config, creates
 * an AdSession, and stores the session and its AdEvents and MediaEvents on the NtvAdData. The
 * loaded, impression and video-progress methods then read those fields, so initialize should
 * finish before startSession, and startSession should run before the others; otherwise their calls
 * hit null fields and do nothing. An impression fires only when the requested type equals the one
 * derived from the ad's rateType.
 */
package net.sydalor.sdk.analytics

import android.view.SurfaceView
import android.view.View
import com.iab.omid.library.nativo.adsession.AdEvents
import com.iab.omid.library.nativo.adsession.AdSession
import com.iab.omid.library.nativo.adsession.AdSessionConfiguration
import com.iab.omid.library.nativo.adsession.AdSessionContext
import com.iab.omid.library.nativo.adsession.CreativeType
import com.iab.omid.library.nativo.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.nativo.adsession.ImpressionType
import com.iab.omid.library.nativo.adsession.Owner
import com.iab.omid.library.nativo.adsession.Partner
import com.iab.omid.library.nativo.adsession.VerificationScriptResource
import com.iab.omid.library.nativo.adsession.media.MediaEvents
import com.iab.omid.library.nativo.adsession.media.PlayerState
import com.sydalor.core.CoreCompositeError
import com.sydalor.core.CoreConfigService
import com.sydalor.core.CoreErrorReporting
import com.sydalor.core.CoreRequestService
import com.sydalor.core.CoreUtil
import com.sydalor.core.Log
import com.sydalor.core.VideoTrackingProperties
import java.net.URL
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.sydalor.sdk.NtvAdData

internal class TrackableOpenMeasurementEvents : Trackable {
    companion object {
        @JvmField
        var omSdkScript: String? = null

        /**
         * Fetches the script from the config's initUrl and stores it before calling onComplete, so
         * onComplete runs only if the request callback is invoked.
         */
        fun initialize(onComplete: () -> Unit) {
            CoreRequestService.instance.request(
                CoreConfigService.instance.config().initUrl
            ) { script ->
                omSdkScript = script
                onComplete()
            }
        }
    }

    /**
     * These keys are compared against keysToTrack in trackVideoProgress; a key with no branch
     * there, such as videoStartEvent or vviEvent, falls through the when and is ignored.
     */
    @JvmField val pauseEvent = "pause"
    @JvmField val resumeEvent = "resume"
    @JvmField val videoStartEvent = "videoStart"
    @JvmField val videoEndEvent = "videoEnd"
    @JvmField val exitFullscreenEvent = "exitFullscreen"
    @JvmField val fullscreenEvent = "fullscreen"
    @JvmField val progress25 = "25%"
    @JvmField val progress50 = "50%"
    @JvmField val progress75 = "75%"
    @JvmField val skippedEvent = "video_skipped"
    @JvmField val vviEvent = "vvi"

    /**
     * partnerName is combined with the SDK version in Partner.createPartner, and the two string
     * fields below are passed unchanged into the session context.
     */
    @JvmField val partnerName = "Nativo"
    @JvmField val contentUrl = ""
    @JvmField val customReferenceData = ""

    override fun trackLoaded(adData: NtvAdData) {
        // Comparing with false means an ad whose coreAdData is null still passes this check.
        if (adData.coreAdData?.isValid() == false) return
        if (!adData.isAdContentAvailable()) return
        if (adData.coreAdData?.isTracked == true) {
            Log.logger.log("${adData.hashCode()} ad already tracked")
            return
        }
        if (!adData.isAdContentAvailable()) {
            Log.logger.log("OM SDK tracking not called. No ad available")
        } else {
            // Safe calls make start and loaded no-ops when startSession has not yet stored a
            // session and events.
            adData.omSession?.start()
            adData.omEvents?.loaded()
            Log.logger.log("Om Tracker called for loaded for ad ${adData.hashCode()}")
        }

        // With rateType 2 the mapped type is BEGIN_TO_RENDER, so the impression fires here; with
        // rateType 3 it waits for trackViewable instead.
        trackImpression(adData, ImpressionType.BEGIN_TO_RENDER)
    }

    override fun trackViewable(view: View?, adData: NtvAdData) {
        // The view is only checked for null and is not otherwise used.
        if (view == null) return
        if (adData.coreAdData?.isValid() == false) return
        trackImpression(adData, ImpressionType.VIEWABLE)
    }

    override fun trackOnePixelImpression(adData: NtvAdData) {
        if (adData.coreAdData?.isValid() == false) return
        trackImpression(adData, ImpressionType.ONE_PIXEL)
    }

    override fun trackOtherImpression(adData: NtvAdData) {
        if (adData.coreAdData?.isValid() == false) return
        trackImpression(adData, ImpressionType.OTHER)
    }

    /**
     * Returns early once videoComplete is set, then dispatches the OM calls through a new
     * MainScope onto the main dispatcher.
     */
    override fun trackVideoProgress(keysToTrack: List<String>, trackingKeys: Map<String, VideoTrackingProperties>, adData: NtvAdData) {
        if (adData.coreAdData?.isValid() == false) return
        if (adData.videoComplete) return
        MainScope().launch {
            // omVideoEvents is read when the coroutine runs, not when this method is called; only
            // video ad types get it set in startSession.
            val videoEvents = adData.omVideoEvents ?: return@launch
            // Keys are forwarded in list order, so a list such as 25% then pause yields
            // firstQuartile before pause.
            for (key in keysToTrack) {
                when (key) {
                    pauseEvent -> videoEvents.pause()
                    resumeEvent -> videoEvents.resume()
                    videoEndEvent -> videoEvents.complete()
                    fullscreenEvent -> videoEvents.playerStateChange(PlayerState.FULLSCREEN)
                    exitFullscreenEvent -> videoEvents.playerStateChange(PlayerState.NORMAL)
                    progress25 -> videoEvents.firstQuartile()
                    progress50 -> videoEvents.midpoint()
                    progress75 -> videoEvents.thirdQuartile()
                    skippedEvent -> videoEvents.skipped()
                }
            }
        }
    }

    override fun startSession(view: View, adData: NtvAdData) {
        if (adData.coreAdData?.isValid() == false) return
        // Will not keep creating sessions for the same adData
        val session = adData.omSession ?: try {
            val scripts = mutableListOf<VerificationScriptResource>()
            // Each tracking entry becomes one script resource; a malformed url makes URL throw,
            // which the catch below turns into a null session for the whole ad.
            adData.coreAdData?.omSdkTrackingData()?.forEach { omSdkTrackingData ->
                val vendorKey = omSdkTrackingData.vendorKey
                val url = omSdkTrackingData.url
                val parameters = omSdkTrackingData.parameters

                // The parameterised factory needs both a vendor key and parameters; without
                // either, the plain factory is used.
                if (parameters == null || vendorKey == null) {
                    scripts.add(
                        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                            URL(url)
                        )
                    )
                } else {
                    scripts.add(
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            vendorKey,
                            URL(url),
                            parameters
                        )
                    )
                }
            }
            // The config's verification URL is appended after the ad's own resources when
            // useVerification is on.
            if (CoreConfigService.instance.config().useVerification) {
                scripts.add(
                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                        URL(CoreConfigService.instance.config().verificationUrl)
                    )
                )
            }
            // With no tracking entries and verification off, the list is empty, no session is
            // created, and the method logs an error and returns.
            if (scripts.size > 0) {
                val context = AdSessionContext.createNativeAdSessionContext(
                    Partner.createPartner(partnerName, CoreUtil.instance.sdkVersion()),
                    omSdkScript,
                    scripts,
                    customReferenceData,
                    contentUrl
                )

                // The impression type fixed in the configuration uses the same rateType mapping
                // that trackImpression compares against later.
                val impressionType = getImpressionType(adData)
                // Non-video ads get NATIVE_DISPLAY with no media-events owner; the two video types
                // set a NATIVE media-events owner, which the OM SDK requires before MediaEvents
                // can be created.
                val configuration =
                    if (adData.adType != NtvAdData.AdType.VIDEO_SCROLL_TO_PLAY &&
                        adData.adType != NtvAdData.AdType.VIDEO_CLICK_TO_PLAY
                    ) {
                        AdSessionConfiguration.createAdSessionConfiguration(
                            CreativeType.NATIVE_DISPLAY,
                            impressionType,
                            Owner.NATIVE,
                            Owner.NONE,
                            false
                        )
                    } else {
                        AdSessionConfiguration.createAdSessionConfiguration(
                            CreativeType.VIDEO,
                            impressionType,
                            Owner.NATIVE,
                            Owner.NATIVE,
                            false
                        )
                    }
                AdSession.createAdSession(configuration, context)
            } else {
                null
            }
        } catch (e: Exception) {
            val error = CoreCompositeError(e, "OMSDK createAdSession")
            // Only report an error that was not reported before
            if (!CoreErrorReporting.reportedErrors.contains(error)) {
                CoreErrorReporting.instance.report(error)
            }
            null
        }
        if (session == null) {
            Log.logger.error("Failed to create Open Measurement tracking session.")
            return
        }
        // The session is stored before registration, so if registerAdView or event creation
        // throws, later calls reuse this session instead of rebuilding it, and omEvents may stay
        // null.
        adData.omSession = session
        try {
            session.registerAdView(view)
            adData.omEvents = AdEvents.createAdEvents(session)
            // MediaEvents and friendly obstructions are set up only for the two video ad types.
            if (adData.adType == NtvAdData.AdType.VIDEO_SCROLL_TO_PLAY || adData.adType == NtvAdData.AdType.VIDEO_CLICK_TO_PLAY) {
                adData.omVideoEvents = MediaEvents.createMediaEvents(session)
                addFriendlyObstructions(adData)
            }
        } catch (e: Exception) {
            Log.logger.log("Failed to setup OpenMeasurement ad events", e)
            val errorMessage = "Failed to setup OpenMeasurement ad events. AdId: ${adData.adID}"
            CoreErrorReporting.instance.report(CoreCompositeError(e, errorMessage))
        }
    }

    // Maps the ad's rate type to the OM impression type
    fun getImpressionType(data: NtvAdData): ImpressionType {
        // For example, rateType 5 gives OTHER, while 0 or 9 gives UNSPECIFIED, which never equals
        // any type passed to trackImpression, so such ads never report an impression.
        return when (data.rateType) {
            2 -> ImpressionType.BEGIN_TO_RENDER
            3 -> ImpressionType.VIEWABLE
            4, 5, 6, 7 -> ImpressionType.OTHER
            8 -> ImpressionType.ONE_PIXEL
            else -> ImpressionType.UNSPECIFIED
        }
    }

    fun addFriendlyObstructions(data: NtvAdData) {
        // Needs the stored session, so this only has an effect after startSession has set
        // omSession.
        val session = data.omSession ?: return
        data.videoPlayer?.videoInjectable?.videoContainer?.apply {
            // Only direct children of the container are registered; the SurfaceView is skipped so
            // the video surface itself is still measured for viewability.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child !is SurfaceView) session.addFriendlyObstruction(
                    child,
                    FriendlyObstructionPurpose.VIDEO_CONTROLS,
                    null
                )
            }
        }
        // The play, restart and progress views are each registered as video controls when present,
        // and absent ones are skipped.
        data.videoPlayer?.videoInjectable?.playButton?.let {
            session.addFriendlyObstruction(it, FriendlyObstructionPurpose.VIDEO_CONTROLS, null)
        }
        data.videoPlayer?.videoInjectable?.restartButton?.let {
            session.addFriendlyObstruction(it, FriendlyObstructionPurpose.VIDEO_CONTROLS, null)
        }
        data.videoPlayer?.videoInjectable?.progressBar?.let {
            session.addFriendlyObstruction(it, FriendlyObstructionPurpose.VIDEO_CONTROLS, null)
        }
    }

    override fun onAdRemoved(adData: NtvAdData) {
    }

    fun trackImpression(data: NtvAdData, type: ImpressionType) {
        // Returns before reading rateType when no ad content is available.
        if (!data.isAdContentAvailable()) return
        val impressionType = getImpressionType(data)
        // A call whose type differs from the mapped one is dropped silently, so each ad reports
        // through just one of the impression entry points.
        if (type == impressionType) {
            Log.logger.log("Om Tracker called for impression of type $type" + "ntv type" + data.rateType)
            data.omEvents?.impressionOccurred()
        }
    }
}
