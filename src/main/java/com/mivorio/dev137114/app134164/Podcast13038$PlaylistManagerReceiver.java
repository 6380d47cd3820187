/*
 * Applies results from Podcast13038_PlaylistManager to the list screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, set repeat to OFF, keep the screen's
 * shuffle mode, pass the list to the audio service, rebind the adapter and refresh the options
 * menu. LOADED also saves the list, and EXPANDED also ends the refresh spinner.
 * PLAYLIST_NOT_LOADED falls back to expanding the playlist from resources, and an ERROR whose
 * status is ERROR_EXPANDING ends the spinner.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13038$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast13038 podcast;

    public Podcast13038$PlaylistManagerReceiver(Podcast13038 activity) {
        super();

        this.podcast = activity;
    }

    @Override
    public void onReceive(Context context,
            Intent intent) {

        String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean isPlaying = false;
            // This is decided before the screen's playlist is replaced. The service counts as
            // playing this list when it has no playlist at all, or when its playlist matches the
            // old one.
            if (podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null ||
                    podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)))
                isPlaying = true;

            RepeatMode repeatMode = RepeatMode.OFF;
            // This is read before the replacement too. The shuffle mode therefore comes from the
            // old playlist, else from the service, else SEQUENTIAL.
            ShuffleMode mode = podcast.getPlayOrder();

            Playlist playlist = null;
            // A null current playlist leaves the screen, the service and the menu unchanged.
            playlist = Podcast13038_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(mode);

                // updateServicePlaylist runs before the adapter is rebound. The rows therefore
                // draw with the service's current index and playback state already copied into the
                // new list.
                podcast.updateServicePlaylist(podcast.playlist);

                podcast.bindListAdapter(podcast.getListView());
                podcast.savePlaylist();

                // isPlaying can only be true when audioService was non-null at the check above, so
                // it needs no second null test here.
                if (isPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService
                            .setPlayerType(2);
                }
                podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist shows the refresh spinner, and the later PLAYLIST_EXPANDED or
            // ERROR_EXPANDING broadcast hides it.
            podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = false;
            if (podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null ||
                    podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)))
                isPlaying = true;

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode mode = podcast.getPlayOrder();

            Playlist playlist = null;
            playlist = Podcast13038_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(mode);

                podcast.updateServicePlaylist(podcast.playlist);

                podcast.bindListAdapter(podcast.getListView());
                if (isPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService
                            .setPlayerType(2);
                }
                podcast.invalidateOptionsMenu();
            }

            // This runs whether or not a playlist came back, so an EXPANDED broadcast always ends
            // the spinner.
            podcast.hideRefreshProgress();
        }
        else if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            ;
        else if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent
                    .getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus;
                try {
                    // An unknown status name makes valueOf throw IllegalArgumentException, and the
                    // broadcast is then ignored. A null status never reaches this point.
                    playlistStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
