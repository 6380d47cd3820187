/*
 * Reads Podcast657's trackInfoScrollY only when run executes, so the latest saved offset applies;
 * the horizontal offset stays 0.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of Podcast657's track info text; posted to run after layout.
 */
final class ScrollToEnd implements Runnable {

	final Podcast657 podcast;
	final ScrollView scrollView;

	ScrollToEnd(final Podcast657 parent, final ScrollView view) {
		super();
		podcast = parent;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}

}
