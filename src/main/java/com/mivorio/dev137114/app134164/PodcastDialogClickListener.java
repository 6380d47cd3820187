/*
 * Click listener for the track-info dialog on Podcast13039 that clears its showing flag.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

final class PodcastDialogClickListener implements DialogInterface.OnClickListener {
    final Podcast13039 podcast;

    PodcastDialogClickListener(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, since which is not checked.
        podcast.showingTrackInfo = false;
    }
}
