/*
 * Each run flips the view's visibility once, so repeated runs make it blink.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Blinks the list screen's current time view; the flag flips after each run, alternating
 * visibility.
 */
final class MenuTickCallbacks implements Runnable {

	final Podcast8742 podcast;
	private boolean visible;

	MenuTickCallbacks(final Podcast8742 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		// When the view is absent the flag does not flip, so the blink picks up in the same phase.
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			visible = !visible;
		}
	}

}
