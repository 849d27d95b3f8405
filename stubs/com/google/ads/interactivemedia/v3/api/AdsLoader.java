/*
 * Stand-in for the interactive media ads (VAST video ad) SDK: it reads the VAST document it is given
 * (tag URL or inline) for its media file and drives the app's VideoAdPlayer with it.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * requestAds reads the VAST (fetched from the tag URL on a background thread, or inline) for its
 * first MediaFile; then the loaded listeners get an AdsManager, or the error listeners an error.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdDisplayContainer container;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    AdsLoader(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        new Thread(() -> {
            try (InputStream vast = request.getAdTagUrl() != null ? new URL(request.getAdTagUrl()).openStream()
                    : new ByteArrayInputStream(request.getAdsResponse().getBytes(StandardCharsets.UTF_8))) {
                String mediaFile = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vast)
                        .getElementsByTagName("MediaFile").item(0).getTextContent().trim();
                AdsManager manager = new AdsManager(container, new AdMediaInfo(mediaFile));
                main.post(() -> {
                    for (AdsLoadedListener listener : loadedListeners) listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
                });
            } catch (Exception e) {
                main.post(() -> {
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(new AdErrorEvent(e));
                });
            }
        }).start();
    }

    /** Later answers reach no listener. */
    public void release() {
        errorListeners.clear();
        loadedListeners.clear();
    }
}
