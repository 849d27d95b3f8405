package net.sydalor.sdk.utils

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.view.View

/**
 * Helpers that need the app's context, which NativoSDK gives at init.
 */
class NtvUtils(val context: Context) {
    /** Encodes a path for a URL, keeping its slashes and the colon of an embedded URL. */
    fun encodePath(path: String): String = Uri.encode(path, "/:")

    companion object {
        @JvmStatic
        lateinit var instance: NtvUtils

        private val singleUrl = Regex("^https?://\\S+$")

        fun isUrl(text: String) = singleUrl.matches(text.trim())

        /** The screen's size in pixels. */
        fun screenSize(utils: NtvUtils): Point =
            utils.context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

        /** The share of the view's area on screen, 0 to 1. */
        fun visibleFraction(view: View): Float {
            val rect = Rect()
            if (!view.isShown || view.width == 0 || view.height == 0 || !view.getGlobalVisibleRect(rect)) return 0f
            return rect.width() * rect.height() / (view.width * view.height).toFloat()
        }
    }
}
