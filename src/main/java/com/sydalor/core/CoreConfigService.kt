package com.sydalor.core

import java.net.URL

/**
 * The SDK's configuration: the ad server's base URL, the Open Measurement script's URL (initUrl),
 * the verification script's URL and the base of resized /upload images. Set from the settings at
 * init; a relative URL is taken relative to the ad server.
 */
class CoreConfigService private constructor() {
    class Config(val adServerUrl: String, val initUrl: String, val verificationUrl: String, val imageUploadUrl: String) {
        /** A verification script is added to every Open Measurement session when its URL is set. */
        val useVerification: Boolean
            get() = verificationUrl.isNotEmpty()
    }

    private var config = Config("", "", "", "")

    fun config(): Config = config

    fun configure(adServerUrl: String, initUrl: String, verificationUrl: String, imageUploadUrl: String) {
        fun resolve(url: String) = if (url.isEmpty()) url else URL(URL(adServerUrl), url).toString()
        config = Config(adServerUrl, resolve(initUrl), resolve(verificationUrl), resolve(imageUploadUrl))
    }

    companion object {
        @JvmStatic
        val instance = CoreConfigService()
    }
}
