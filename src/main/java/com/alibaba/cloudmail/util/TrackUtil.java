package com.alibaba.cloudmail.util;

import app.analytics2.UtEventTracker;

/** Sends a named user-action event through the app's event tracker. */
public final class TrackUtil {
    private TrackUtil() {
    }

    public static void trackEvent(String event) {
        UtEventTracker.sendEvent(event, null);
    }
}
