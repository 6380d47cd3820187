/*
 * Posted to the UI thread on failure: it replaces dialog 3 with dialog 2, filled from the item's
 * title and description, and blanks the metadata fields.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows Podcast657's track info from the item alone when its asset cannot be opened.
 */
final class TrackInfoErrorPoster implements Runnable {

	final Podcast657 podcast;
	final AudioItem item;

	TrackInfoErrorPoster(final Podcast657 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoTitle = item.getTitle();
		// The fields are cleared so that no value from an earlier item shows with this one.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
