/*
 * Stand-in for the Google Analytics v3 SDK's EasyTracker class (ProGuard name "p"), which no
 * registry serves. It sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class p extends bi {
    private static final p INSTANCE = new p();

    /**
     * getInstance(context). activityStart(activity) has the same ProGuard name and argument, so a
     * call of it on an instance lands here too; the stand-in has no session to start.
     */
    public static p a(Context context) {
        return INSTANCE;
    }

    /** activityStop() */
    public void a() {
    }
}
