package com.bradanor.velocityweather.Core;

import android.util.SparseIntArray;

/**
 * Shared styling. hurricaneColors maps a tropical cyclone point's classificationValue to its
 * colour; an unknown class gives 0.
 */
public class Resources {
    /**
     * 1 tropical depression, 2 tropical storm, 3 to 7 hurricane categories 1 to 5.
     */
    public static final SparseIntArray hurricaneColors = new SparseIntArray();

    static {
        hurricaneColors.put(1, 0xFF5EBAFF);
        hurricaneColors.put(2, 0xFF00FAF4);
        hurricaneColors.put(3, 0xFFFFF795);
        hurricaneColors.put(4, 0xFFFFD821);
        hurricaneColors.put(5, 0xFFFF8F20);
        hurricaneColors.put(6, 0xFFFF6060);
        hurricaneColors.put(7, 0xFFC464D9);
    }
}
