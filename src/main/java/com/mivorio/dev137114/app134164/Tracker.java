/*
 * A process-wide instance comes from getInstance. initialize must run before isReady reports true,
 * and setEnabled only decides whether hits reach the log.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.util.Log;

/**
 * The debug tracking backend: it writes each hit to the log while it is enabled.
 */
final class Tracker {
    private static final String TAG = "Tracker";
    private Context context;
    /**
     * Starts enabled, so hits are logged until setEnabled(false) is called.
     */
    private boolean enabled = true;

    /**
     * The byte argument is not used.
     */
    Tracker(byte unused) {
    }

    static Tracker getInstance() {
        return ConfigHolder.instance;
    }

    static boolean isReady() {
        return getInstance().context != null;
    }

    void initialize(Context context) {
        this.context = context;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void startSession() {
        log("session start");
    }

    void trackScreen(String screenName) {
        log("screen " + screenName);
    }

    /**
     * value is joined by string concatenation, so a null prints as null.
     */
    void send(String category, String action, String label, Object value) {
        log("event " + category + "/" + action + "/" + label + "/" + value);
    }

    void trackException(String description) {
        log("exception " + description);
    }

    private void log(String hit) {
        if (enabled) {
            Log.d(TAG, hit);
        }
    }
}
