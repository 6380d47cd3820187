/*
 * Applies user drags on the Podcast13039_Episode seek bar: it seeks the audio service when that
 * service is on this screen's track, updates the time label and stores the dragged position in the
 * cache under the current URL.
 */
package com.mivorio.dev137114.app134164;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast13039_Episode episode;

    EpisodeSeekBarListener(Podcast13039_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(@SuppressWarnings("unused") SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code, such as the progress ticker's setProgress, have fromUser false
        // and are ignored, so they never cause a seek.
        if (fromUser && episode.audioService != null) {
            boolean isSelectedTrack = false;
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                isSelectedTrack = episode.playlist.isSamePlaylist(servicePlaylist);
                if (isSelectedTrack) {
                    int trackIndex = episode.audioService.getTrackIndex();
                    isSelectedTrack = trackIndex == episode.currentTrack;
                }
            }
            if (isSelectedTrack) {
                // Only this path seeks; for any other track the drag changes only the label and
                // the cache.
                episode.audioService.seekTo(progress);
            }
            // The label is updated even when no seek happened, because progress is treated as
            // milliseconds.
            episode.setCurrentTime(FormatUtils.formatDurationMillis(progress));

            if (episode.cacheService != null) {
                // The position is kept through setSize under the current URL, so it is stored even
                // for a track the service is not playing.
                episode.cacheService.setSize(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(@SuppressWarnings("unused") SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(@SuppressWarnings("unused") SeekBar seekBar) {
    }
}
