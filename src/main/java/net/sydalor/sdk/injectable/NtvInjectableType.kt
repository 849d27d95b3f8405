/*
 * Names the two kinds of ad template: native and video.
 */
package net.sydalor.sdk.injectable

enum class NtvInjectableType { NATIVE, VIDEO }
