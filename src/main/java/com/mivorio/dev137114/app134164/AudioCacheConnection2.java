/*
 * On connect, it stores the bound AudioCacheService on Podcast657 and loads the screen's cache
 * index. It then enables cache playback in AudioService when the service plays this playlist,
 * gives the cache to the list adapter and saves the list state. On disconnect, it clears the bound
 * flag, cancels the cache check and takes the cache away from the adapter.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast657 list screen to the cache service and hands the cache to the list adapter.
 */
final class AudioCacheConnection2 implements ServiceConnection {

	final Podcast657 podcast;

	AudioCacheConnection2(final Podcast657 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// Unchecked cast: the binder must be the LocalBinder that AudioCacheService returns, or a
		// ClassCastException is thrown.
		final LocalBinder<AudioCacheService> binder = (LocalBinder<AudioCacheService>) service;
		podcast.audioCache = binder.getReference();
		podcast.audioCacheBound = true;
		// Loads this screen's cache index; LOADED then starts the LoadCacheTask.
		podcast.audioCache.setItem("Podcast657_cache.dat");
		// audioService is null while the audio service isn't bound; cache playback is then left as
		// it is.
		if (podcast.audioService != null && podcast.playlist != null
				&& podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			// Playing from the cache is enabled only when the service plays this same playlist.
			podcast.audioService.setCacheEnabled(true);
		}
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
		// With no adapter yet, no cache is handed over here.
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCache);
		}
		podcast.saveListState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		podcast.audioCacheBound = false;
		// The cache check stops and the adapter's cache is cleared, so no row reads a dead service.
		if (podcast.loadCacheTask != null) {
			podcast.loadCacheTask.cancel(true);
			podcast.loadCacheTask = null;
		}
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
		if (adapter != null) {
			// The cast selects the CacheEntry overload of setCacheService for the null argument.
			adapter.setCacheService((CacheEntry) null);
		}
	}

}
