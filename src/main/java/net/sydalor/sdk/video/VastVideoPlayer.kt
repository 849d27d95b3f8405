/*
 * Plays VAST video ads through the IMA SDK while the inherited player does the actual playback.
 * Construction wires an ad display container, an ads loader and friendly obstructions for the
 * player's controls. loadVideo then requests ads by URL or by inline response, and the loaded ads
 * manager is initialised with its UI disabled and started on the LOADED event. After that the SDK
 * drives playback through loadAd, playAd, pauseAd and stopAd, and state changes of the underlying
 * player are relayed back to the registered SDK callbacks. Load and request failures are logged
 * and reported, and they mark the ad data invalid instead of propagating.
 */
package net.sydalor.sdk.video

import b.MediaItem

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.sydalor.core.CoreCompositeError
import com.sydalor.core.CoreErrorReporting
import com.sydalor.core.Log

import net.sydalor.sdk.NtvAdData
import net.sydalor.sdk.injectable.NtvVideoAdInjectable

/**
 * Acts both as the SDK's video ad player and as a listener on its own inherited playback events,
 * translating between the two.
 */
class VastVideoPlayer(adData: NtvAdData, injectable: NtvVideoAdInjectable) :
    VideoPlayer(adData, injectable), VideoAdPlayer {
    /**
     * Media of the ad that the SDK loaded most recently. While it is null, state, progress and
     * error events are not forwarded to callbacks.
     */
    private var adMediaInfo: AdMediaInfo? = null
    private var adsLoader: AdsLoader
    /**
     * Set only once the loader reports a loaded manager; it is null before that and after release.
     */
    private var adsManager: AdsManager? = null
    private var adDisplayContainer: AdDisplayContainer
    /**
     * Both listeners capture this instance. Property initializers run in declaration order before
     * the init block, so both exist by the time init registers them.
     */
    private val adEventListener = AdEventListener { adEvent: AdEvent ->
        onAdEvent(
            this,
            adEvent
        )
    }
    private val adErrorListener =
        AdErrorListener { adErrorEvent: AdErrorEvent ->
            onAdError(
                this,
                adData,
                adErrorEvent
            )
        }
    /**
     * SDK callbacks notified of playback changes. Duplicates are kept, so a callback added twice
     * hears each event twice.
     */
    private val callbacks : ArrayList<VideoAdPlayerCallback> = ArrayList()
    /**
     * The first Play state of each loaded ad reports onPlay and later ones report onResume, so a
     * replay after Finished reports onResume.
     */
    private var awaitingFirstPlayState = true

    /**
     * Before a video is ready (Init or Invalid), the SDK is told that progress is not ready. In
     * every other state it gets the inner player's position and duration.
     */
    override fun getAdProgress(): VideoProgressUpdate =
        when (videoState) {
            VideoState.Init, VideoState.Invalid -> {
                VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            else ->
                VideoProgressUpdate(exoPlayer.position, exoPlayer.duration)
        }

    /**
     * Refreshes the player's volume first, then multiplies it by 100 and truncates, so 0.755
     * reports 75.
     */
    override fun getVolume(): Int {
        exoPlayer.updateVolume()
        return (exoPlayer.volume * 100).toInt()
    }

    override fun loadAd(adMediaInfo: AdMediaInfo?, adPodInfo: AdPodInfo?) {
        this.adMediaInfo = adMediaInfo
        awaitingFirstPlayState = true
        // Without a media URL nothing is prepared, but the media info is still stored, so later
        // state events refer to it.
        adMediaInfo?.url?.let { url ->
            try {
                // Create MediaItem from the ad's media URL
                exoPlayer.setMediaItem(MediaItem.fromUri(url))
                exoPlayer.prepare()
            } catch (e: Exception) {
                // Handle error
                Log.e("Failed to load Vast video", e)
                CoreErrorReporting.report(
                    CoreCompositeError(
                        e,
                        "Failed to load Vast video. AdId: "+adDataRef.get()?.adID,
                        url
                    )
                )
                // A failed prepare is not rethrown; the ad data is marked invalid instead.
                adDataRef.get()?.setInvalid()
            }
        }
    }

    /**
     * Pausing goes through the inherited player, whose Pause state change then reaches the
     * callbacks as onPause.
     */
    override fun pauseAd(adMediaInfo: AdMediaInfo?) {
        pause()
    }

    override fun playAd(adMediaInfo: AdMediaInfo?) {
        play()
    }

    override fun release() {
        try {
            // If releasing the loader throws, the error is logged and reported, not rethrown. The
            // manager is dropped before its destroy, which releases this player again.
            adsManager.also { adsManager = null }?.destroy()
            adsLoader.release()
        } catch (e: Exception) {
            // Handle error
            Log.e("Failed to release Vast video", e)
            CoreErrorReporting.report(
                CoreCompositeError(
                    e,
                    "Failed to release Vast video. AdId: "+adDataRef.get()?.adID
                )
            )
        }

    }

    override fun addCallback(callback: VideoAdPlayerCallback?) {
        if (callback == null) {
            return
        }
        callbacks.add(callback)
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayerCallback?) {
        if (videoAdPlayerCallback == null) {
            return
        }
        // Removes one occurrence; an unknown callback is ignored.
        callbacks.remove(videoAdPlayerCallback)
    }

    /**
     * Stopping only pauses, so the player and its media stay in place until release.
     */
    override fun stopAd(adMediaInfo: AdMediaInfo?) {
        pause()
    }

    companion object {
        /**
         * Logs the SDK error, destroys any loaded manager and marks the ad data given at
         * construction invalid.
         */
        private fun onAdError(player: VastVideoPlayer, adData:NtvAdData, adErrorEvent: AdErrorEvent) {
            Log.w("Vast Ad Error: " + adErrorEvent.error.message)
            player.adsManager?.destroy()
            adData.setInvalid()
        }

        /**
         * Runs when the loader reports a manager. It stores the manager, attaches the same error
         * and event listeners and initialises it, which leads to the LOADED event handled in
         * onAdEvent.
         */
        private fun onAdsManagerLoaded(
            player: VastVideoPlayer,
            adsManagerLoadedEvent: AdsManagerLoadedEvent
        ) {
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            player.adsManager = adsManagerLoadedEvent.adsManager

            // Attach event and error event listeners.
            player.adsManager?.addAdErrorListener(player.adErrorListener)
            player.adsManager?.addAdEventListener(player.adEventListener)

            // Initialize the ads manager and wait for the AdEvent.LOADED event.
            val adsRenderingSettings =
                ImaSdkFactory.getInstance().createAdsRenderingSettings()
            // The SDK's own ad UI is disabled, so only this player's controls are shown.
            adsRenderingSettings.setDisableUi(true)
            player.adsManager?.init(adsRenderingSettings)
        }

        /**
         * LOADED starts the ad. TAPPED opens the full-screen companion for the ad data if it is
         * still referenced. Every other event type is ignored.
         */
        private fun onAdEvent(player: VastVideoPlayer, adEvent: AdEvent) {
            when (adEvent.type) {
                AdEvent.AdEventType.LOADED -> {
                    Log.d("Vast Ad Loading")
                    player.adsManager?.start()
                }
                AdEvent.AdEventType.TAPPED -> {
                    player.adDataRef.get()?.let {
                        FullScreenCompanion.launch(
                            it
                        )
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Order matters here: the display container needs the video container and this player before
     * the loader can be created from it. The relay listener is attached before loadVideo can
     * request any ad.
     */
    init {
        // Create an event listener to support state changes
        val videoPlayListener = object : VideoEventListener {
            override fun onVideoStateChange(videoState: VideoState, player: VideoPlayer) {
                adMediaInfo?.let {
                    when (videoState) {
                        VideoState.Play -> {
                            if (awaitingFirstPlayState) {
                                callbacks.forEach {
                                    it.onPlay(adMediaInfo!!)
                                }
                                awaitingFirstPlayState = false
                            } else {
                                callbacks.forEach {
                                    it.onResume(adMediaInfo!!)
                                }
                            }
                        }
                        VideoState.Pause -> callbacks.forEach {
                            it.onPause(adMediaInfo!!)
                        }
                        // Each callback gets onEnded and then onContentComplete before the next
                        // callback is called.
                        VideoState.Finished -> callbacks.forEach {
                            it.onEnded(adMediaInfo!!)
                            it.onContentComplete()
                        }
                        VideoState.Buffering -> {
                            callbacks.forEach {
                                it.onBuffering(adMediaInfo!!)
                            }
                        }
                        else -> {

                        }
                    }
                }
            }

            // Unlike the other relays, this one forwards the media info even when it is null.
            override fun onVideoLoaded(player: VideoPlayer) {
                callbacks.forEach {
                    it.onLoaded(adMediaInfo)
                }
            }

            override fun onVideoProgress(progress: Long, player: VideoPlayer) {
                adMediaInfo?.let { mediaInfo ->
                    callbacks.forEach {
                        // Progress is paired with the inner player's current duration for each
                        // callback.
                        it.onAdProgress(mediaInfo, VideoProgressUpdate(progress, player.duration))
                    }
                }
            }

            override fun onVideoFullscreen(player: VideoPlayer) {
                // Going full screen is reported to the manager as a click, if a manager is loaded.
                adsManager?.clicked()
            }

            override fun onVideoError(videoPlaybackError: VideoPlaybackError, player: VideoPlayer) {
                adMediaInfo?.let {
                    callbacks.forEach {
                        it.onError(adMediaInfo!!)
                    }
                }
            }

            // Exit-fullscreen and learn-more events are not relayed to the SDK.
            override fun onVideoExitFullscreen(player: VideoPlayer) {

            }

            override fun onVideoLearnMore(player: VideoPlayer) {

            }
        }
        val sdkFactory = ImaSdkFactory.getInstance()
        val settings = sdkFactory.createImaSdkSettings()
        // Create an ad display container for ad rendering.
        adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(
            videoInjectable.videoContainer,
            this
        )
        // Create an ads loader.
        adsLoader =
            sdkFactory.createAdsLoader(injectable.view.context, settings, adDisplayContainer)
        // Create friendly obstructions.
        val playButtonObstruction = sdkFactory.createFriendlyObstruction(
            injectable.playButton,
            FriendlyObstructionPurpose.VIDEO_CONTROLS,
            "play button"
        )
        val restartButtonObstruction = sdkFactory.createFriendlyObstruction(
            injectable.restartButton,
            FriendlyObstructionPurpose.VIDEO_CONTROLS,
            "restart button"
        )
        val volumeButtonObstruction = sdkFactory.createFriendlyObstruction(
            mutedImageView,
            FriendlyObstructionPurpose.VIDEO_CONTROLS,
            "mute indicator"
        )
        // The play, restart and mute controls are declared as video-control obstructions, so they
        // are not counted against the ad's viewability.
        adDisplayContainer.registerFriendlyObstruction(playButtonObstruction)
        adDisplayContainer.registerFriendlyObstruction(restartButtonObstruction)
        adDisplayContainer.registerFriendlyObstruction(volumeButtonObstruction)
        // The progress bar is optional and is registered only when the injectable supplies one.
        injectable.progressBar?.let {
            val progressBarObstruction = sdkFactory.createFriendlyObstruction(
                it,
                FriendlyObstructionPurpose.VIDEO_CONTROLS,
                "progress bar"
            )
            adDisplayContainer.registerFriendlyObstruction(progressBarObstruction)
        }
        addEventListener(videoPlayListener)

        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(adErrorListener)
        // A loaded manager is handed to onAdsManagerLoaded, and the error listener is shared
        // between the loader and the manager.
        adsLoader.addAdsLoadedListener { adsManagerLoadedEvent: AdsManagerLoadedEvent ->
            onAdsManagerLoaded(
                this,
                adsManagerLoadedEvent
            )
        }
    }

    /**
     * Requests ads for this player's ad data. A non-empty VAST URL wins over an inline VAST tag.
     * If both are missing or empty, the thrown exception is caught below and reported, and the ad
     * is marked invalid.
     */
    override fun loadVideo() {
        try {
            val vastUrl = adDataRef.get()?.vastUrl
            val vastTag = adDataRef.get()?.vastTag
            // Create an ad request.
            val sdkFactory = ImaSdkFactory.getInstance()
            val request = sdkFactory.createAdsRequest()
            if (!vastUrl.isNullOrEmpty()) {
                // Set the ad-tag URL.
                request.adTagUrl = vastUrl
            } else if (!vastTag.isNullOrEmpty()) {
                // Set the VAST response.
                request.adsResponse = vastTag
            } else {
                throw Exception("No VAST URL or VAST Tag found")
            }

            // Scroll-to-play ads tell the SDK they will start automatically and muted.
            if (adDataRef.get()?.adType == NtvAdData.AdType.VIDEO_SCROLL_TO_PLAY) {
                request.setAdWillAutoPlay(true)
                request.setAdWillPlayMuted(true)
            }
            // Make the request.
            adsLoader.requestAds(request)
        } catch (e: Exception) {
            // Handle error
            Log.e("Failed to load Vast video", e)
            CoreErrorReporting.report(
                CoreCompositeError(
                    e,
                    "Failed to load Vast video. AdId: "+adDataRef.get()?.adID,
                    listOf(adDataRef.get()?.vastUrl, adDataRef.get()?.vastTag).toString()
                )
            )
            adDataRef.get()?.setInvalid()
        }
    }
}
