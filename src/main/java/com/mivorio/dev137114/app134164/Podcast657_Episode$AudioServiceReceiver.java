/*
 * Applies audio service broadcasts to the episode screen's playback controls, seek bar, status and
 * menus. State changes are applied only when they come from player type 2 and concern the item the
 * screen shows. Any other state broadcast resets the bar and shows the play button. Position
 * broadcasts move the bar and store the position in the cache. Track changes switch the displayed
 * episode.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast657_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast657_Episode episode;

	public Podcast657_Episode$AudioServiceReceiver(Podcast657_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev137114.app134164.extra.CURRENT_ITEM");
			// All five conditions must hold: player type 2, a loaded playlist, an item in the
			// broadcast, the playlist's current index equal to the shown track, and the same item.
			// Otherwise the else branch treats the shown track as not playing.
			if (playerType == 2
					&& episode.playlist != null
					&& currentItem != null
					&& episode.playlist.getCurrentTrackIndex() == episode.currentTrack
					&& currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// state must be the name of a PlaybackState constant, because valueOf rejects
				// anything else.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				boolean newPlaying = playbackState == PlaybackState.Playing;
				episode.setPlaybackButtons(newPlaying);
				if (playbackState == PlaybackState.Playing) {
					episode.updateSeekBar();
					episode.startProgressTimer();
					// resolveStatus lets a cache status such as DOWNLOADED replace the plain
					// PLAYING label.
					episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
				} else if (playbackState == PlaybackState.Paused) {
					episode.stopProgressTimer();
					episode.setStatus(CacheStatus.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.startProgressTimer();
					episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
				} else if (playbackState == PlaybackState.Preparing) {
					episode.startProgressTimer();
					if (episode.playlist != null) {
						AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
						if (audioItem != null && audioItem.isDownloadable()) {
							if (episode.audioCache == null || !episode.audioCache.isCached(audioItem.getUri())) {
								episode.showStatus(episode.getString(R.string.buffering));
							}
						}
					}
				}

				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGotoMenu();
				}
			} else {
				episode.resetProgress();
				episode.setPlaybackButtons(false);
				episode.startProgressTimer();
			}
		} else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
			String currentFile = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
			if (episode.isCurrentFile(currentFile)) {
				// The position defaults to 0 and is read as milliseconds by formatDurationMillis.
				// Storing it with setSize lets restoreCachedPosition show it again later.
				int pos = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(FormatUtils.formatDurationMillis(pos));
				}
				if (episode.audioCache != null) {
					episode.audioCache.setSize(currentFile, pos);
				}
			}
		} else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", -1);
			// When the extra is missing, the index is -1. showTrack does nothing when the playlist
			// returns no item for the index.
			if (track != episode.currentTrack) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the screen is bound to the audio service.
			if (episode.audioService != null) {
				episode.setStatus(CacheStatus.ERROR);
			}
		}
	}
}
