/*
 * Swaps dialog 3 for dialog 2. Before showDialog(2), it drops dialog 3, hands the item and
 * metadata to the screen, resets the info scroll to the top and sets the showing flag, so the new
 * dialog is built from the new data.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows the track info dialog once stream metadata has arrived.
 */
final class MetadataLoadedRunnable implements Runnable {

	final AudioItem item;
	final StreamMetadata metadata;
	final Podcast8742 podcast;

	MetadataLoadedRunnable(final Podcast8742 parent, final AudioItem itemInfo,
			final StreamMetadata streamMetadata) {
		super();
		podcast = parent;
		item = itemInfo;
		metadata = streamMetadata;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.setTrackInfo(item, metadata);
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		// The log label records whether the item's URL passed the HTML check.
		if (podcast.differsFromLastHtml(item.getUri())) {
			AnalyticsHelper
					.logEvent("Podcast", "Show Track Info", "Valid 7.html");
		} else {
			AnalyticsHelper.logEvent("Podcast", "Show Track Info",
					"Invalid 7.html");
		}
	}

}
