/*
 * Removes the track-info loading dialog on Podcast13039 and shows a long toast saying the track
 * info could not be fetched.
 */
package com.mivorio.dev137114.app134164;

import android.widget.Toast;

final class PodcastUnableToGetInfoRunnable implements Runnable {
    final Podcast13039 podcast;

    PodcastUnableToGetInfoRunnable(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        // The dialog is removed first, so the toast is not shown behind it.
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
