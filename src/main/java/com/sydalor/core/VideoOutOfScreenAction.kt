/*
 * Enum values serialize as the string codes "1" and "2" rather than as their names.
 */
package com.sydalor.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class VideoOutOfScreenAction {
    @SerialName("1")
    PAUSE,

    @SerialName("2")
    RESTART
}
