/*
 * Stand-in for the interactive media ads (VAST video ad) SDK: it reads the VAST document it is given
 * (tag URL or inline) for its media file and drives the app's VideoAdPlayer with it.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Where the ad shows (its container) and the player that plays it. */
public class AdDisplayContainer {
    final ViewGroup adContainer;
    final VideoAdPlayer player;

    AdDisplayContainer(ViewGroup adContainer, VideoAdPlayer player) {
        this.adContainer = adContainer;
        this.player = player;
    }

    public void registerFriendlyObstruction(FriendlyObstruction obstruction) {
    }
}
