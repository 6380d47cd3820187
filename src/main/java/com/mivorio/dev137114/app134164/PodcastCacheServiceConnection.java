/*
 * Connects the Podcast13039 list screen to the audio cache service. On connect it selects the
 * cache data file, enables cache playback when the audio service plays this playlist, gives the
 * cache to the list adapter and saves the playback state. On disconnect it cancels any running
 * cache check and detaches the cache from the adapter.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {
    final Podcast13039 podcast;

    PodcastCacheServiceConnection(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(@SuppressWarnings("unused") ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;

        podcast.audioCacheService = (AudioCacheService) binder.getReference();
        // This connection raises audioServiceBound, the same flag its disconnect clears.
        podcast.audioServiceBound = true;
        // The reference is used without a null check.
        podcast.audioCacheService.setItem("Podcast13039_cache.dat");

        if (podcast.audioService != null) {
            if (podcast.playlist != null) {
                boolean isSamePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                if (isSamePlaylist) {
                    // Playing from the cache is enabled only when the service already plays this
                    // screen's playlist.
                    podcast.audioService.setCacheEnabled(true);
                }
            }
        }

        // The cast assumes the list adapter is a PlaylistAdapter2.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
        if (adapter != null) {
            // With the cache, the adapter's rows can look up the cache state of each track.
            adapter.setCacheService(podcast.audioCacheService);
        }
        // State is saved after the cache is wired into the service and the adapter.
        podcast.savePlaybackState();
    }

    @Override
    public void onServiceDisconnected(@SuppressWarnings("unused") ComponentName name) {
        podcast.audioServiceBound = false;

        // The cache check stops and the adapter loses its cache entry, so rows stop showing
        // cached status.
        if (podcast.cacheLoadTask != null) {
            // cancel(true) lets a running task be interrupted, and the null marks that no check is
            // in progress.
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
