/*
 * Toggles the current-time view between visible and invisible on each run and then flips
 * playbackFlag, so repeated posts make it blink; it does nothing before the view exists.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class PlaylistBlinkTask implements Runnable {

	final Podcast13038 podcast;

	PlaylistBlinkTask(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.playbackFlag) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.playbackFlag = !podcast.playbackFlag;
		}
	}

}
