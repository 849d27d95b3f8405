package com.sybemex.forecastsdk.ui.forecast;

/**
 * Asks the forecast screen to switch to a tab (0 overview, 1 currents, 2 hourly, 3 daily).
 */
public interface TabLayoutAction {
    void tapForTabLayout(int tabId);
}
