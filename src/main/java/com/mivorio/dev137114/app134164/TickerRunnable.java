/*
 * Each run applies the stored flag and then flips it, so consecutive runs alternate between
 * visible and invisible.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Toggles the episode screen's current-time label each run to make it blink; blinkVisible holds
 * the state for the next run.
 */
final class TickerRunnable implements Runnable {
    final Podcast13039_Episode episode;

    TickerRunnable(Podcast13039_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // With no label yet, the flag is not flipped, so blinking resumes from the same state.
        if (episode.currentTimeText != null) {
            episode.currentTimeText.setVisibility(episode.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
