/*
 * Flips the current-time view's visibility on each run and toggles blinkVisible each time, so
 * repeated posts make the time blink; it does nothing before the view exists.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class PositionTask implements Runnable {

	final Podcast13037_Episode episode;

	PositionTask(final Podcast13037_Episode parent) {
		episode = parent;
	}

	@Override
	public final void run() {
		if (episode.timeCurrentView != null) {
			if (episode.blinkVisible) {
				episode.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				episode.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			episode.blinkVisible = !episode.blinkVisible;
		}
	}

}
