/*
 * Reads everything through receiver.episode at run time.
 */
package com.mivorio.dev137114.app134164;

/**
 * Replaces the "deleted" status line with the playback state, or with the cache status of the
 * shown track when nothing plays.
 */
final class StatusClearTask implements Runnable {
    final Podcast8742_Episode$AudioCacheServiceReceiver receiver;

    StatusClearTask(Podcast8742_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast8742_Episode episode = receiver.episode;
        // Playing is checked before paused. The cache status is used only when neither holds, and
        // with no cache service the status line stays unchanged.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            Podcast8742_Episode.showStatus(episode, CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            Podcast8742_Episode.showStatus(episode, CacheStatus.PAUSED);
        } else if (episode.audioCacheService != null) {
            Podcast8742_Episode.showStatus(episode,
                    episode.audioCacheService.getStatus(episode.getCurrentUrl()));
        }
        // Runs in every branch, so the menu follows the new state even when no status was shown.
        episode.updateMenuItems();
    }
}
