/*
 * Every click pauses the episode screen given at construction, whichever view was clicked.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Pauses Podcast657_Episode's track; the byte argument only picks this constructor.
 */
final class PauseClickListener2 implements View.OnClickListener {
    final Podcast657_Episode episode;

    PauseClickListener2(Podcast657_Episode episode, byte unused) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
