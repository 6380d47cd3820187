/*
 * Handles seek bar changes on this episode screen; only changes made by the user act, and changes
 * set by code are ignored.
 */
package com.mivorio.dev137114.app134164;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast13038_Episode episode;

	SeekListener(final Podcast13038_Episode parent) {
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
			// label and the audioCache entry for the current file, through setSize, take the
			// dragged progress either way, even when another track is playing.
			if (isCurrent) {
				episode.audioService.seekTo(progress);
			}
			final String current = FormatUtils.formatDurationMillis(progress);
			episode.setCurrentTime(current);
			if (episode.audioCache != null) {
				episode.audioCache.setSize(episode.getCurrentFile(), progress);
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
