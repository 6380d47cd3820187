/*
 * Click listener that starts playback on Podcast13038_Episode in its current play mode and records
 * a "Play" analytics event.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class EpisodePlayClickListener2 implements View.OnClickListener {
    final Podcast13038_Episode episode;

    private EpisodePlayClickListener2(Podcast13038_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener2(Podcast13038_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        // playMode is read at click time, so changes made after the listener is attached take
        // effect.
        episode.playWithMode(episode.playMode);
        // The event is sent after the play request for every click.
        AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13038");
    }
}
