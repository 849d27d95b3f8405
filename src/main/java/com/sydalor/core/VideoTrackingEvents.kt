package com.sydalor.core

/**
 * The video tracking points of one kind of video (content or preroll), keyed by event ("videoStart",
 * "25%", "50%", "75%", "videoEnd", "pause", "resume", "mute", "unmute", "fullscreen", ...).
 */
typealias VideoTrackingEvents = Map<String, VideoTrackingProperties>
