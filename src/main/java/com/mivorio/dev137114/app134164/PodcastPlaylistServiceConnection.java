/*
 * Connects the Podcast13039 list screen to the audio service and reconciles playlists. An empty
 * service takes this screen's playlist; a service holding the same list gives the screen and its
 * adapter its own instance, with player type 2 and the download setting. A different non-empty
 * list is left alone. After that, state is saved, the list is refreshed if the screen needs it,
 * and the menu is invalidated.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaylistServiceConnection implements ServiceConnection {
    final Podcast13039 podcast;

    PodcastPlaylistServiceConnection(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(@SuppressWarnings("unused") ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;

        podcast.audioService = (AudioService) binder.getReference();
        // audioConnected is set before the null check, so it is true even when the reference is
        // null.
        podcast.audioConnected = true;

        if (podcast.playlist != null) {
            if (podcast.audioService != null) {
                Playlist playlist = podcast.audioService.getPlaylist();
                // An empty service gets this playlist, player type 2 and the screen's download
                // switch.
                if (playlist == null || playlist.size() == 0) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.setPlayerType(2);
                    podcast.audioService.setCacheEnabled(Podcast13039.downloadAndPlayEnabled);
                } else {
                    // A different non-empty list is not touched: neither its player type nor its
                    // cache setting changes.
                    boolean matches = podcast.playlist.isSamePlaylist(playlist);
                    if (matches) {
                        // The screen and its adapter now share the service's playlist instance.
                        podcast.playlist = playlist;
                        podcast.audioService.setPlayerType(2);
                        podcast.audioService.setCacheEnabled(Podcast13039.downloadAndPlayEnabled);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                }
                // State is saved only when both a playlist and a service exist.
                podcast.savePlaybackState();
                // The list is rebuilt only when needsInitialSync is set.
                if (podcast.needsInitialSync) {
                    podcast.refreshListAdapter(podcast.getListView());
                }
            }
        }
        // The menu is invalidated on every connect, including when there is no playlist or no
        // service.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(@SuppressWarnings("unused") ComponentName name) {
        // Only the flag is cleared; the audioService reference stays set.
        podcast.audioConnected = false;
    }
}
