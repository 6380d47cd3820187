/*
 * Connects the Podcast13038_Episode screen to the audio service. On connect it stores the service,
 * marks it bound, syncs progress and then reconciles the screen's playlist with the one the
 * service holds. A screen playlist is pushed into an empty service, swapped for the service's own
 * instance when both are the same list, or pushed over a different list only if that list is idle.
 * With no screen playlist, the service's list is taken over only in mode 2 and only when its owner
 * class or activity prefix matches this screen's class. Disconnect clears the service reference
 * and the bound flag.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection implements ServiceConnection {
    final Podcast13038_Episode episode;

    EpisodeAudioServiceConnection(Podcast13038_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the service returns a LocalBinder; any other binder throws
        // ClassCastException here.
        LocalBinder binder = (LocalBinder) service;

        // getReference can yield null, in which case all of the setup below is skipped and
        // audioBound keeps its previous value.
        episode.audioService = (AudioService) binder.getReference();
        if (episode.audioService != null) {
            episode.audioBound = true;

            // Progress is synced before reconciliation, so it reads whatever the service holds at
            // bind time.
            episode.syncProgress();

            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist == null || playlist.size() == 0) {
                    // Each push of the screen's playlist into the service also sets player type 2.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.setPlayerType(2);
                } else if (episode.playlist.isSamePlaylist(playlist)) {
                    // Taking the service's instance means the screen and the service now share one
                    // playlist object for the index and item checks below.
                    episode.playlist = playlist;
                } else {
                    // Leave the service's playlist alone while it is preparing, playing or paused
                    PlaybackState state = playlist.getPlaybackState();
                    // A different playlist in any state other than these three is replaced by this
                    // screen's playlist.
                    if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.setPlayerType(2);
                    }
                }
                // The menu is rebuilt after reconciliation, so its items reflect the playlist now
                // in use.
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // When the shown track is the one the service holds paused, the time label
                    // blinks as it does on a pause.
                    if (episode.playlist.getCurrentTrackIndex() == episode.trackIndex && episode.audioService.getPlaybackState() == PlaybackState.Paused) {
                        // A null current item skips the check and leaves the ticker running.
                        AudioItem current = episode.playlist.getCurrentItem();
                        if (current != null) {
                            AudioItem playing = episode.audioService.getCurrentItem();
                            // A matching index is not enough on its own: the item must also match
                            // the one the service plays before stopProgressTicker runs.
                            if (current.isSameItem(playing)) {
                                episode.stopProgressTicker();
                            }
                        }
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                // Only a non-empty service playlist in mode 2 is considered for takeover.
                if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
                    String className = episode.getClass().getName();
                    // This passes on an exact owner class name or on any class name that contains
                    // the playlist's activity prefix.
                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getActivityPrefix())) {
                        episode.playlist = playlist;
                        // The screen opens on the track the service's playlist currently points
                        // to.
                        episode.showTrack(episode.playlist.getCurrentTrackIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference and the flag are cleared; any playlist taken over earlier stays in
        // the field.
        episode.audioBound = false;
        episode.audioService = null;
    }
}
