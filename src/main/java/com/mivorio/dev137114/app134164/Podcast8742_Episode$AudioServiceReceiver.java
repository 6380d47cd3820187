/*
 * Receives audio service broadcasts and keeps the episode screen's play controls, seek bar, time
 * labels and go-to menu item in step with playback. A state change is applied only when it comes
 * from player type 2 and concerns the very track the screen shows; otherwise the screen drops to
 * its idle look. Position changes for the shown URL move the seek bar and are also passed to the
 * cache service through setSize. Track changes reload the screen through showTrack.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8742_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast8742_Episode episode;

    public Podcast8742_Episode$AudioServiceReceiver(Podcast8742_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
            // Get the new state from the intent
            String stateString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
            AudioItem track = intent.getParcelableExtra("com.mivorio.dev137114.app134164.extra.CURRENT_ITEM");
            // Any mismatch resets the seek bar to 0, shows the play button and stops the blinking
            // label. Mismatches include another player type, a missing item, a playlist on another
            // index than the shown one, or a different item.
            if (playerType != 2
                    || episode.playlist == null
                    || track == null
                    || episode.playlist.getCurrentTrackIndex() != episode.currentTrack
                    || !track.isSameItem(episode.playlist.getCurrentItem())) {
                episode.resetProgress();
                Podcast8742_Episode.showPlayButton(episode);
                episode.stopTicker();
            } else {
                Podcast8742_Episode.applyPlaybackState(episode, PlaybackState.valueOf(stateString));
                if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                    // Playback may now be on another track of the playlist, so the
                    // go-to-current-track item is rechecked.
                    episode.updateGotoMenu();
                }
            }
        }
        else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
            // isCurrentUrl rejects null and empty URIs, so positions for any other track are
            // dropped.
            if (episode.isCurrentUrl(uri)) {
                // A missing SEEK_POSITION reads as 0 and moves the bar back to the start.
                int position = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(FormatUtils.formatDurationMillis(position));
                }
                if (episode.audioCacheService != null) {
                    episode.audioCacheService.setSize(uri, position);
                }
            }
        } else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now-playing text is not shown on this screen
        } else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", -1);
            // Reloads only when the service reports an index other than the one shown, so a
            // broadcast for the track already on screen does not redraw it.
            if (trackIndex != episode.currentTrack) {
                Podcast8742_Episode.showTrack(episode, trackIndex);
            }
        } else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the audio service is bound.
            if (episode.audioService != null) {
                Podcast8742_Episode.showStatus(episode, CacheStatus.ERROR);
            }
        }
    }

}
