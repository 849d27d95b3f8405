package com.calvabex.presenter;

/**
 * Told by the native-ad providers when the ad of a cell index has loaded or failed. The source
 * names the provider: 1 Ad Manager, 2 the ad SDK.
 */
public interface AdReceivedListener {
    void onNativeAdReceived(int source, int sectionCellIndex);

    void onNativeAdFailedToLoad(int source, int sectionCellIndex);
}
