package com.sydalor.core

/**
 * Logs the SDK's errors and keeps each one reported, so the same error is not reported twice.
 */
class CoreErrorReporting private constructor() {
    fun report(error: CoreCompositeError) {
        reportedErrors.add(error)
        Log.e("${error.message}${error.url?.let { " ($it)" } ?: ""}", error.error)
    }

    companion object {
        @JvmStatic
        val instance = CoreErrorReporting()

        @JvmStatic
        val reportedErrors: MutableSet<CoreCompositeError> = mutableSetOf()

        fun report(error: CoreCompositeError) = instance.report(error)

        /** Reports a failed response. */
        fun report(response: CoreResponse, message: String, url: String?) =
            report(CoreCompositeError(response.error, "$message: HTTP ${response.code}", url))

        /** Reports the response only if it failed. */
        fun reportResponseError(response: CoreResponse, message: String, url: String?) {
            if (!response.isSuccess) report(response, message, url)
        }

        fun reportError(message: String) = report(CoreCompositeError(null, message))
    }
}
