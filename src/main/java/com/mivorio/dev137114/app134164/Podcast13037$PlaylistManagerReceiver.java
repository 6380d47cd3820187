/*
 * Applies the playlist manager service's results to the activity. A loaded or freshly expanded
 * playlist replaces the activity's playlist and gets repeat off and the activity's shuffle mode.
 * It is then synced with the audio service and shown in the list. A load that finds nothing
 * triggers an expansion, and an expansion error stops the refresh spinner. The loaded and expanded
 * handlers differ only in that loading also saves the playlist and expanding always hides the
 * refresh progress, even when no playlist came back.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13037$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast13037 podcast;

	public Podcast13037$PlaylistManagerReceiver(Podcast13037 activity) {
		super();
		this.podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean needStartPlay = false;
			// needStartPlay is worked out against the old playlist before it is replaced below. It
			// is true when the service has no playlist or already holds the same one. With no
			// bound service it stays false, which also keeps the audioService calls further down
			// from running.
			if (podcast.audioService != null) {
				needStartPlay = podcast.audioService.getPlaylist() == null
						|| podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			}
			RepeatMode mode = RepeatMode.OFF;
			ShuffleMode shuffle = podcast.getShuffleMode();
			// The manager hands its result over through its static current playlist, not through
			// the broadcast intent; a null result leaves the activity's playlist unchanged.
			Playlist p = Podcast13037_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				podcast.playlist = p;
				podcast.playlist.setRepeatMode(mode);
				podcast.playlist.setShuffleMode(shuffle);
				podcast.syncPlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				podcast.savePlaylist();
				if (needStartPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
					podcast.audioService.setCacheEnabled(Podcast13037.downloadAllowed);
				}
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist: the manager is asked to build one, and its answer arrives
			// here later as PLAYLIST_EXPANDED or ERROR.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean needStartPlay = false;
			if (podcast.audioService != null) {
				needStartPlay = podcast.audioService.getPlaylist() == null
						|| podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			}
			RepeatMode mode = RepeatMode.OFF;
			ShuffleMode shuffle = podcast.getShuffleMode();
			Playlist p = Podcast13037_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				podcast.playlist = p;
				podcast.playlist.setRepeatMode(mode);
				podcast.playlist.setShuffleMode(shuffle);
				podcast.syncPlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				if (needStartPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
					podcast.audioService.setCacheEnabled(Podcast13037.downloadAllowed);
				}
				podcast.invalidateOptionsMenu();
			}
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.ERROR".equals(action)) {
			String progressString = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS");
			if (progressString != null) {
				// valueOf throws IllegalArgumentException for a status string that is not the name
				// of a PlaylistStatus constant.
				PlaylistStatus progress = PlaylistStatus.valueOf(progressString);
				switch (progress) {
				case ERROR_EXPANDING:
					podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
