package com.evroren.lib;

/**
 * Marks a screen on which no interstitial is shown and no status refresh runs on return to the
 * foreground (see VelrotorApplication).
 */
public interface ActivityWithoutAds {
}
