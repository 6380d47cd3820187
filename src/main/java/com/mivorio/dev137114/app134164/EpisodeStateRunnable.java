/*
 * Updates the Podcast13038_Episode status text and menu, reached through the cache receiver. The
 * audio service's live state wins, playing before paused; otherwise the cache's status for the
 * current file is shown.
 */
package com.mivorio.dev137114.app134164;

final class EpisodeStateRunnable implements Runnable {
    /**
     * The episode is reached only through receiver.episode, so the receiver must be attached to a
     * screen.
     */
    final Podcast13038_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateRunnable(Podcast13038_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            // Playing is checked before paused, and the cache is consulted only when the service
            // is idle or absent.
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.updateStatusText(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.updateStatusText(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                CacheStatus status = receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile());
                receiver.episode.updateStatusText(status);
            }
        } else if (receiver.episode.audioCache != null) {
            CacheStatus status = receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile());
            receiver.episode.updateStatusText(status);
        }

        // The menu is updated in every case, even when neither service is bound.
        receiver.episode.updateMenuItems();
    }
}
