/*
 * Scrolls the given ScrollView to the vertical offset held in the podcast's trackInfoScrollY field
 * each time it runs.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {

	final Podcast8742 podcast;
	final ScrollView scrollView;

	TrackInfoScrollRunnable(final Podcast8742 parent, final ScrollView scrollNew) {
		super();
		podcast = parent;
		scrollView = scrollNew;
	}

	@Override
	public final void run() {
		// The offset is read when run, not when constructed, so the latest value is applied; the
		// horizontal position is always reset to 0.
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}

}
