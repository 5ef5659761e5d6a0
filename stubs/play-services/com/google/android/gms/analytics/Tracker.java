/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): a tracker that logs each hit. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private static final String TAG = "Analytics";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Empty here; in Play services this installs a handler that reports uncaught exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs the hit; Play services queues it for Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.d(TAG, trackingId + " " + screenName + " " + hit);
    }
}
