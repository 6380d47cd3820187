/*
 * Shows stream metadata for a Podcast13039 track: it removes the loading dialog, applies the
 * metadata, opens dialog 2 at the top and logs whether the item's URI passes isNewHtml.
 */
package com.mivorio.dev137114.app134164;

final class PodcastTrackInfoRunnable implements Runnable {
    final Podcast13039 podcast;
    final StreamMetadata info;
    final AudioItem item;

    PodcastTrackInfoRunnable(Podcast13039 podcast, AudioItem item,
                             StreamMetadata info) {
        this.podcast = podcast;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        // Metadata is applied before showDialog, so the dialog reads the new values.
        podcast.applyStreamMetadata(item, info);
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // Only the analytics label depends on this check; the dialog is shown either way.
        if (podcast.isNewHtml(item.getUri())) {
            AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
