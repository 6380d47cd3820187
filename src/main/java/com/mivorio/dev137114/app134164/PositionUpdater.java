/*
 * Reads the playback position from the episode screen's AudioService and copies it to the screen's
 * seek bar and current-time label. It then re-posts the screen's updater on the seek bar one
 * second later for as long as the service is playing. Each run reads the screen's shared fields
 * afresh, so a null service or seek bar ends the loop.
 */
package com.mivorio.dev137114.app134164;

/**
 * Refreshes Podcast657_Episode's seek bar and time label from the service and re-posts itself
 * every second while playing.
 */
final class PositionUpdater implements Runnable {
    final Podcast657_Episode episode;

    PositionUpdater(Podcast657_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        AudioService service = episode.audioService;
        if (episode.seekBar != null && service != null && (service.isPlaying() || service.isPaused())) {
            // Only the track this screen shows drives the bar.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(service.getPlaylist())
                    && service.getTrackIndex() == episode.currentTrack) {
                int current = service.getPosition();
                // A non-positive position, such as -1, sets the bar to 0 and the label to 0:00.
                episode.seekBar.setProgress(current > 0 ? current : 0);
                episode.setCurrentTime(current > 0 ? FormatUtils.formatDurationMillis(current) : "0:00");
            }
            // A paused service is refreshed once and not re-posted.
            if (service.isPlaying()) {
                // This re-posts episode.positionUpdater rather than this object, so the next run
                // is whichever updater the screen holds at that moment.
                episode.seekBar.postDelayed(episode.positionUpdater, 1000);
            }
        }
    }
}
