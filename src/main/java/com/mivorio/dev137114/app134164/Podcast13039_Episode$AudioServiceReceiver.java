/*
 * Keeps the episode screen's play/pause buttons, seek bar, time label and status text in step with
 * audio-service broadcasts. A STATE_CHANGED broadcast is applied only when it carries player type
 * 2, the playlist's current track is the one on screen, and CURRENT_ITEM is the same item as the
 * playlist's current item; otherwise the screen is set to a stopped look. POSITION_CHANGED moves
 * the seek bar and stores the position in the cache service. TRACK_CHANGED switches the shown
 * track, and ERROR sets the error status while the service is bound. onStart registers the
 * receiver and onStop unregisters it.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13039_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose fields and methods every branch uses; set once in the constructor.
	 */
	final Podcast13039_Episode episode;
	
	public Podcast13039_Episode$AudioServiceReceiver(Podcast13039_Episode activity) {
		super();
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
			final String statusString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
			// A missing PLAYER_TYPE reads as 0, which never equals 2, so such broadcasts go to the
			// reset branch.
			final int playerType = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev137114.app134164.extra.CURRENT_ITEM");
			final boolean correctType = playerType == 2;
			final Playlist p = episode.playlist;
			// This compares the playlist's current index with the index on screen. A broadcast
			// about another episode of the same playlist therefore fails the check and shows
			// stopped controls here.
			final boolean correctTrack = p != null && currentItem != null && p.getCurrentTrackIndex() == episode.currentTrack;
			if(correctTrack && correctType && null != currentItem && null != episode.playlist
					&& currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// A missing STATE extra, or a name that is not a PlaybackState constant, makes
				// valueOf throw, and nothing here catches it.
				final PlaybackState newState = PlaybackState.valueOf(statusString);
				episode.updatePlayPauseButtons(newState == PlaybackState.Playing);

				if(newState == PlaybackState.Playing) {
					episode.refreshSeekBar();
					episode.startTicker();
					// resolveState prefers the status stored in the cache service and falls back
					// to PLAYING only when that status is NONE, so a STREAMING status recorded
					// earlier stays visible.
					episode.showStatus(episode.resolveState(episode.getCurrentUrl(), CacheStatus.PLAYING));
				} else if(newState == PlaybackState.Paused) {
					episode.pauseTicker();
					episode.showStatus(CacheStatus.PAUSED);
				} else if(newState == PlaybackState.Stopped) {
					// Stopped puts the bar back to 0 and the label to 0:00 and shows the label
					// steadily. The status comes from the cache, with STOPPED as the fallback.
					episode.resetProgress();
					episode.startTicker();
					episode.showStatus(episode.resolveState(episode.getCurrentUrl(), CacheStatus.STOPPED));
				} else if(newState== PlaybackState.Preparing) {
					episode.startTicker();
					if(null != episode.playlist) {
						AudioItem item = episode.playlist.getItem(episode.currentTrack);
						if(item != null && item.isDownloadable()) {
							// Buffering is shown only for a downloadable item that is not yet
							// cached, or when no cache service is bound to ask.
							if(null == episode.cacheService || !episode.cacheService.isCached(item.getUri()))
								episode.showStatusText(episode.getString(R.string.buffering));
						}
					}
				}
				// Update the goto action in the menu
				if(newState == PlaybackState.Playing)
					episode.updateGotoMenu();
			} else {
				// Any state for another track, another player type or a different item resets the
				// bar, shows the play button and keeps the time label steady.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.startTicker();
			}
		} else if("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
			// isCurrentFile rejects null and empty URIs before comparing.
			if(episode.isCurrentFile(from_uri)) {
				// Update the seek bar position
				final int position = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
				if(null != episode.getSeekBar()) {
					// getSeekBar fills the seekBar field, so the field is non-null when it is used
					// directly here. Positions are in milliseconds, matching formatDurationMillis.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(FormatUtils.formatDurationMillis(position));
				}
				// Save the position in the cache
				if(null != episode.cacheService)
					episode.cacheService.setSize(from_uri, position);
			}
		} else if("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to do
		} else if("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing index reads as -1 and is still passed to showTrack unless currentTrack is
			// also -1.
			final int trackIndex = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", -1);
			if(trackIndex != episode.currentTrack)
				episode.showTrack(trackIndex);
		} else if("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the screen is bound to the audio service.
			if(null != episode.audioService) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
