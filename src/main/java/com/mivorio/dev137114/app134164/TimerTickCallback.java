/*
 * One run per tick: the flag's current value sets the visibility and is then inverted. For
 * example, true shows the label and leaves false for the next tick.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Toggles Podcast657_Episode's current-time label each tick, so it blinks while paused;
 * blinkVisible holds the state for the next tick.
 */
final class TimerTickCallback implements Runnable {
    final Podcast657_Episode episode;

    TimerTickCallback(Podcast657_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // Without a label, nothing changes.
        if (episode.currentTimeText != null) {
            episode.currentTimeText.setVisibility(episode.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
