/*
 * Connects an episode screen to the playback service and settles which playlist both sides use. On
 * connect it stores the service, updates the seek bar, and then either gives the service the
 * episode's playlist or takes over the service's. On disconnect it clears the bound flag and the
 * reference.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Podcast13037_Episode episode;

	AudioServiceConnection(final Podcast13037_Episode parent) {
		episode = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		final LocalBinder<AudioService> binder = (LocalBinder<AudioService>) service;
		episode.audioService = binder.getReference();
		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.updateSeekBar();
			if (episode.playlist != null) {
				final Playlist currentList = episode.audioService.getPlaylist();
				// A missing or empty service playlist is replaced by the episode's own, with
				// player type 2.
				if ((currentList == null) || (currentList.size() == 0)) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.setPlayerType(2);
				} else if (episode.playlist.isSamePlaylist(currentList)) {
					episode.playlist = currentList;
				} else if ((currentList.getPlaybackState() != PlaybackState.Preparing)
						&& (currentList.getPlaybackState() != PlaybackState.Playing)
						&& (currentList.getPlaybackState() != PlaybackState.Paused)) {
					// A different playlist is replaced only when it is not preparing, playing or
					// paused, so playback of another list is never cut off.
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.setPlayerType(2);
				}
				episode.invalidateOptionsMenu();
				// When paused on this track, the ticker is started so the paused time
				// blinks.
				if ((episode.audioService != null)
						&& (episode.playlist.getCurrentTrackIndex() == episode.trackIndex)
						&& (episode.audioService.getPlaybackState() == PlaybackState.Paused)) {
					final AudioItem current = episode.playlist.getCurrentItem();
					if ((current != null)
							&& current.isSameItem(episode.audioService.getCurrentItem())) {
						episode.stopPositionTimer();
					}
				}
			} else {
				// With no playlist of its own, the episode takes the service's playlist if it is
				// non-empty, the service is in mode 2, and this activity's class name equals its
				// owner or contains its activity prefix; the current track is then shown.
				final Playlist currentList = episode.audioService.getPlaylist();
				if ((currentList != null) && (currentList.size() > 0)
						&& (episode.audioService.getMode() == 2)) {
					final String className2 = episode.getClass().getName();
					if (className2.equals(currentList.getOwnerClassName())
							|| className2.contains(currentList.getActivityPrefix())) {
						episode.playlist = currentList;
						episode.showTrack(episode.playlist.getCurrentTrackIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		episode.audioBound = false;
		episode.audioService = null;
	}

}
