/*
 * Runs when Podcast657's metadata load finishes, with null meaning nothing was read. It clears
 * both pending-load fields before filling and showing the info.
 */
package com.mivorio.dev137114.app134164;

/**
 * Fills Podcast657's track info from a file's media metadata and shows the info dialog.
 */
final class TrackInfoResultHandler implements MetadataListener {

	final Podcast657 podcast;
	final AudioItem item;

	TrackInfoResultHandler(final Podcast657 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void onMetadataLoaded(final MediaInfo metadata) {
		podcast.removeDialog(3);
		// The finished load is forgotten before the dialog shows.
		podcast.trackInfoLoader = null;
		podcast.pendingTrackItem = null;
		podcast.trackInfoTitle = item.getTitle();
		// Each field falls back to blank on a null result, so no value from an earlier item
		// survives.
		podcast.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
		podcast.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
		podcast.trackInfoYear = metadata != null ? metadata.getYear() : "";
		// A file has no SHOUTcast text.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		AnalyticsHelper.logEvent("Podcast", "Show Track Info", "MediaMetadata");
	}

}
