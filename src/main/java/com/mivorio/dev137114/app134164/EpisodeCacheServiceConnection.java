/*
 * Connects Podcast13038_Episode to the audio cache service. On connect it points the cache at its
 * data file, shows the cache status of the selected track, restores a saved position unless the
 * audio service is already on that track, and refreshes the menu.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    final Podcast13038_Episode episode;

    EpisodeCacheServiceConnection(Podcast13038_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(@SuppressWarnings("unused") ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;

        episode.audioCache = (AudioCacheService) binder.getReference();
        // cacheBound is set even when the reference is null; only the work below depends on a
        // non-null cache.
        episode.cacheBound = true;

        if (episode.audioCache != null) {
            // The cache is given its data file before any lookup by URI is made.
            episode.audioCache.setItem("Podcast13038_cache.dat");
            if (episode.playlist != null) {
                // A null item, for example an index outside the playlist, skips both the status
                // and the restore.
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.showCacheStatus(item.getUri());
                    if (episode.audioService != null) {
                        Playlist playlist = episode.audioService.getPlaylist();

                        boolean isSamePlaylist = episode.playlist.isSamePlaylist(playlist);
                        // The track index is compared only when the service plays this same
                        // playlist.
                        boolean isSameTrack = isSamePlaylist && episode.audioService.getTrackIndex() == episode.trackIndex;

                        if (!isSameTrack) {
                            // The position comes from the cache only when the service is not on
                            // this track, since in that case the service's live position drives
                            // the seek bar.
                            episode.restoreProgress(item.getUri());
                        }
                    } else {
                        episode.restoreProgress(item.getUri());
                    }
                }
                // The menu refresh happens whenever a playlist exists, even if the item was null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(@SuppressWarnings("unused") ComponentName name) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
