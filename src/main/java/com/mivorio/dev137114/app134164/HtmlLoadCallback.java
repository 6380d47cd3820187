/*
 * Sits between the status-page load and the podcast screen.
 */
package com.mivorio.dev137114.app134164;

/**
 * Hands a stream's status page to Podcast 13037, and records the URL on error codes -3 and -1.
 */
final class HtmlLoadCallback implements TrackListener {

	final Podcast13037 podcast;
	final AudioItem item;

	HtmlLoadCallback(final Podcast13037 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		podcast.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(final String url, final int code) {
		// -3 is an HTTP error status and -1 a page with no readable metadata; -2, any other failed
		// read, is not recorded.
		if (code == -3 || code == -1) {
			podcast.lastBadHtml = url;
		}
	}

}
