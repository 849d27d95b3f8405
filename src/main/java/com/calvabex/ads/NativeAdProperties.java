package com.calvabex.ads;

/**
 * The native-ad settings of one section: the cell indexes that hold ads, the Ad Manager unit,
 * the Facebook placement and the ad SDK's section URL. Filled from the app's settings with gson.
 */
public class NativeAdProperties {
    private int[] sectionContentIndexes = new int[0];
    private String dfpSectionContentCode;
    private boolean showFbAds;
    private String fbSectionContentPid;
    private String nativoSectionUrl;

    public int[] getSectionContentIndexes() {
        return sectionContentIndexes;
    }

    public String getDfpSectionContentCode() {
        return dfpSectionContentCode;
    }

    public boolean canShowFbAds() {
        return showFbAds;
    }

    public String getFbSectionContentPid() {
        return fbSectionContentPid;
    }

    public String getNativoSectionUrl() {
        return nativoSectionUrl;
    }
}
