/*
 * Handles a click on the play button by starting the episode's playback in its current
 * playbackMode, then sending an analytics event; the byte constructor argument is ignored.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class PlayClickListener implements android.view.View.OnClickListener {
    final Podcast13037_Episode episode;

    private PlayClickListener(final Podcast13037_Episode parent) {
        super();
        episode = parent;
    }

    PlayClickListener(final Podcast13037_Episode parent, final byte unused) {
        this(parent);
    }

    @Override
    public final void onClick(final View arg0) {
        episode.startPlayback(episode.playbackMode);
        AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13037");
    }

}
