/*
 * Stand-in for the Google Mobile Ads / Ad Manager ad server (not part of the real SDK's API): the
 * ads each ad unit can fill, given by the caller (the app's start or a test). Loads take from it;
 * an ad unit with nothing left answers "no fill".
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdInventory {
    private static final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final String adUnitId;
        final Map<String, String> targeting;
        final Object ad;

        Entry(String adUnitId, Map<String, String> targeting, Object ad) {
            this.adUnitId = adUnitId;
            this.targeting = targeting;
            this.ad = ad;
        }
    }

    /**
     * Adds one ad (a native NativeAd, or a banner's creative) that the unit fills once, for
     * requests whose custom targeting holds every pair of targeting (empty: any request).
     */
    public static synchronized void add(String adUnitId, Map<String, String> targeting, Object ad) {
        entries.add(new Entry(adUnitId, targeting, ad));
    }

    /**
     * Takes the first ad of the type for the unit whose targeting the request matches; null is no fill.
     */
    static synchronized <T> T take(String adUnitId, AdRequest request, Class<T> type) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.adUnitId.equals(adUnitId) && type.isInstance(entry.ad)
                    && request.getCustomTargeting().entrySet().containsAll(entry.targeting.entrySet())) {
                it.remove();
                return type.cast(entry.ad);
            }
        }
        return null;
    }
}
