package com.sydalor.core

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** An answer: the HTTP status (0 when no answer came), its body, or the error. */
class CoreResponse(val url: String, val code: Int, val body: ByteArray?, val error: Exception?) {
    val isSuccess: Boolean
        get() = error == null && code in 200..299
}

/**
 * HTTP GETs on a background thread; every callback runs on the main thread.
 */
class CoreRequestService private constructor() {
    /** The body as text, or null when the request failed. */
    fun request(url: String, onResult: (String?) -> Unit) = sendRequest(url) { response ->
        onResult(response.body?.takeIf { response.isSuccess }?.let { String(it) })
    }

    companion object {
        @JvmStatic
        val instance = CoreRequestService()
        private val executor = Executors.newCachedThreadPool()
        private val main = Handler(Looper.getMainLooper())
        private val urlInTag = Regex("https?://[^\\s\"'<>]+")

        fun sendRequest(url: String, callback: (CoreResponse) -> Unit) {
            executor.execute {
                val response = try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    try {
                        val code = connection.responseCode
                        val stream = if (code < 400) connection.inputStream else connection.errorStream
                        CoreResponse(url, code, stream?.use { it.readBytes() }, null)
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    CoreResponse(url, 0, null, e)
                }
                main.post { callback(response) }
            }
        }

        /** Fires every URL found in a tag string (plain URLs, or the src of img and script tags). */
        fun fireTrackingUrl(tags: String) {
            urlInTag.findAll(tags).forEach { match ->
                val url = match.value.replace("&amp;", "&")
                sendRequest(url) { CoreErrorReporting.reportResponseError(it, "Failed third party tracking", url) }
            }
        }

        /** Fires the URL; only a failure is passed on. */
        fun run(url: String, onError: (CoreResponse) -> Unit) = sendRequest(url) { if (!it.isSuccess) onError(it) }
    }
}
