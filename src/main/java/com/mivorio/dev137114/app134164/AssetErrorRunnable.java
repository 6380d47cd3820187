/*
 * Fills Podcast13037's track-info fields from the AudioItem alone, drops the pending loader and
 * item, and replaces dialog 3 with dialog 2, logging the failure to analytics.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows Podcast 13037's track info from the item's own fields when its asset cannot be opened.
 */
final class AssetErrorRunnable implements Runnable {

	final Podcast13037 podcast;
	final AudioItem item;

	AssetErrorRunnable(final Podcast13037 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoLoader = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		// Tags that could not be read become empty strings, not null.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		// The info view opens at the top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
