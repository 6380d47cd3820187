/*
 * Run on Podcast8742's UI thread when opening the asset fails: the load is forgotten, dialog 3
 * closes and dialog 2 opens with only the title and description.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows track info using only item fields when the asset cannot be opened.
 */
final class TrackInfoFailedRunnable implements Runnable {

	final Podcast8742 podcast;
	final AudioItem item;

	TrackInfoFailedRunnable(final Podcast8742 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		// Both are cleared first, so TrackInfoLoadCancelListener finds no task to cancel.
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		AnalyticsHelper.logEvent("Podcast", "Show Track Info",
				"Error (AssetFileDescriptor)");
	}

}
