/*
 * Stand-in for the Open Measurement SDK (the ad SDK's build of it): sessions are recorded in
 * AdSession.sessions() and each session records, in order, what happened on it (events()).
 */
package com.iab.omid.library.nativo.adsession;

public enum FriendlyObstructionPurpose { VIDEO_CONTROLS }
