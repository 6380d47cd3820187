/*
 * Holds the episode screen for its lifetime and forwards every click to pausePlayback, ignoring
 * the clicked view.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Pauses the episode screen's playback on click.
 */
final class PauseClickListener3 implements View.OnClickListener {
    final Podcast8742_Episode episode;

    PauseClickListener3(Podcast8742_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        episode.pausePlayback();
    }
}
