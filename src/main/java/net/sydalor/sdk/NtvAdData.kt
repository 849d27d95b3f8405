package net.sydalor.sdk

import com.iab.omid.library.nativo.adsession.AdEvents
import com.iab.omid.library.nativo.adsession.AdSession
import com.iab.omid.library.nativo.adsession.media.MediaEvents
import com.sydalor.core.VideoOutOfScreenAction
import com.sydalor.core.VideoTrackingEventType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import net.sydalor.sdk.video.VideoPlayer

/**
 * One ad as the ad server sends it (see the README for the JSON), plus what the SDK keeps while
 * the ad is shown: its tracked video keys, Open Measurement session and video player.
 */
@Serializable
class NtvAdData(
    val adType: AdType = AdType.NATIVE,
    /** How the ad is paid, which picks the Open Measurement impression type. */
    val rateType: Int = 0,
    /** Passed to the adapter, which may name its own injectable for it. */
    val templateType: Int? = null,
    val title: String = "",
    val authorName: String = "",
    val previewText: String = "",
    val date: String = "",
    val imageUrl: String = "",
    val cropMode: NtvCropMode? = null,
    val clickUrl: String = "",
    val sponsoredArticleURL: String? = null,
    val trackShareLink: String? = null,
    /** A video that isn't VAST; a video ad without it plays vastUrl or vastTag. */
    val videoUrl: String? = null,
    val vastUrl: String? = null,
    val vastTag: String? = null,
    val videoBaseTrackingUrl: String? = null,
    val videoTracking: VideoTrackingEventType? = null,
    val outOfScreenAction: VideoOutOfScreenAction = VideoOutOfScreenAction.PAUSE,
    val coreAdData: CoreAdData? = CoreAdData()
) {
    enum class AdType { NATIVE, STORY, VIDEO_SCROLL_TO_PLAY, VIDEO_CLICK_TO_PLAY }

    enum class NtvCropMode { ASPECT_FIT, ASPECT_FILL, PADDING }

    val adID: String?
        get() = coreAdData?.adID

    @Transient val trackedOnceVideoKeys = mutableSetOf<String>()
    @Transient val trackedReplayVideoKeys = mutableSetOf<String>()
    @Transient val trackedMultipleVideoKeys = mutableSetOf<String>()
    @Transient var omSession: AdSession? = null
    @Transient var omEvents: AdEvents? = null
    @Transient var omVideoEvents: MediaEvents? = null
    @Transient var videoPlayer: VideoPlayer? = null
    @Transient var videoComplete = false

    fun isVideo() = adType == AdType.VIDEO_SCROLL_TO_PLAY || adType == AdType.VIDEO_CLICK_TO_PLAY

    /** An ad without a title is an empty slot: there is nothing to show. */
    fun isAdContentAvailable() = title.isNotEmpty()

    fun setInvalid() {
        coreAdData?.setInvalid()
    }
}

/**
 * The ad's tracking: impression pixels, third-party tags (HTML or URLs), the final impression
 * group and the Open Measurement vendors' scripts.
 */
@Serializable
class CoreAdData(
    val adID: String = "",
    val cpmImpressionPixelUrl: String = "",
    val cpmThirdPartyTags: String? = null,
    val vCPMImpressionPixelUrl: String = "",
    val vCPMThirdPartyTags: String? = null,
    val percent70ImpressionPixelUrl: String = "",
    val finalIMPGroup: String? = null,
    private val omVendors: List<OmSdkTrackingData>? = null
) {
    @Transient private var valid = true
    @Transient var isTracked = false

    fun isValid() = valid

    fun setInvalid() {
        valid = false
    }

    fun omSdkTrackingData() = omVendors
}

@Serializable
class OmSdkTrackingData(val vendorKey: String? = null, val url: String, val parameters: String? = null)
