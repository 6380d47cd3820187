/*
 * Applies the playlist manager service's results to the podcast list activity. A loaded or
 * expanded playlist is taken from the manager's static current-playlist slot, given repeat OFF and
 * the activity's play order, synced into the audio service and shown in the list. A failed load
 * falls back to expanding the playlist from resources. An expansion error stops the refresh
 * spinner.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13039$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast13039 podcast;

	public Podcast13039$PlaylistManagerReceiver(Podcast13039 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This must be computed before podcast.playlist is replaced, because it compares the
			// service's list with the old one. It stays true when the service holds no playlist.
			// It is false whenever audioService is null, so the audioService calls further down
			// never run on null.
			boolean sameList = true;
			if (podcast.audioService == null || (podcast.audioService.getPlaylist() != null && !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))) {
				sameList = false;
			}
			RepeatMode defaultRepeat = RepeatMode.OFF;
			ShuffleMode defaultMode = podcast.getPlayOrder();
			Playlist newPlaylist = Podcast13039_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(defaultRepeat);
				podcast.playlist.setShuffleMode(defaultMode);
				
				//services need to point to new playlist
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.refreshListAdapter(podcast.getListView());
				// Only the load path saves here; expandPlaylist already asked the manager to save
				// through SAVE_AFTER_EXPANDING.
				podcast.savePlaylist();
				
				//update services
				if (sameList) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
				}
				
				// Rebuilds the menu so the go-to-current-track item and the share intent reflect
				// the new list.
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sameList = true;
			if (podcast.audioService == null || (podcast.audioService.getPlaylist() != null && !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))) {
				sameList = false;
			}
			RepeatMode defaultRepeat = RepeatMode.OFF;
			ShuffleMode defaultMode = podcast.getPlayOrder();
			Playlist newPlaylist = Podcast13039_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(defaultRepeat);
				podcast.playlist.setShuffleMode(defaultMode);
				
				//services need to point to new playlist
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.refreshListAdapter(podcast.getListView());

				//update services
				if (sameList) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
				}
				
				podcast.invalidateOptionsMenu();
			}
			// This runs even when the manager's slot is empty, so the spinner never stays up after
			// an expansion finishes.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException if the extra names no PlaylistStatus
				// constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
