package com.sydalor.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Run-time switches of the SDK. In debug mode (test ads) impressions are not tracked and debug
 * lines are logged.
 */
object CoreSettings {
    @JvmStatic
    val isDebug = MutableStateFlow(false)
}
