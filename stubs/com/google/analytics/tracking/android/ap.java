/*
 * Stand-in for the Google Analytics v3 SDK's GoogleAnalytics class (ProGuard name "ap"), which no
 * registry serves. It sends nothing: it only keeps the app-wide opt-out flag.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    private static final ap INSTANCE = new ap();
    private boolean optOut;

    /** getInstance(context) */
    public static ap a(Context context) {
        return INSTANCE;
    }

    /** setAppOptOut(optOut) */
    public void b(boolean optOut) {
        // Only stored; the real opt-out stops every hit.
        this.optOut = optOut;
    }
}
