/*
 * Receives loaded metadata for one item and opens track-info dialog 2 after removing loading
 * dialog 3. Title and description come from the item; artist, album and year come from the
 * metadata, or are empty strings when it is null. Scroll is reset to the top.
 */
package com.mivorio.dev137114.app134164;

final class MetadataCallback implements MetadataListener {

	final Podcast13038 podcast;
	final AudioItem item;

	MetadataCallback(final Podcast13038 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void onMetadataLoaded(final MediaInfo metadata) {
		podcast.removeDialog(3);
		// The finished load is forgotten before the dialog shows.
		podcast.trackInfoLoadTask = null;
		podcast.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		AnalyticsHelper
				.logEvent("Podcast", "Show Track Info", "MediaMetadata");
	}

}
