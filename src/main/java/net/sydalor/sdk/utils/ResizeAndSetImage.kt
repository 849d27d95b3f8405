/*
 * Builds a resized and cropped variant of an image URL, sized to its target view, and loads it
 * into that view through the image cache. Fetch-style and upload-style URLs get size, crop and
 * format tokens appended in a fixed order to the caller's first array slot; any other URL is
 * loaded unchanged.
 */
package net.sydalor.sdk.utils

import android.view.View
import android.widget.ImageView
import com.sydalor.core.CoreConfigService

import net.sydalor.sdk.NtvAdData

internal fun resizeAndSetImage(
    path: Array<String?>,
    url: String,
    tmpFetchPath: Array<String?>,
    view: View,
    cropMode: NtvAdData.NtvCropMode?,
    addStoryIconLayer: Boolean,
    marker: String
) {
    try {
        path[0] = null
        if (url.contains("/fetch")) {
            // Keeps everything through "/fetch" plus the next character. The rest, starting at its
            // own slash, is encoded into the second array and appended again only when the URL
            // contains the marker.
            path[0] = url.substring(0, url.indexOf("/fetch") + 6 + 1)
            tmpFetchPath[0] = NtvUtils.instance.encodePath(url.substring(url.indexOf("/fetch") + 6))
        } else if (url.contains("/upload")) {
            path[0] = CoreConfigService.instance.config().imageUploadUrl
        } else {
            ImageCache.instance.load(url, view as ImageView)
            return
        }
        if (view.width > 0) {
            path[0] = path[0] + "w_" + view.width + ","
        } else {
            // An unmeasured view falls back to three quarters of the screen, so a 1080-pixel-wide
            // screen gives w_810.
            path[0] = path[0] +
                    "w_" + (NtvUtils.screenSize(NtvUtils.instance).x * 0.75).toInt() + ","
        }
        if (view.height > 0) {
            path[0] = path[0] + "h_" + view.height + ","
        } else {
            path[0] = path[0] +
                    "h_" + (NtvUtils.screenSize(NtvUtils.instance).y * 0.75).toInt() + ","
        }
        // The requested crop mode applies only when both sides were measured; otherwise the fit
        // mode is used.
        if (view.width > 0 && view.height > 0) {
            when (cropMode) {
                NtvAdData.NtvCropMode.ASPECT_FILL -> {
                    path[0] = path[0] + "c_fill"
                    if (addStoryIconLayer) {
                        path[0] = path[0] + ",g_auto:text"
                    }
                }
                NtvAdData.NtvCropMode.PADDING -> {
                    path[0] = path[0] + "c_pad"
                }
                else -> {
                    path[0] = path[0] + "c_fit"
                }
            }
        } else {
            path[0] = path[0] + "c_fit"
        }
        path[0] = path[0] + ",f_auto"
        if (url.lowercase().contains(".png")) {
            path[0] = path[0] + ",fl_lossy,e_sharpen:70"
        }
        if (url.contains(marker)) {
            path[0] = path[0] + tmpFetchPath[0]
        } else {
            if (url.contains("l_story_icon")) {
                path[0] = path[0] + "/l_story_icon"
            }
            path[0] = path[0] + "/assets"
            val lastSlashIndex = url.lastIndexOf("/")
            // Appends the last path segment with its slash, or the whole URL when it has no slash.
            path[0] = path[0] + url.substring(if (lastSlashIndex < 0) 0 else lastSlashIndex)
        }
        ImageCache.instance.load(path[0]!!, view as ImageView)
    } catch (e: Exception) {
        // Any failure, including a view that is not an ImageView, is rethrown with only its
        // message kept.
        throw IllegalStateException("Error resizeAndSetImage: ${e.message}")
    }
}
