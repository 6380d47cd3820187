/*
 * Carries the item and its parsed metadata to the UI thread, where run swaps dialog 3 for dialog 2
 * showing the new info.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows Podcast 13037's track info dialog once stream metadata has arrived.
 */
final class ShowTrackInfoRunnable implements Runnable {

	final Podcast13037 podcast;
	final AudioItem item;
	final StreamMetadata metadata;

	ShowTrackInfoRunnable(final Podcast13037 parent, final AudioItem itemInfo,
			final StreamMetadata md) {
		super();
		podcast = parent;
		item = itemInfo;
		metadata = md;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.setTrackInfo(item, metadata);
		// Set to zero so the new info opens at the top rather than at an earlier scroll position.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		AnalyticsHelper.logEvent("Podcast", "Show Track Info",
				podcast.isDifferentFromLastBad(item.getUri()) ? "Valid 7.html" : "Invalid 7.html");
	}

}
