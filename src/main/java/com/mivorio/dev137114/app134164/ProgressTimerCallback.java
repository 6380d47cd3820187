/*
 * Makes Podcast13037's current-time view blink. Each run sets the view's visibility from the
 * parent's busy flag and then flips the flag.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Blinks Podcast 13037's current time view; the flag flips after each run, alternating visibility.
 */
final class ProgressTimerCallback implements Runnable {

	final Podcast13037 podcast;

	ProgressTimerCallback(final Podcast13037 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			// busy true shows the view, false hides it. With no view, the flag is not flipped.
			podcast.timeCurrentView.setVisibility(podcast.busy ? View.VISIBLE : View.INVISIBLE);
			podcast.busy = !podcast.busy;
		}
	}

}
