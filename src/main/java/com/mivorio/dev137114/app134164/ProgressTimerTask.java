/*
 * Podcast13037's position loop. Each run copies the service's position to the progress bar and the
 * time label, then posts the parent's stateUpdater again after one second while the service is
 * playing.
 */
package com.mivorio.dev137114.app134164;

import android.widget.TextView;

/**
 * Podcast 13037's position updater (its stateUpdater), rescheduling every second while playing.
 */
final class ProgressTimerTask implements Runnable {

	final Podcast13037 podcast;

	ProgressTimerTask(final Podcast13037 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.progressBar != null) {
			final int position = podcast.audioService.getPosition();
			// A position of -1 is passed to the bar unchanged, but the label shows 0:00.
			podcast.progressBar.setProgress(position);
			// The label is looked up the first time it is needed and kept in the parent's field
			// for later runs.
			if (podcast.timeCurrentView == null) {
				podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
			}
			if (podcast.timeCurrentView != null) {
				podcast.timeCurrentView.setText(position != -1
						? FormatUtils.formatDurationMillis(position) : "0:00");
			}
			if (podcast.audioService.isPlaying()) {
				// This posts the parent's stateUpdater rather than this object. When the service
				// stops playing, the loop ends after this refresh.
				podcast.progressBar.postDelayed(podcast.stateUpdater, 1000L);
			}
		}
	}

}
