/*
 * Holds the screen and its ScrollView so that, once posted, run reads trackInfoScrollY at run time
 * rather than at construction; x stays 0.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of Podcast 13037's track info view, posted to run after layout.
 */
final class ScrollRestoreRunnable implements Runnable {

	final Podcast13037 podcast;
	final ScrollView scrollView;

	ScrollRestoreRunnable(final Podcast13037 parent, final ScrollView view) {
		super();
		podcast = parent;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}

}
