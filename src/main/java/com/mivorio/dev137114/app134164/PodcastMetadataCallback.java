/*
 * Receives the metadata loaded for a Podcast13039 track. It removes the loading dialog, fills the
 * track-info fields from the item and the metadata, and shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev137114.app134164;

final class PodcastMetadataCallback implements MetadataListener {
    final Podcast13039 podcast;
    final AudioItem item;

    PodcastMetadataCallback(Podcast13039 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(MediaInfo info) {
        // The loading dialog goes first and the finished load is forgotten.
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

        // The title always comes from the item, not from the metadata.
        podcast.trackInfoTitle = item.getTitle();
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            // With no metadata, the fields are set to empty strings, so no values from the
            // previous track are left behind.
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";

        }
        // The shoutcast field is cleared on every load.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // A zero offset makes PodcastScrollRunnable open the dialog at the top.
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        // Every field is set before showDialog, so the dialog reads this track's values.
        podcast.showDialog(2);
        AnalyticsHelper.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
