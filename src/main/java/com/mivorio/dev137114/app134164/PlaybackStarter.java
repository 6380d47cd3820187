/*
 * Runnable that keeps an activity and an intent until it is run, then hands both to
 * ActivityLauncher.launchActivity; construction starts nothing.
 */
package com.mivorio.dev137114.app134164;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen from the playback controls once LifecycleTracker lets it run.
 */
final class PlaybackStarter implements Runnable {
    final Activity activity;
    final Intent intent;

    PlaybackStarter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        ActivityLauncher.launchActivity(activity, intent);
    }
}
