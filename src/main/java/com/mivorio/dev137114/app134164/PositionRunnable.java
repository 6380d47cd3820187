/*
 * Updates the episode's seek bar and time text while the service is playing or paused, and posts
 * itself again every second only while playing.
 */
package com.mivorio.dev137114.app134164;

final class PositionRunnable implements Runnable {

	final Podcast13037_Episode episode;

	PositionRunnable(final Podcast13037_Episode parent) {
		episode = parent;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null) {
			if ((episode.audioService != null)
					&& (episode.audioService.isPlaying() || episode.audioService
							.isPaused())) {
				boolean isCurrent = (episode.playlist != null)
						&& episode.playlist
								.isSamePlaylist(episode.audioService.getPlaylist())
						&& (episode.audioService.getTrackIndex() == episode.trackIndex);
				// The position is written only when the service is on this episode's playlist and
				// track, so another track's time never shows here; a position of zero or less
				// shows as 0:00.
				if (isCurrent) {
					final int duration = episode.audioService.getPosition();
					if (duration > 0) {
						episode.seekBar.setProgress(duration);
						episode.setCurrentTime(FormatUtils
								.formatDurationMillis(duration));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}
				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.progressRunnable, 1000L);
				}
			}
		}
	}

}
