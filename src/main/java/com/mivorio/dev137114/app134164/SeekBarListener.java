/*
 * Handles seek bar changes on the episode screen; only changes made by the user act, and changes
 * set by code are ignored.
 */
package com.mivorio.dev137114.app134164;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast13037_Episode episode;

	SeekBarListener(final Podcast13037_Episode parent) {
		episode = parent;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			final int progress, final boolean fromUser) {
		if (fromUser && (episode.audioService != null)) {
			boolean isCurrent = (episode.playlist != null)
					&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& (episode.audioService.getTrackIndex() == episode.trackIndex);
			// The player seeks only when it is on this episode's playlist and track. The time
			// label and the cache entry for the current path, through setSize, take the dragged
			// value either way, for example 90000 shows as the formatted 90 seconds.
			if (isCurrent) {
				episode.audioService.seekTo(progress);
			}
			final String current = FormatUtils.formatDurationMillis(progress);
			episode.setCurrentTime(current);
			if (episode.cacheService != null) {
				episode.cacheService.setSize(episode.getCurrentPath(),
						progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// NO-OP
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// NO-OP
	}

}
