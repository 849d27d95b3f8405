/*
 * Writes every line under one tag. d reads CoreSettings.isDebug at each call, so switching debug
 * mode takes effect at once, while w and e log in every mode.
 */
package com.sydalor.core

/**
 * The SDK's log. Debug lines appear only in debug mode.
 */
object Log {
    private const val TAG = "NtvSDK"

    @JvmField
    val logger = Logger()

    /**
     * Its log goes through d, so it is silent outside debug mode.
     */
    class Logger {
        fun log(message: String, t: Throwable? = null) = d(message, t)
        fun error(message: String) = e(message)
    }

    fun d(message: String, t: Throwable? = null) {
        if (CoreSettings.isDebug.value) android.util.Log.d(TAG, message, t)
    }

    fun debug(message: String) = d(message)

    fun w(message: String) {
        android.util.Log.w(TAG, message)
    }

    fun e(message: String, t: Throwable? = null) {
        android.util.Log.e(TAG, message, t)
    }

    fun error(message: String) = e(message)
}
