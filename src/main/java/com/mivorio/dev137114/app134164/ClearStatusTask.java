/*
 * Reads the episode through the receiver it was made with, tests playing before paused, and asks
 * the cache only when the player is in neither state or is absent.
 */
package com.mivorio.dev137114.app134164;

/**
 * Posted 4.5 s after Podcast657_Episode's "deleted" notice: the status line goes back to what the
 * player is doing, or else to the cache's status of the file shown.
 */
final class ClearStatusTask implements Runnable {
    final Podcast657_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusTask(Podcast657_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast657_Episode episode = receiver.episode;
        // With neither a player nor a cache the status line is left as it is, but the menu is
        // still refreshed below.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.setStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.setStatus(CacheStatus.PAUSED);
        } else if (episode.audioCache != null) {
            episode.setStatus(episode.audioCache.getStatus(episode.getCurrentFile()));
        }
        episode.updateMenuVisibility();
    }
}
