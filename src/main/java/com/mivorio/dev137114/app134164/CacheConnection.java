/*
 * On binding, stores the cache service and a bound flag on the Podcast13037 screen, points the
 * service at that screen's cache file, hands it to the list adapter and saves the list state. On
 * unbinding, it stops the track info task and unlinks the adapter.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast 13037 list to the cache service and hands the cache to the list adapter.
 */
final class CacheConnection implements ServiceConnection {

	final Podcast13037 podcast;

	CacheConnection(final Podcast13037 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// The cast assumes a LocalBinder of AudioCacheService; any other binder throws
		// ClassCastException.
		final LocalBinder<AudioCacheService> binder = (LocalBinder<AudioCacheService>) service;
		podcast.cacheService = binder.getReference();
		podcast.cacheBound = true;
		podcast.cacheService.setItem("Podcast13037_cache.dat");
		// audioService may still be null if the audio binding has not completed; cache use is then
		// not switched on here.
		if (podcast.audioService != null && podcast.playlist != null
				&& podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			// Playing from the cache is enabled only when the service plays this same playlist.
			podcast.audioService.setCacheEnabled(true);
		}
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.cacheService);
		}
		podcast.saveListState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		podcast.cacheBound = false;
		// The cache check stops and the adapter's cache is cleared, so no row reads a dead
		// service.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
		}
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((CacheEntry) null);
		}
	}

}
