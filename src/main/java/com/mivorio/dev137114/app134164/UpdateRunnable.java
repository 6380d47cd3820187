/*
 * One pass reads the position, pushes it to the bar and the label, and posts the screen's
 * updateRunnable again after 1000 ms only while playing. Once playback is paused, the cycle stops
 * until something posts it again.
 */
package com.mivorio.dev137114.app134164;

import android.widget.TextView;

/**
 * Podcast657's progress ticker: shows the service's position on the seek bar and the time label,
 * and reschedules itself every second while playing.
 */
final class UpdateRunnable implements Runnable {

	final Podcast657 podcast;

	UpdateRunnable(final Podcast657 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			final int position = podcast.audioService.getPosition();
			// A position of -1 is passed to the bar unchanged, but the label shows 0:00.
			podcast.seekBar.setProgress(position);
			// The label is looked up once and kept on the screen for later passes.
			if (podcast.timeCurrentText == null) {
				podcast.timeCurrentText = (TextView) podcast.findViewById(R.id.time_current);
			}
			if (podcast.timeCurrentText != null) {
				podcast.timeCurrentText.setText(position != -1
						? FormatUtils.formatDurationMillis(position) : "0:00");
			}
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
			}
		}
	}

}
