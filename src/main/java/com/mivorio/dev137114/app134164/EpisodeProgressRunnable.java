/*
 * Drives the Podcast13038_Episode seek bar and time label from the audio service. It reschedules
 * itself once a second while the service plays, and it moves the bar only when the service is on
 * this screen's playlist and selected track.
 */
package com.mivorio.dev137114.app134164;

final class EpisodeProgressRunnable implements Runnable {
    final Podcast13038_Episode episode;

    EpisodeProgressRunnable(Podcast13038_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.seekBar != null) {
            if (episode.audioService != null) {
                // In any state other than playing or paused, nothing is updated and no repost
                // happens, so the loop ends.
                if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                    boolean isSelectedTrack = false;
                    if (episode.playlist != null) {
                        Playlist servicePlaylist = episode.audioService.getPlaylist();
                        isSelectedTrack = episode.playlist.isSamePlaylist(servicePlaylist);
                        if (isSelectedTrack) {
                            int trackIndex = episode.audioService.getTrackIndex();
                            // The bar follows the service only for the selected track; for any
                            // other track it is left where it was, while the loop keeps running.
                            isSelectedTrack = trackIndex == episode.trackIndex;
                        }
                    }
                    if (isSelectedTrack) {
                        int current = episode.audioService.getPosition();
                        // A position of zero or below shows as 0 and "0:00"; for example 90000 ms
                        // gives the formatted 90000 and a bar at 90000.
                        if (current > 0) {
                            episode.seekBar.setProgress(current);
                            episode.setCurrentTime(FormatUtils.formatDurationMillis(current));
                        } else {
                            episode.seekBar.setProgress(0);
                            episode.setCurrentTime("0:00");
                        }
                    }
                    if (episode.audioService.isPlaying()) {
                        // The runnable reposts episode.progressRunnable, not this, every 1000 ms
                        // while playing; a paused service gets one update and then the loop stops.
                        episode.seekBar.postDelayed(episode.progressRunnable, 1000);
                    }
                }
            }
        }
    }
}
