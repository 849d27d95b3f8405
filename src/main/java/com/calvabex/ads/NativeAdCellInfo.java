package com.calvabex.ads;

/**
 * The native ad of one home-section cell: its template (11 small story, others media item).
 * Filled with gson as part of MyHomeSectionModel.
 */
public class NativeAdCellInfo {
    private int adTemplate;

    public int getAdTemplate() {
        return adTemplate;
    }
}
