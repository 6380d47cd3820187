/*
 * Makes Podcast657's current-time label blink. Each run shows or hides the label according to the
 * parent's pendingDialog flag, which serves as the blink phase.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

/**
 * Podcast657's ProgressTicker tick: blinks the current time label; pendingDialog holds the phase
 * and flips after each run.
 */
final class ProgressBlinkTask implements Runnable {

	final Podcast657 podcast;

	ProgressBlinkTask(final Podcast657 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentText != null) {
			// true shows the label and false hides it. With no label, the phase stays as it is.
			podcast.timeCurrentText.setVisibility(podcast.pendingDialog ? View.VISIBLE : View.INVISIBLE);
			podcast.pendingDialog = !podcast.pendingDialog;
		}
	}

}
