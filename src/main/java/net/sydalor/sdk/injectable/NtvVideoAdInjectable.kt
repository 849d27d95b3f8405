package net.sydalor.sdk.injectable

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

/** A video ad template: the video is shown in videoContainer, under the controls. */
interface NtvVideoAdInjectable : NtvInjectable {
    val videoContainer: ViewGroup
    val playButton: View
    val restartButton: View
    val progressBar: ProgressBar?
}
