/*
 * Runs when the Podcast657 list screen binds to the audio service: it stores the service and a
 * bound flag on the screen, then reconciles playlists. A service with no playlist gets the
 * screen's playlist. One holding the same items keeps its own instance, which replaces the
 * screen's, so both share one object. A different non-empty playlist is left alone. Whenever both
 * playlist and service exist, the list state is saved and any pending resume is carried out, and
 * the options menu is always rebuilt to reflect the bound service.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast657 list screen to the audio service and adopts or installs the playlist.
 */
final class AudioServiceConnection3 implements ServiceConnection {

	final Podcast657 podcast;

	AudioServiceConnection3(final Podcast657 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// The cast assumes the service returned a LocalBinder; any other binder type throws
		// ClassCastException here.
		final LocalBinder<AudioService> binder = (LocalBinder<AudioService>) service;
		podcast.audioService = binder.getReference();
		podcast.audioServiceBound = true;
		if (podcast.playlist != null) {
			if (podcast.audioService != null) {
				final Playlist currentList = podcast.audioService.getPlaylist();
				// An empty or missing service playlist is replaced by this screen's playlist in
				// mode 2.
				if ((currentList == null) || (currentList.size() == 0)) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
					podcast.audioService.setCacheEnabled(Podcast657.cacheMenuEnabled);
				} else if (podcast.playlist.isSamePlaylist(currentList)) {
					// With the same items, the service's instance is adopted and handed to the
					// adapter so rows reflect its state.
					podcast.playlist = currentList;
					podcast.audioService.setPlayerType(2);
					podcast.audioService.setCacheEnabled(Podcast657.cacheMenuEnabled);
					final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentList);
					}
				}
				podcast.saveListState();
				// A resume pending from before binding runs only now, when the service is
				// available.
				if (podcast.resumePending) {
					podcast.updateListView(podcast.getListView());
				}
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		// Only the flag is cleared; audioService still holds the old service reference.
		podcast.audioServiceBound = false;
	}

}
