package com.sydalor.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ## VideoTrackingProperties
 *
 * VideoTrackingProperties holds super simple set of variables for the tracking/ analytics engine.
 *
 * ### Values
 * [firstParty] are the first party only tracking points to be fired. This variable itself is just a list of percentages to be fired.
 *
 * [thirdParty] in the third party tracker designated for this caller. If the string is there non-empty, this is to be triggered.
 *
 * [queryString] is appended to the first party tracking points when it is non-empty.
 *
 * [frequency] is the integer index as follows: [0 = EVERY] [1 = ONCE] [2 = MULTIPLE] times.
 */
@Serializable
data class VideoTrackingProperties(
        @SerialName("first")
        val firstParty: List<Int>,
        @SerialName("third")
        val thirdParty: String? = null,
        @SerialName("qs")
        val queryString: String? = null,
        @SerialName("freq")
        val frequency: Int = 0
)
