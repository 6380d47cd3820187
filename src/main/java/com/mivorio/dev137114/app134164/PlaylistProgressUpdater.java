/*
 * Moves the playlist screen's progress bar to the player's position, shows that position as time
 * text, and posts itself again every second while the player is playing.
 */
package com.mivorio.dev137114.app134164;

final class PlaylistProgressUpdater implements Runnable {

	final Podcast13038 podcast;

	PlaylistProgressUpdater(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.progressBar != null) {
				final int duration = podcast.audioService
						.getPosition();
				// A position of -1 is still passed to the bar, but the text shows 0:00 instead of
				// a formatted -1.
				if (duration != -1) {
					podcast.progressBar.setProgress(duration);
					podcast.updateCurrentTime(FormatUtils
							.formatDurationMillis(duration));
				} else {
					podcast.progressBar.setProgress(duration);
					podcast.updateCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.progressBar.postDelayed(podcast.pendingRunnable,
							1000L);
				}
			}
		}
	}

}
