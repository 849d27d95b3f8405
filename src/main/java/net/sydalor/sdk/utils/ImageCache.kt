package net.sydalor.sdk.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.widget.ImageView
import com.sydalor.core.CoreErrorReporting
import com.sydalor.core.CoreRequestService

/**
 * Loads images over HTTP into ImageViews and keeps them in memory. A view's tag holds the URL it
 * was last given, so a late answer doesn't overwrite a newer image.
 */
class ImageCache private constructor() {
    private val bitmaps = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 16).toInt()) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    fun load(url: String, view: ImageView) {
        view.tag = url
        bitmaps.get(url)?.let {
            view.setImageBitmap(it)
            return
        }
        CoreRequestService.sendRequest(url) { response ->
            val bitmap = response.body?.takeIf { response.isSuccess }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            if (bitmap == null) {
                CoreErrorReporting.reportResponseError(response, "Failed to load image", url)
                return@sendRequest
            }
            bitmaps.put(url, bitmap)
            if (view.tag == url) view.setImageBitmap(bitmap)
        }
    }

    companion object {
        @JvmStatic
        val instance = ImageCache()
    }
}
