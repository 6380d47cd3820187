/*
 * Scrolls a track-info ScrollView to the vertical offset stored on Podcast13039.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
    final Podcast13039 podcast;
    final ScrollView scrollView;

    PodcastScrollRunnable(Podcast13039 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Only the vertical offset is restored; each new track info sets it to 0, so a new dialog
        // opens at the top.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
