/*
 * Plays a video ad inside its template's videoContainer through a wrapped player device. The
 * device reports changes to deviceChanged and failed, which turn them into a VideoState. setState
 * then updates the play and restart buttons, notifies the listeners and sends tracking keys to
 * every tracker in NativoSDK.trackers. While the state is Play, a ticker on the main looper polls
 * progress every 250 ms, which moves the progress bar and fires the 25%, 50% and 75% keys. The
 * companion keeps the ad being shown full screen and opens the full-screen dialog over the
 * activity that owns the player's view.
 */
package net.sydalor.sdk.video

import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import b.MediaItem
import b.Player
import com.sydalor.core.VideoOutOfScreenAction
import java.lang.ref.WeakReference
import net.sydalor.sdk.NativoSDK
import net.sydalor.sdk.NtvAdData
import net.sydalor.sdk.injectable.NtvVideoAdInjectable
import net.sydalor.sdk.video.fullscreen.FullScreenVideoDialogFragment

/**
 * deviceChanged never yields Init or Invalid: Init is the starting state and the state after
 * releasePlayer, and only a player error sets Invalid.
 */
enum class VideoState { Init, Buffering, Ready, Play, Pause, Finished, Invalid }

/**
 * Built by failed from the player's exception and passed to each listener's onVideoError.
 */
class VideoPlaybackError(val message: String?, val cause: Exception)

/** Told of the player's state, progress, full screen and errors, on the main thread. */
interface VideoEventListener {
    fun onVideoStateChange(videoState: VideoState, player: VideoPlayer)
    fun onVideoLoaded(player: VideoPlayer)
    fun onVideoProgress(progress: Long, player: VideoPlayer)
    fun onVideoFullscreen(player: VideoPlayer)
    fun onVideoExitFullscreen(player: VideoPlayer)
    fun onVideoLearnMore(player: VideoPlayer)
    fun onVideoError(videoPlaybackError: VideoPlaybackError, player: VideoPlayer)
}

/** The SDK's handle on the player library's device, with the volume it last read from it. */
class NtvPlayerWrapper(listener: Player.Listener) {
    /**
     * Every state change and error of the device arrives through the listener given here.
     */
    val device = Player(listener)
    /**
     * A cached copy, read at construction and refreshed only by updateVolume, so code that sets
     * device.volume must call updateVolume afterwards (setMuted does).
     */
    var volume = device.volume
        private set
    val position: Long
        get() = device.currentPosition
    val duration: Long
        get() = device.duration

    fun updateVolume() {
        volume = device.volume
    }

    fun setMediaItem(item: MediaItem) = device.setMediaItem(item)

    fun prepare() = device.prepare()
}

/**
 * Plays a video ad in its injectable's videoContainer: play, pause and restart buttons, a mute
 * indicator (scroll-to-play ads start muted), progress, quartile tracking and full screen.
 */
open class VideoPlayer(adData: NtvAdData, injectable: NtvVideoAdInjectable) {
    /**
     * Companion state shared by all players, which allows one full-screen ad at a time.
     */
    companion object FullScreenCompanion {
        /** The ad shown full screen. */
        var fullscreenAdDataRef = WeakReference<NtvAdData>(null)
        /**
         * Read by onScreenChanged, so a video that plays full screen isn't paused when its inline
         * view leaves the screen.
         */
        var isFullscreen = false

        /** Shows the ad's video full screen over the activity that holds its player. */
        fun launch(adData: NtvAdData) {
            // The view's context may be a wrapper around the activity, so the loop unwraps
            // baseContext until it reaches a FragmentActivity; with none, launch does nothing.
            var context = adData.videoPlayer?.videoInjectable?.view?.context
            while (context is ContextWrapper && context !is FragmentActivity) context = context.baseContext
            val activity = context as? FragmentActivity ?: return
            // Recorded as the full-screen ad before the dialog is shown.
            fullscreenAdDataRef = WeakReference(adData)
            // The !! throws if the fragment's shared instance is null.
            FullScreenVideoDialogFragment.instance!!.show(activity.supportFragmentManager, "ntv_fullscreen_video")
        }
    }

    /**
     * The player holds the ad only weakly; every use goes through get() and stops early, or skips
     * that step, once the ad is gone.
     */
    val adDataRef = WeakReference(adData)
    val videoInjectable = injectable
    var videoState = VideoState.Init
        private set
    val exoPlayer = NtvPlayerWrapper(object : Player.Listener {
        override fun onStateChanged(state: Int, playing: Boolean) = deviceChanged(state, playing)
        override fun onError(error: Exception) = failed(error)
    })
    val duration: Long
        get() = exoPlayer.duration
    /**
     * The mute toggle, placed at the bottom-end corner of the container.
     */
    val mutedImageView = ImageView(injectable.view.context)
    /**
     * Added at child index 0 so the template's controls are drawn above the video.
     */
    private val inlineSurface = SurfaceView(injectable.view.context)
    private val listeners = ArrayList<VideoEventListener>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * How many 25% marks have been tracked, from 0 to 3; restart and the RESTART out-of-screen
     * action reset it.
     */
    private var quartile = 0
    /**
     * The last visibility passed to onScreenChanged; false until the first call.
     */
    private var onScreen = false
    /**
     * Reposts itself only while the state is Play, so after a pause the chain ends following one
     * more run.
     */
    private val ticker = object : Runnable {
        override fun run() {
            progress()
            if (videoState == VideoState.Play) handler.postDelayed(this, 250)
        }
    }

