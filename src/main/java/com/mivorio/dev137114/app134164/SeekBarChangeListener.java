/*
 * Seeks only when the service plays this playlist's current track, but the time label and the
 * stored position follow every user drag.
 */
package com.mivorio.dev137114.app134164;

import android.widget.SeekBar;

/**
 * Podcast657_Episode's seek bar: a drag seeks the service when it plays the track shown, and is
 * kept as the track's resume point.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast657_Episode episode;

    SeekBarChangeListener(Podcast657_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; programmatic progress updates are ignored.
        if (fromUser && episode.audioService != null) {
            // Without this check, a drag on one episode would move audio from another playlist or
            // another track of this one.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(FormatUtils.formatDurationMillis(progress));
            // With no cache, the position is shown but not kept.
            if (episode.audioCache != null) {
                episode.audioCache.setSize(episode.getCurrentFile(), progress);
            }
        }
    }

    /**
     * Both touch callbacks do nothing, since every step is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
