/*
 * Passes stream metadata for one item to the screen's asynchronous track-info loader, and records
 * failing pages.
 */
package com.mivorio.dev137114.app134164;

final class TrackLoadListener implements TrackListener {

	final Podcast13038 podcast;
	final AudioItem item;
	
	TrackLoadListener(final Podcast13038 parent, final AudioItem music) {
		podcast = parent;
		item = music;
	}
	
	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		podcast.loadTrackInfoAsync(item, metadata);
	}

	@Override
	public final void onError(final String html, final int error) {
		final String errorMessage = "onError: " + error + " for: " + html;
		// Error codes -3 and -1 store the page as lastBadHtml; any other code is ignored.
		switch (error) {
		case -3:
		case -1:
			podcast.lastBadHtml = html;
			break;
		}
	}

}
