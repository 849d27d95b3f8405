package com.sydalor.core

/**
 * An error the SDK reports: the exception (if any), what failed and the URL involved.
 */
data class CoreCompositeError(
    val error: Throwable?,
    val message: String,
    val url: String? = null
)
