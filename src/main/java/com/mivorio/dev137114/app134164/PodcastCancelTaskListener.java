/*
 * Cancel listener for the track-info loading dialog on Podcast13039: it stops the pending lookup,
 * forgets its task and item, and removes dialog 3.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

final class PodcastCancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast13039 podcast;

    PodcastCancelTaskListener(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
        // When no task is pending, nothing happens, including no dialog removal.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            // Clearing the task and the item marks that no lookup is running and no track is being
            // looked up.
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
