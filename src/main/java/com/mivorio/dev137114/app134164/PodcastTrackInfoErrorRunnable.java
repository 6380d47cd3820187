/*
 * Shows the track-info dialog for a Podcast13039 track when its details could not be read. It
 * removes the loading dialog, clears the pending lookup and fills the fields from the item alone.
 */
package com.mivorio.dev137114.app134164;

final class PodcastTrackInfoErrorRunnable implements Runnable {
    final Podcast13039 podcast;
    final AudioItem item;

    PodcastTrackInfoErrorRunnable(Podcast13039 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;
        // Title and description come from the item; every metadata field is blank.
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The offset is reset and the flag set before dialog 2 is shown.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
