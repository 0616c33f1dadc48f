/* Stand-in for Play services' Google Analytics Tracker: logs each hit it is given (android.util.Log). */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public boolean isInitialized() {
        return true;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", trackingId + (advertisingIdCollection ? " (ad id) " : " ") + params);
    }
}
