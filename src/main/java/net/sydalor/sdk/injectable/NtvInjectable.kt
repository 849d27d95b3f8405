package net.sydalor.sdk.injectable

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * An ad template: its layout and the views the SDK fills. The SDK builds it with its no-argument
 * constructor, inflates getLayout and calls bindViews with the inflated view.
 */
interface NtvInjectable {
    val view: View
    val titleLabel: TextView
    val authorLabel: TextView
    val previewTextLabel: TextView?
    val dateLabel: TextView?
    val adImageView: ImageView?

    fun getLayout(context: Context): Int

    fun bindViews(v: View)
}
