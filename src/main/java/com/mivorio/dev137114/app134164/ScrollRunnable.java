/*
 * Scrolls the track-info view to the saved vertical offset trackInfoScrollY, which the
 * dialog-opening callbacks reset to zero.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	final Podcast13038 podcast;
	final ScrollView scrollView;

	ScrollRunnable(final Podcast13038 parent, final ScrollView scrollNew) {
		super();
		podcast = parent;
		scrollView = scrollNew;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}

}
