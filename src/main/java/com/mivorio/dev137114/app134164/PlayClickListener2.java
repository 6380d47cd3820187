/*
 * Click handler that holds the episode screen it acts for; a click plays in that screen's own
 * playMode through playInMode, then logs a Play event labelled Podcast657.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Plays Podcast657_Episode's track in the screen's play mode and sends a Play analytics event.
 */
final class PlayClickListener2 implements View.OnClickListener {
    final Podcast657_Episode episode;

    /**
     * The byte argument only picks this constructor and is ignored.
     */
    PlayClickListener2(Podcast657_Episode episode, byte unused) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        episode.playInMode(episode.playMode);
        AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast657");
    }
}
