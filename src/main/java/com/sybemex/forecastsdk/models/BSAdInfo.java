package com.sybemex.forecastsdk.models;

import android.text.TextUtils;

import java.util.List;

/**
 * One banner ad unit of the forecast tabs: its ad network key ("none" leaves its slot empty) and
 * the sizes it may fill, each "WIDTHxHEIGHT" in dp, e.g. "320x50".
 */
public class BSAdInfo {
    public String adNetworkKey;
    public List<String> adSizes;

    public BSAdInfo(String adNetworkKey, List<String> adSizes) {
        this.adNetworkKey = adNetworkKey;
        this.adSizes = adSizes;
    }

    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    /**
     * The sizes joined by commas, e.g. "320x50,300x250".
     */
    public String getAdSizeAsString() {
        return TextUtils.join(",", adSizes);
    }
}
