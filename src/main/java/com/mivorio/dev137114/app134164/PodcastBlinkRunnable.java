/*
 * Blinks the Podcast13039 current-time label by toggling its visibility on each run, with
 * hasPendingSelection used as the phase.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {
    final Podcast13039 podcast;

    PodcastBlinkRunnable(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.hasPendingSelection) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The phase is flipped after it is applied, so alternating runs show and hide the
            // label; with no label, nothing changes.
            podcast.hasPendingSelection = !podcast.hasPendingSelection;
        }
    }
}
