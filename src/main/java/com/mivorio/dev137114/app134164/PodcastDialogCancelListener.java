/*
 * Cancel listener that marks Podcast13039 as no longer showing track info.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

final class PodcastDialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13039 podcast;

    PodcastDialogCancelListener(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
        // Only the flag changes; the stored track-info fields are kept.
        podcast.showingTrackInfo = false;
    }
}
