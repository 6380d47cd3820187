/*
 * Updates the Podcast13039 seek bar and time label from the audio service's position, reposting
 * updateRunnable once a second while the service plays.
 */
package com.mivorio.dev137114.app134164;

final class PodcastProgressRunnable implements Runnable {
    final Podcast13039 podcast;

    PodcastProgressRunnable(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int current = podcast.audioService.getPosition();
                // -1 is treated as no position: the bar gets -1, which ProgressBar clamps to its
                // minimum, and the label shows "0:00".
                if (current != -1) {
                    podcast.seekBar.setProgress(current);
                    podcast.setCurrentTime(FormatUtils.formatDurationMillis(current));
                } else {
                    podcast.seekBar.setProgress(current);
                    podcast.setCurrentTime("0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    // A paused or stopped service gets this one update, and then the loop ends.
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
    }
}
