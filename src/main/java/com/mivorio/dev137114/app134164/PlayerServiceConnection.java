/*
 * Links Radio1179 to AudioService on bind. It stores the service, refreshes the now-playing
 * display, pauses the position timer when this playlist is paused, and reconciles playlists. A
 * matching non-empty service playlist replaces the activity's own, and an empty one is given the
 * activity's playlist. In both of those cases the service gets player type 3 and the cache
 * setting.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Radio1179 radio;

    PlayerServiceConnection(Radio1179 radio) {
        super();
        this.radio = radio;
        return;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (((AudioService) ((LocalBinder) binder).getReference()));
        this.radio.bound = true;
        this.radio.updateNowPlaying();
        if((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
            this.radio.pausePositionTimer();
        }

        if((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                // A non-empty service playlist that is not the same playlist is left alone, and
                // the player type and cache setting are not touched.
                if(this.radio.playlist.isSamePlaylist(servicePlaylist)) {
                    // Adopting the service's instance keeps the activity and the adapter pointing
                    // at the object the service plays.
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.setPlayerType(3);
                    this.radio.audioService.setCacheEnabled(Radio1179.sEnabled);
                    PlaylistAdapter2 adapter = ((PlaylistAdapter2) this.radio.getListAdapter());
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // the service has nothing queued yet, so hand it our playlist
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setCacheEnabled(Radio1179.sEnabled);
            }

            // firstLoad triggers a list refresh and a second now-playing update once the playlists
            // are settled.
            if(this.radio.firstLoad) {
                this.radio.refreshList(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }

        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.bound = false;
        return;
    }
}
