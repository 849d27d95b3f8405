/*
 * Stand-in for the interactive media ads (VAST video ad) SDK: it reads the VAST document it is given
 * (tag URL or inline) for its media file and drives the app's VideoAdPlayer with it.
 */
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

/** The app's player, driven by the ads manager; it tells the callbacks what happens. */
public interface VideoAdPlayer {
    /** A listener hears only what it cares about. */
    interface VideoAdPlayerCallback {
        default void onLoaded(AdMediaInfo adMediaInfo) {}
        default void onPlay(AdMediaInfo adMediaInfo) {}
        default void onResume(AdMediaInfo adMediaInfo) {}
        default void onPause(AdMediaInfo adMediaInfo) {}
        default void onBuffering(AdMediaInfo adMediaInfo) {}
        default void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate progress) {}
        default void onEnded(AdMediaInfo adMediaInfo) {}
        default void onContentComplete() {}
        default void onError(AdMediaInfo adMediaInfo) {}
    }

    VideoProgressUpdate getAdProgress();

    int getVolume();

    void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo);

    void playAd(AdMediaInfo adMediaInfo);

    void pauseAd(AdMediaInfo adMediaInfo);

    void stopAd(AdMediaInfo adMediaInfo);

    void release();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);
}
