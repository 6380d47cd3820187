/*
 * Follows AudioService broadcasts for the episode screen. A state change updates the play and
 * pause buttons, the progress display and the status line only when it comes from player type 2,
 * the playlist's current track is the shown one and the service's item is the same item; any other
 * state change resets progress to zero and shows the play button. Position changes move the seek
 * bar and store the position in the cache, track changes switch the shown track, and errors set
 * the ERROR status only while the service is bound.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13038_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields and methods each broadcast updates; set once in the constructor.
     */
    final Podcast13038_Episode episode;
    
    public Podcast13038_Episode$AudioServiceReceiver(final Podcast13038_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
            final String stateName = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
            final AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev137114.app134164.extra.CURRENT_ITEM");
            // All of these must hold for the screen to follow the state; a missing CURRENT_ITEM or
            // a different player type sends the broadcast to the reset branch.
            if (playerType == 2 && this.episode.playlist != null && audioItem != null && this.episode.playlist.getCurrentTrackIndex() == this.episode.trackIndex && audioItem.isSameItem(this.episode.playlist.getCurrentItem())) {
                // Enum.valueOf throws for a null or unknown STATE name, so a matching broadcast
                // must carry a valid PlaybackState name.
                final PlaybackState state = PlaybackState.valueOf(stateName);
                this.episode.setPlayPauseVisibility(state == PlaybackState.Playing);
                if (state == PlaybackState.Playing) {
                    this.episode.syncProgress();
                    this.episode.startProgressTicker();
                    // The cache's own status for the file wins, for example DOWNLOADED; PLAYING is
                    // shown only when the cache reports NONE or is unbound.
                    this.episode.updateStatusText(this.episode.getStatusOr(this.episode.getCurrentFile(), CacheStatus.PLAYING));
                }
                else if (state == PlaybackState.Paused) {
                    this.episode.stopProgressTicker();
                    this.episode.updateStatusText(CacheStatus.PAUSED);
                }
                else if (state == PlaybackState.Stopped) {
                    this.episode.resetProgress();
                    this.episode.startProgressTicker();
                    this.episode.updateStatusText(this.episode.getStatusOr(this.episode.getCurrentFile(), CacheStatus.STOPPED));
                }
                else if (state == PlaybackState.Preparing) {
                    this.episode.startProgressTicker();
                    if (this.episode.playlist != null) {
                        final AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                        // "Buffering" appears only for a downloadable item not yet in the cache;
                        // with the cache unbound the item is treated as uncached.
                        if (item != null && item.isDownloadable() && (this.episode.audioCache == null || !this.episode.audioCache.isCached(item.getUri()))) {
                            this.episode.setStatusText(this.episode.getString(R.string.buffering));
                        }
                    }
                }
                // The goto-current-track item is refreshed only when playback has started, which
                // is when the playlist's current track can move.
                if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
                    this.episode.updateGotoMenuItem();
                }
            }
            else {
                // A state change for another player, track or item leaves this screen idle:
                // position zero and the play button showing.
                this.episode.resetProgress();
                this.episode.setPlayPauseVisibility(false);
                this.episode.startProgressTicker();
            }
        }
        else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
            // isCurrentFile rejects a null or empty FILE, so positions reported for other tracks
            // never move this bar.
            if (this.episode.isCurrentFile(file)) {
                final int position = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
                if (this.episode.getSeekBar() != null) {
                    // One millisecond value drives the bar, the time label and the position stored
                    // in the cache below.
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(FormatUtils.formatDurationMillis(position));
                }
                if (this.episode.audioCache != null) {
                    // Storing the position lets restoreProgress and syncProgress put the bar back
                    // when the episode is shown again.
                    this.episode.audioCache.setSize(file, position);
                }
            }
        }
        else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {}
        else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
            final int index = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", -1);
            // An equal index is skipped so a repeated TRACK_CHANGED does not redraw the track
            // already shown.
            if (index != this.episode.trackIndex) {
                this.episode.showTrack(index);
            }
        }
        else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
            this.episode.updateStatusText(CacheStatus.ERROR);
        }
    }
}
