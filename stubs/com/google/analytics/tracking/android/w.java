/*
 * Stand-in for the Google Analytics v3 SDK's GAServiceManager class (ProGuard name "w"), which no
 * registry serves. There is no queue of hits to dispatch.
 */
package com.google.analytics.tracking.android;

public class w {
    private static final w INSTANCE = new w();

    /** getInstance() */
    public static w a() {
        return INSTANCE;
    }

    /** dispatch() */
    public void c() {
    }
}
