/*
 * Stand-in for the Audience Network ad server (not part of the real SDK's API): the native ads
 * each placement can fill, given by the caller (the app's start or a test). Each load takes the
 * next one; a placement with nothing left answers "no fill".
 */
package com.facebook.ads;

import android.graphics.drawable.Drawable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class AdInventory {
    private static final Map<String, Deque<Fill>> fills = new HashMap<>();

    /** One native ad's assets. */
    static final class Fill {
        final String advertiserName;
        final String callToAction;
        final String sponsoredTranslation;
        final Drawable media;

        Fill(String advertiserName, String callToAction, String sponsoredTranslation, Drawable media) {
            this.advertiserName = advertiserName;
            this.callToAction = callToAction;
            this.sponsoredTranslation = sponsoredTranslation;
            this.media = media;
        }
    }

    /** Adds one native ad for the placement; callToAction may be null (the ad has none). */
    public static synchronized void add(String placementId, String advertiserName, String callToAction,
                                        String sponsoredTranslation, Drawable media) {
        fills.computeIfAbsent(placementId, k -> new ArrayDeque<>())
                .add(new Fill(advertiserName, callToAction, sponsoredTranslation, media));
    }

    /** The placement's next ad, or null (no fill). */
    static synchronized Fill take(String placementId) {
        Deque<Fill> queue = fills.get(placementId);
        return queue == null ? null : queue.poll();
    }
}
