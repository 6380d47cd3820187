/*
 * Binds Podcast13039_Episode to the audio service and keeps the two playlists consistent. When the
 * service connects, the reference is stored, serviceBound is set, the seek bar is refreshed and
 * the playlists are reconciled. A screen playlist fills an empty service, takes the service's
 * instance when both are the same list, or replaces a different list only when that list is
 * neither preparing, playing nor paused. Without a screen playlist, a non-empty mode-2 service
 * list is taken over when its owner class or activity prefix matches this screen's class.
 * Disconnection nulls the service and clears serviceBound.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceLink implements ServiceConnection {
    final Podcast13039_Episode episode;

    EpisodeAudioServiceLink(Podcast13039_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(@SuppressWarnings("unused") ComponentName name, IBinder service) {
        // This throws ClassCastException if the bound service hands back anything but a
        // LocalBinder.
        LocalBinder binder = (LocalBinder) service;

        // A null reference skips every step below, so serviceBound is not set.
        episode.audioService = (AudioService) binder.getReference();
        if (episode.audioService != null) {
            episode.serviceBound = true;

            // The seek bar is refreshed from the service before the playlists are compared.
            episode.refreshSeekBar();

            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist == null || playlist.size() == 0) {
                    // Every push of this screen's playlist is paired with player type 2.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.setPlayerType(2);
                } else if (episode.playlist.isSamePlaylist(playlist)) {
                    // The screen then uses the service's own playlist object, so later index
                    // checks read shared state.
                    episode.playlist = playlist;
                } else {
                    // Leave the service's playlist alone while it is preparing, playing or paused
                    PlaybackState state = playlist.getPlaybackState();
                    // For example, a different list that is playing is kept as is; in any other
                    // state it is overwritten with this screen's list.
                    if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.setPlayerType(2);
                    }
                }
                // The menu is rebuilt only after the service's playlist has been settled.
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // When the shown track is the one paused in the service, the time label
                    // blinks as it does on a pause.
                    if (episode.playlist.getCurrentTrackIndex() == episode.currentTrack && episode.audioService.getPlaybackState() == PlaybackState.Paused) {
                        // A null item leaves the ticker untouched.
                        AudioItem current = episode.playlist.getCurrentItem();
                        if (current != null) {
                            AudioItem playing = episode.audioService.getCurrentItem();
                            // pauseTicker runs only when the index, the Paused state and the item
                            // identity all agree.
                            if (current.isSameItem(playing)) {
                                episode.pauseTicker();
                            }
                        }
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                // An empty playlist, or a mode other than 2, leaves the screen without a playlist.
                if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
                    String className = episode.getClass().getName();
                    // Accepts the exact owner class name, or any class name that contains the
                    // prefix.
                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getActivityPrefix())) {
                        episode.playlist = playlist;
                        // The screen shows whichever track the service's playlist has selected.
                        episode.showTrack(episode.playlist.getCurrentTrackIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(@SuppressWarnings("unused") ComponentName name) {
        episode.serviceBound = false;
        // The playlist field is not reset, so a playlist taken over earlier survives the
        // disconnect.
        episode.audioService = null;
    }
}
