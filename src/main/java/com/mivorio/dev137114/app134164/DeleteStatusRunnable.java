/*
 * Playing is tested before paused, and the cache, asked about the current URL, is consulted only
 * when the player is in neither state or is absent.
 */
package com.mivorio.dev137114.app134164;

/**
 * Replaces the episode screen's "deleted" notice with the playback state, or the cache status of
 * the shown file when nothing plays, and refreshes the menu items.
 */
final class DeleteStatusRunnable implements Runnable {
    final Podcast13039_Episode$AudioCacheServiceReceiver receiver;

    DeleteStatusRunnable(Podcast13039_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13039_Episode episode = receiver.episode;
        // When both services are null no status is shown, yet updateMenuItems below still runs.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.showStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.showStatus(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            episode.showStatus(episode.cacheService.getStatus(episode.getCurrentUrl()));
        }
        episode.updateMenuItems();
    }
}
