package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to the audio service and adopts or installs the playlist.
 */
final class PlaylistServiceConnection implements ServiceConnection {

	final Podcast13038 podcast;

	PlaylistServiceConnection(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		final LocalBinder<AudioService> binder = (LocalBinder<AudioService>) service;
		podcast.audioService = binder.getReference();
		podcast.serviceBound = true;
		podcast.getTag();
		if (podcast.playlist != null) {
			if (podcast.audioService != null) {
				final Playlist currentList = podcast.audioService.getPlaylist();
				// An empty or missing service playlist is replaced by this screen's playlist in
				// mode 2.
				if ((currentList == null) || (currentList.size() == 0)) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setMode(2);
					podcast.audioService
							.setDonationMessageEnabled(podcast.showDonationMessage());
				} else if (podcast.playlist.hasSameItems(currentList)) {
					// With the same items, the service's instance is adopted and handed to the
					// adapter so rows reflect its state.
					podcast.playlist = currentList;
					podcast.audioService.setMode(2);
					podcast.audioService
							.setDonationMessageEnabled(podcast.showDonationMessage());
					podcast.showDonationMessage();
					final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentList);
					}
				}
				podcast.showDonationMessage();
				podcast.updateList();
				// A resume pending from before binding runs only now, when the service is
				// available.
				if (podcast.pendingResume) {
					podcast.restoreProgress();
					podcast.updatePlaybackControls();
				}
			}
		}
		// Runs even when no playlist or service exists, so the menu always refreshes after
		// binding.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		podcast.serviceBound = false;
	}

}
