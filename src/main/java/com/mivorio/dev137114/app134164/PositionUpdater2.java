/*
 * Copies the AudioService's playback position to Podcast8742_Episode's seek bar and time label,
 * but only while the service is playing or paused. It then schedules the screen's positionUpdater
 * again one second later, and only while playback goes on. The checks are the same as those of the
 * Podcast657 updater.
 */
package com.mivorio.dev137114.app134164;

/**
 * Refreshes the episode screen's seek bar and time label from the service and re-posts itself
 * every second while playing.
 */
final class PositionUpdater2 implements Runnable {
    final Podcast8742_Episode episode;

    PositionUpdater2(Podcast8742_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Only the track this screen shows drives the bar.
            boolean isSelectedTrack = episode.playlist != null
                    && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack;
            // The bar follows the service only when the service's playlist and track index are the
            // ones this screen shows. Another episode's playback leaves the bar alone but still
            // keeps the loop going.
            if (isSelectedTrack) {
                int current = episode.audioService.getPosition();
                // A zero or negative position, such as -1 before playback starts, resets the bar
                // to 0 and the label to 0:00.
                if (current > 0) {
                    episode.seekBar.setProgress(current);
                    episode.setCurrentTimeText(FormatUtils.formatDurationMillis(current));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                // A paused service gets one refresh and no further post, so the loop stops until
                // something posts the updater again.
                episode.seekBar.postDelayed(episode.positionUpdater, 1000);
            }
        }
    }
}
