package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to the cache service and hands the cache to the list adapter.
 */
final class PlaylistCacheConnection implements ServiceConnection {

	final Podcast13038 podcast;

	PlaylistCacheConnection(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		final LocalBinder<AudioCacheService> binder = (LocalBinder<AudioCacheService>) service;
		podcast.audioCacheService = binder.getReference();
		podcast.cacheServiceBound = true;
		// No null check here, so a null reference from the binder throws.
		podcast.audioCacheService.setItem("Podcast13038_cache.dat");
		if (podcast.audioService != null) {
			if (podcast.playlist != null) {
				if (podcast.playlist.isSamePlaylist(podcast.audioService
						.getPlaylist())) {
					// Playing from the cache is enabled only when the service plays this same playlist.
					podcast.audioService.setCacheEnabled(true);
				}
			}
		}
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCacheService);
		}
		podcast.saveListPosition();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		podcast.cacheServiceBound = false;
		// On disconnect the cache check stops and the adapter's cache is cleared, so no row reads a
		// dead service.
		if (podcast.cacheLoadTask != null) {
			podcast.cacheLoadTask.cancel(true);
			podcast.cacheLoadTask = null;
		}
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((CacheEntry) null);
		}
	}

}
