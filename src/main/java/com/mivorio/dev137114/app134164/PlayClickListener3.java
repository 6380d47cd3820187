/*
 * Click handler for a Podcast8742_Episode screen: onClick passes the screen and its playbackMode
 * to the static startPlayback, then logs a Play event labelled Podcast8742; the clicked view is
 * not used.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Starts playback in the episode screen's current play mode and sends a Play analytics event.
 */
final class PlayClickListener3 implements View.OnClickListener {
    final Podcast8742_Episode episode;

    PlayClickListener3(Podcast8742_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        Podcast8742_Episode.startPlayback(episode, episode.playbackMode);
        AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast8742");
    }
}
