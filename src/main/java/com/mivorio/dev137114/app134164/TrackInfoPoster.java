/*
 * Built with the loaded metadata and run later on the UI thread, where it stores the info through
 * setTrackInfo and opens dialog 2 at the top.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows Podcast657's track info dialog once a station's metadata has arrived.
 */
final class TrackInfoPoster implements Runnable {

	final Podcast657 podcast;
	final AudioItem item;
	final StreamMetadata metadata;

	TrackInfoPoster(final Podcast657 parent, final AudioItem itemInfo,
			final StreamMetadata streamMetadata) {
		super();
		podcast = parent;
		item = itemInfo;
		metadata = streamMetadata;
	}

	@Override
	public final void run() {
		// The progress dialog goes before the info dialog shows.
		podcast.removeDialog(3);
		podcast.setTrackInfo(item, metadata);
		// Reset to zero so the scroll restore puts the new info at its top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		// The log label records whether the item's URL passed the HTML check.
		AnalyticsHelper.logEvent("Podcast", "Show Track Info",
				podcast.isNewHtml(item.getUri()) ? "Valid 7.html" : "Invalid 7.html");
	}

}
