/*
 * Connects an episode screen to the audio cache service. On connect it stores the service
 * reference and bound flag on the episode, points the service at its cache file, and refreshes
 * status, progress and menu for the episode's track. On disconnect it clears the flag and
 * reference, so later calls see no cache service.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

	final Podcast13037_Episode episode;

	AudioCacheServiceConnection(final Podcast13037_Episode parent) {
		episode = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		final LocalBinder<AudioCacheService> binder = (LocalBinder<AudioCacheService>) service;
		episode.cacheService = binder.getReference();
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.setItem("Podcast13037_cache.dat");
			if (episode.playlist != null) {
				final AudioItem episodeItem = episode.playlist
						.getItem(episode.trackIndex);
				if (episodeItem != null) {
					episode.updateStatus(episodeItem.getUri());
					if (episode.audioService == null) {
						episode.updateProgress(episodeItem.getUri());
					} else {
						// Progress is read back from the cache only when the audio service is not
						// playing this same playlist at this track; otherwise the live position
						// drives the seek bar.
						boolean isCurrent = episode.playlist
								.isSamePlaylist(episode.audioService.getPlaylist())
								&& (episode.audioService.getTrackIndex() == episode.trackIndex);
						if (!isCurrent) {
							episode.updateProgress(episodeItem.getUri());
						}
					}
				}
				episode.updateMenu();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}

}
