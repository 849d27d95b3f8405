/*
 * Supplies the SDK's default full-screen video layout. getLayout names the layout, and bindViews
 * must run on the inflated view before any lateinit view is read. The surface, title, author, exit
 * and learn-more views are fetched with !!, so a layout without one of them throws. Preview text
 * and share may be missing and then stay null.
 */
package net.sydalor.sdk.video.fullscreen

import android.content.Context
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import net.sydalor.sdk.R
import net.sydalor.sdk.injectable.NtvFullscreenVideoInjectable
import net.sydalor.sdk.video.VideoEventListener

/**
 * The SDK's default full-screen video: the video, the ad's title, author and preview text, exit,
 * learn more and share.
 */
class FullscreenVideoInjectable : NtvFullscreenVideoInjectable {
    /**
     * Null adds no listener of its own to the player while full screen.
     */
    override val eventListener: VideoEventListener? = null
    /**
     * A black theme without a title bar.
     */
    override val theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen
    override lateinit var surfaceView: SurfaceView
    override lateinit var titleLabel: TextView
    override lateinit var authorLabel: TextView
    override var previewTextLabel: TextView? = null
    override lateinit var exitButton: View
    override lateinit var learnMoreButton: View
    override var shareButton: View? = null

    override fun getLayout(context: Context) = R.layout.ntv_fullscreen_video

    override fun bindViews(v: View) {
        surfaceView = v.findViewById<SurfaceView>(R.id.ntv_fullscreen_surface)!!
        titleLabel = v.findViewById<TextView>(R.id.ntv_fullscreen_title)!!
        authorLabel = v.findViewById<TextView>(R.id.ntv_fullscreen_author)!!
        previewTextLabel = v.findViewById(R.id.ntv_fullscreen_preview)
        exitButton = v.findViewById<View>(R.id.ntv_fullscreen_exit)!!
        learnMoreButton = v.findViewById<View>(R.id.ntv_fullscreen_learn_more)!!
        shareButton = v.findViewById(R.id.ntv_fullscreen_share)
    }
}
