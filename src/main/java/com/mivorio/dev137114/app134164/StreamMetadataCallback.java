/*
 * Passed to a status-page load for one item. Metadata goes to onMetadataLoaded with that item,
 * while errors only update lastBadHtml.
 */
package com.mivorio.dev137114.app134164;

/**
 * Forwards a station's metadata for one item and records the URL on error codes -3 and -1.
 */
final class StreamMetadataCallback implements TrackListener {

	final Podcast8742 podcast;
	final AudioItem item;

	StreamMetadataCallback(final Podcast8742 parent, final AudioItem music) {
		podcast = parent;
		item = music;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		podcast.onMetadataLoaded(item, metadata);
	}

	@Override
	public final void onError(final String html, final int error) {
		// Code -2 is ignored, and nothing is passed on after any error.
		switch (error) {
		case -3:
		case -1:
			podcast.lastBadHtml = html;
			break;
		}
	}

}
