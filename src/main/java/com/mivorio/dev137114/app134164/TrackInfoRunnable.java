/*
 * Opens the track-info dialog from stream metadata. It removes loading dialog 3, copies the
 * metadata into the screen through applyStreamMetadata, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev137114.app134164;

final class TrackInfoRunnable implements Runnable {

	final AudioItem item;
	final StreamMetadata callback;
	final Podcast13038 podcast;

	TrackInfoRunnable(final Podcast13038 parent, final AudioItem itemInfo,
			final StreamMetadata metadata) {
		super();
		podcast = parent;
		item = itemInfo;
		callback = metadata;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.applyStreamMetadata(item, callback);
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		// The analytics label, valid or invalid, depends on what isDifferentFromLastHtml reports
		// for the item's URI.
		if (podcast.isDifferentFromLastHtml(item.getUri())) {
			AnalyticsHelper
					.logEvent("Podcast", "Show Track Info", "Valid 7.html");
		} else {
			AnalyticsHelper.logEvent("Podcast", "Show Track Info",
					"Invalid 7.html");
		}
	}

}
