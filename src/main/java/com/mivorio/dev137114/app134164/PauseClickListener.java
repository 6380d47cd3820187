/*
 * Handles a click on the pause button by pausing the episode's playback; the byte constructor
 * argument is ignored and only forwards to the private constructor.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class PauseClickListener implements android.view.View.OnClickListener {
	final Podcast13037_Episode episode;

	private PauseClickListener(final Podcast13037_Episode parent) {
		super();
		episode = parent;
	}

	PauseClickListener(final Podcast13037_Episode parent, final byte unused) {
		this(parent);
	}

	@Override
	public final void onClick(final View arg0) {
		episode.pausePlayback();
	}
}
