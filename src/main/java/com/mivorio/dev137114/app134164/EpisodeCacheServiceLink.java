/*
 * Connects Podcast13039_Episode to the audio cache service. On connect it selects the cache data
 * file, refreshes the status of the current track, loads the saved position from the cache unless
 * the audio service is already on that track, and updates the menu items.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceLink implements ServiceConnection {
    final Podcast13039_Episode episode;

    EpisodeCacheServiceLink(Podcast13039_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(@SuppressWarnings("unused") ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;

        episode.cacheService = (AudioCacheService) binder.getReference();
        // The bound flag is raised before the null check, so it is true even without a usable
        // cache.
        episode.cacheBound = true;

        if (episode.cacheService != null) {
            // The data file must be set before the lookups by URI below.
            episode.cacheService.setItem("Podcast13039_cache.dat");
            if (episode.playlist != null) {
                // getItem returning null, such as an index past the end, skips the status refresh
                // and the progress load.
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.refreshStatus(item.getUri());
                    if (episode.audioService != null) {
                        Playlist playlist = episode.audioService.getPlaylist();

                        boolean isSamePlaylist = episode.playlist.isSamePlaylist(playlist);
                        // Short-circuits: the service's track index is checked only when the
                        // playlists match.
                        boolean isSameTrack = isSamePlaylist && episode.audioService.getTrackIndex() == episode.currentTrack;

                        if (!isSameTrack) {
                            // Cached progress is used only when the service is not playing this
                            // track; otherwise the service's position takes priority.
                            episode.updateProgressFromCache(item.getUri());
                        }
                    } else {
                        episode.updateProgressFromCache(item.getUri());
                    }
                }
                // Runs whenever a playlist exists, whether or not the item was found.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(@SuppressWarnings("unused") ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
