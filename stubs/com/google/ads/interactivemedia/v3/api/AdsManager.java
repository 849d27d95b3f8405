/*
 * Stand-in for the interactive media ads (VAST video ad) SDK: it reads the VAST document it is given
 * (tag URL or inline) for its media file and drives the app's VideoAdPlayer with it.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * init loads the media file into the player and reports LOADED; start plays it. A tap on the ad
 * container reports TAPPED; a playback error reaches the error listeners.
 */
public class AdsManager {
    private final AdDisplayContainer container;
    private final AdMediaInfo mediaInfo;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onError(AdMediaInfo adMediaInfo) {
            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                listener.onAdError(new AdErrorEvent(new Exception("Playback failed: " + adMediaInfo.getUrl())));
            }
        }
    };

    AdsManager(AdDisplayContainer container, AdMediaInfo mediaInfo) {
        this.container = container;
        this.mediaInfo = mediaInfo;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init(AdsRenderingSettings settings) {
        container.player.addCallback(playerCallback);
        container.player.loadAd(mediaInfo, new AdPodInfo());
        container.adContainer.setOnClickListener(v -> fire(AdEvent.AdEventType.TAPPED));
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        container.player.playAd(mediaInfo);
    }

    public void clicked() {
        fire(AdEvent.AdEventType.CLICKED);
    }

    /** Stops driving the player and releases it. */
    public void destroy() {
        container.player.removeCallback(playerCallback);
        eventListeners.clear();
        errorListeners.clear();
        container.player.release();
    }

    private void fire(AdEvent.AdEventType type) {
        for (AdEvent.AdEventListener listener : eventListeners) listener.onAdEvent(new AdEvent(type));
    }
}
