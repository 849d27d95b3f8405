package com.calvabex.myhome_section;

import com.calvabex.ads.NativeAdCellInfo;

import java.util.HashMap;

/**
 * The home section's cells that hold native ads, by cell index. Filled with gson from the app's
 * settings, e.g. {"nativeAdCells": {"3": {"adTemplate": 11}}}, and set by the app's start; null
 * until then.
 */
public class MyHomeSectionModel {
    private static MyHomeSectionModel instance;
    private HashMap<Integer, NativeAdCellInfo> nativeAdCells = new HashMap<>();

    public static MyHomeSectionModel getInstance() {
        return instance;
    }

    public static void setInstance(MyHomeSectionModel model) {
        instance = model;
    }

    public NativeAdCellInfo getNativeAdCellInfo(int cellIndex) {
        return nativeAdCells.get(cellIndex);
    }
}
