/*
 * Reacts to the playlist manager service's broadcasts for a Radio1179 screen, whichever playlist
 * the audio service is playing. When a playlist is loaded or expanded, it takes the manager's
 * current playlist, forces repeat off and keeps the screen's shuffle mode. It then hands the
 * playlist to the audio service and redraws the list. A failed load starts an expansion, whose
 * result comes back here as another broadcast. Both the expansion and its error end by removing
 * the refresh spinner that the activity showed.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio1179$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio1179 radio;

    public Radio1179$PlaylistManagerReceiver(Radio1179 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before radio.playlist is replaced, so it compares the service's playlist
            // with the old one: true when the service has no playlist or holds this screen's.
            boolean refresh_bound_playlist = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Every reload resets repeat to OFF. Shuffle comes from getPlaylistMode: the old
            // playlist's mode, else the service's, else SEQUENTIAL.
            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode shuffle = radio.getPlaylistMode();
            // A null playlist leaves the screen, list and service as they were.
            Playlist playlist = Radio1179_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setShuffleMode(shuffle);
                // syncServicePlaylist skips the service only when it holds a different playlist;
                // the extra setPlaylist below is gated on the test taken before the swap.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (refresh_bound_playlist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
                // updateNowPlaying never touches the ticker, so a service paused on this playlist
                // gets its paused blink restarted here.
                radio.updateNowPlaying();
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                        radio.pausePositionTimer();
                    }
                }
            }
        } else if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, one is built from resources by expansion, and the result
            // returns as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean refresh_bound_playlist = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode shuffle = radio.getPlaylistMode();
            Playlist playlist = Radio1179_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setShuffleMode(shuffle);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (refresh_bound_playlist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
            }
            // Runs whether or not a playlist arrived, so the spinner is removed even when
            // expansion produced nothing.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once saved
        } else if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlist_status_name = data.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS");
            if (playlist_status_name != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING acts, by ending the spinner.
                PlaylistStatus playlist_status = PlaylistStatus.valueOf(playlist_status_name);
                switch (playlist_status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
