/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): analytics hits are written to the log and sent nowhere. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Empty here, so hits are never batched or sent; in Play services this sets how often queued
     * hits are dispatched, in seconds.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
