/*
 * Counts started screens in static state shared by every activity. onStart and onStop must be
 * called in pairs for isInBackground to hold. Only onStart, onStop, markLaunching and setEnabled
 * change any state; the other hooks do nothing.
 */
package com.mivorio.dev137114.app134164;

import android.app.Activity;

/**
 * Follows the screens' lifecycle. While no screen is started and no in-app launch was announced
 * through markLaunching(), the app is in the background.
 */
final class LifecycleTracker {
    private static boolean enabled = true;
    private static boolean launching;
    private static int startedCount;

    static void onCreate() {
    }

    static void register(Activity activity) {
    }

    static void onStart(Activity activity) {
        startedCount++;
        // The launched screen has now started, so the launch flag has done its job and is cleared.
        launching = false;
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
        // Floored at zero, so an unmatched stop cannot push the count negative and hide a later
        // start.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    static void onDestroy(Activity activity) {
    }

    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }

    /**
     * Runs the action at once: nothing has to be waited for before it.
     */
    static void runWhenReady(Activity activity, Runnable action) {
        action.run();
    }

    static void setEnabled(boolean on) {
        enabled = on;
    }

    static boolean isInBackground() {
        // After setEnabled(false) this is always false.
        return enabled && startedCount == 0 && !launching;
    }

    /**
     * Called just before an in-app startActivity, so the stop that follows is not taken for the app
     * leaving.
     */
    static void markLaunching() {
        launching = true;
    }
}