    init {
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        injectable.videoContainer.addView(inlineSurface, 0, FrameLayout.LayoutParams(match, match))
        injectable.videoContainer.addView(mutedImageView, FrameLayout.LayoutParams(wrap, wrap, Gravity.BOTTOM or Gravity.END))
        // Renders inline until prepareSurface moves output to the full-screen surface;
        // didCloseFullscreen moves it back.
        exoPlayer.device.setVideoSurfaceView(inlineSurface)
        // Scroll-to-play ads start at volume 0; all other ad types start at volume 1.
        setMuted(adData.adType == NtvAdData.AdType.VIDEO_SCROLL_TO_PLAY)
        mutedImageView.setOnClickListener {
            // Volume above 0 means audible, so the tap mutes. The key is read after the change:
            // volume 1 becomes 0 and "mute" is tracked.
            setMuted(exoPlayer.volume > 0f)
            track(if (exoPlayer.volume > 0f) "unmute" else "mute")
        }
        injectable.playButton.setOnClickListener { play() }
        injectable.restartButton.setOnClickListener { restart() }
        // A tap anywhere on the container opens full screen.
        injectable.videoContainer.setOnClickListener { FullScreenCompanion.launch(adData) }
        // The state is Init here, so both buttons start hidden.
        updateControls()
    }

    fun addEventListener(listener: VideoEventListener) {
        listeners.add(listener)
    }

    fun removeEventListener(listener: VideoEventListener) {
        listeners.remove(listener)
    }

    /** Loads the ad's video; it plays once play() is called or, scroll-to-play, once on screen. */
    open fun loadVideo() {
        // Only videoUrl is loaded; if it is null or the ad is gone, nothing is set and prepare
        // isn't reached.
        exoPlayer.setMediaItem(MediaItem.fromUri(adDataRef.get()?.videoUrl ?: return))
        exoPlayer.prepare()
    }

    fun play() {
        // A finished video is replayed through restart, which also resets the quartile count.
        if (videoState == VideoState.Finished) restart() else exoPlayer.device.play()
    }

    fun pause() = exoPlayer.device.pause()

    fun restart() {
        // Resets the count so the 25%, 50% and 75% keys fire again on the replay.
        quartile = 0
        exoPlayer.device.seekTo(0)
        exoPlayer.device.play()
    }

    fun learnMore() {
        pause()
        // Each loop works on a toList() copy, so a listener may add or remove listeners during the
        // call.
        listeners.toList().forEach { it.onVideoLearnMore(this) }
        // Clicks the template's view, so its own click handling runs as if the ad had been tapped.
        videoInjectable.view.performClick()
    }

    /** Renders on the surface (full screen); a tap on it plays or pauses. */
    fun prepareSurface(surfaceView: SurfaceView) {
        exoPlayer.device.setVideoSurfaceView(surfaceView)
        // On the full-screen surface a tap pauses a playing video and otherwise calls play.
        surfaceView.setOnClickListener { if (videoState == VideoState.Play) pause() else play() }
    }

    fun cleanSurface() = exoPlayer.device.setVideoSurfaceView(null)

    /** Tells the listeners (and the controls) the current state, e.g. after a listener was added. */
    fun syncState() {
        updateControls()
        listeners.toList().forEach { it.onVideoStateChange(videoState, this) }
    }

    fun didLaunchFullscreen() {
        listeners.toList().forEach { it.onVideoFullscreen(this) }
        track("fullscreen")
    }

    fun didCloseFullscreen() {
        // Playback returns to the inline surface before the listeners hear of the exit.
        exoPlayer.device.setVideoSurfaceView(inlineSurface)
        listeners.toList().forEach { it.onVideoExitFullscreen(this) }
        track("exitFullscreen")
    }

    fun releasePlayer() {
        // The ticker stops before release, so progress doesn't read a released device.
        handler.removeCallbacks(ticker)
        exoPlayer.device.release()
        if (this is VastVideoPlayer) release()
        // Moving to Init hides both buttons and notifies the listeners.
        setState(VideoState.Init)
    }

