/*
 * Click listener that calls pausePlayback on Podcast13038_Episode, whatever view it is attached
 * to.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener {
    final Podcast13038_Episode episode;

    private EpisodeControlClickListener(Podcast13038_Episode episode) {
        this.episode = episode;
    }

    EpisodeControlClickListener(Podcast13038_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        // The clicked view is not inspected; any click pauses playback.
        episode.pausePlayback();
    }
}
