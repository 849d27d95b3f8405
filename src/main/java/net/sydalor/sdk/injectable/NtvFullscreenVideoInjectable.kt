package net.sydalor.sdk.injectable

import android.content.Context
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import net.sydalor.sdk.video.VideoEventListener

/** The full-screen video's template, built by reflection with its no-argument constructor. */
interface NtvFullscreenVideoInjectable {
    /** Added to the player while the full-screen video is shown. */
    val eventListener: VideoEventListener?
    val theme: Int
    val surfaceView: SurfaceView
    val titleLabel: TextView
    val authorLabel: TextView
    val previewTextLabel: TextView?
    val exitButton: View
    val learnMoreButton: View
    val shareButton: View?

    fun getLayout(context: Context): Int

    fun bindViews(v: View)
}
