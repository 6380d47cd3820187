/*
 * Toggles the Podcast13038_Episode current-time label between visible and invisible, using
 * blinkVisible as the phase; run does not repost itself, so each toggle needs its own post.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
    final Podcast13038_Episode episode;

    EpisodeBlinkRunnable(Podcast13038_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is applied, so successive runs alternate, e.g. true shows
            // the label and the next run hides it.
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
