package com.sydalor.core

class CoreUtil private constructor() {
    /** The SDK's version, given to the Open Measurement partner. */
    fun sdkVersion(): String = VERSION

    companion object {
        const val VERSION = "6.3.0"

        @JvmStatic
        val instance = CoreUtil()
    }
}