    /**
     * Half on screen or not. Scroll-to-play videos start on screen; a playing video that leaves the
     * screen pauses, or with RESTART also goes back to the start.
     */
    fun onScreenChanged(visible: Boolean) {
        // Repeated reports are ignored, so play and pause happen only when visibility changes.
        if (visible == onScreen) return
        onScreen = visible
        val adData = adDataRef.get() ?: return
        // Only Ready or Pause autoplays here; a video still buffering when it comes on screen is
        // started by setState once it becomes Ready.
        if (visible && adData.adType == NtvAdData.AdType.VIDEO_SCROLL_TO_PLAY &&
            (videoState == VideoState.Ready || videoState == VideoState.Pause)) {
            play()
        } else if (!visible && videoState == VideoState.Play && !isFullscreen) {
            pause()
            // With RESTART the position and quartile count also go back to 0, so the next play
            // starts over.
            if (adData.outOfScreenAction == VideoOutOfScreenAction.RESTART) {
                quartile = 0
                exoPlayer.device.seekTo(0)
            }
        }
    }

    private fun setMuted(muted: Boolean) {
        exoPlayer.device.volume = if (muted) 0f else 1f
        exoPlayer.updateVolume()
        mutedImageView.setImageResource(
            if (muted) android.R.drawable.ic_lock_silent_mode else android.R.drawable.ic_lock_silent_mode_off
        )
    }

    /**
     * The device's playing flag decides between Play and the paused states. Not playing after Play
     * or Pause gives Pause. Not playing after Init, Buffering or Ready gives Ready.
     */
    private fun deviceChanged(state: Int, playing: Boolean) {
        setState(when {
            // This return leaves deviceChanged, so an idle device never calls setState.
            state == Player.STATE_IDLE -> return
            state == Player.STATE_BUFFERING -> VideoState.Buffering
            state == Player.STATE_ENDED -> VideoState.Finished
            playing -> VideoState.Play
            videoState == VideoState.Play || videoState == VideoState.Pause -> VideoState.Pause
            else -> VideoState.Ready
        })
    }

    private fun failed(error: Exception) {
        setState(VideoState.Invalid)
        listeners.toList().forEach { it.onVideoError(VideoPlaybackError(error.message, error), this) }
    }

    private fun setState(state: VideoState) {
        // Same-state calls do nothing, so no key is tracked twice in a row.
        if (state == videoState) return
        val previous = videoState
        videoState = state
        updateControls()
        listeners.toList().forEach { it.onVideoStateChange(state, this) }
        when (state) {
            VideoState.Play -> {
                // Play coming from Pause tracks "resume"; from any other state, Buffering
                // included, it tracks "videoStart".
                track(if (previous == VideoState.Pause) "resume" else "videoStart")
                // Removing first keeps a single ticker chain running.
                handler.removeCallbacks(ticker)
                handler.post(ticker)
            }
            VideoState.Pause -> track("pause")
            VideoState.Finished -> {
                // A final poll at the end gives position equal to duration, so any 25%, 50% or 75%
                // key not yet sent is tracked before "videoEnd".
                progress()
                track("videoEnd")
                adDataRef.get()?.videoComplete = true
            }
            // Ready straight after Buffering means the media has loaded. A scroll-to-play ad
            // already on screen then starts playing.
            VideoState.Ready -> if (previous == VideoState.Buffering) {
                listeners.toList().forEach { it.onVideoLoaded(this) }
                if (onScreen && adDataRef.get()?.adType == NtvAdData.AdType.VIDEO_SCROLL_TO_PLAY) play()
            }
            else -> {}
        }
    }

    private fun updateControls() {
        // Play shows only in Ready or Pause, and restart only in Finished.
        videoInjectable.playButton.visibility =
            if (videoState == VideoState.Ready || videoState == VideoState.Pause) View.VISIBLE else View.GONE
        videoInjectable.restartButton.visibility = if (videoState == VideoState.Finished) View.VISIBLE else View.GONE
    }

    private fun progress() {
        val position = exoPlayer.position
        val duration = exoPlayer.duration
        videoInjectable.progressBar?.let {
            // Bar units are milliseconds of the video.
            it.max = duration.toInt()
            it.progress = position.toInt()
        }
        listeners.toList().forEach { it.onVideoProgress(position, this) }
        // Tracks every passed quartile the count hasn't reached yet. With duration 20000 and
        // position 10500, 10500*4/20000 is 2, so "25%" and "50%" fire and the count ends at 2. The
        // cap of 3 leaves the end to "videoEnd", and duration > 0 guards the division.
        while (duration > 0 && quartile < 3 && position * 4 / duration > quartile) track("${++quartile * 25}%")
    }

    private fun track(key: String) {
        val adData = adDataRef.get() ?: return
        // VastVideoPlayer looks up the preroll table and other players the content table; with no
        // videoTracking the map is empty.
        val events = adData.videoTracking?.let { if (this is VastVideoPlayer) it.preroll else it.content }.orEmpty()
        // Every tracker receives the single key with the table it is looked up in.
        NativoSDK.trackers.forEach { it.trackVideoProgress(listOf(key), events, adData) }
    }
}
