/*
 * Groups optional content and preroll tracking events; a field absent from the input deserializes
 * as null.
 */
package com.sydalor.core

import kotlinx.serialization.Serializable

@Serializable
public data class VideoTrackingEventType (
    val content: VideoTrackingEvents? = null,
    val preroll: VideoTrackingEvents? = null
)
