/*
 * Resets the episode's status text and then refreshes the menu. Playing or paused state from the
 * audio service comes first; otherwise the cache service's stored status for the current path is
 * shown.
 */
package com.mivorio.dev137114.app134164;

final class ClearStatusRunnable implements Runnable {

	final Podcast13037_Episode.AudioCacheServiceReceiver receiver;

	ClearStatusRunnable(final Podcast13037_Episode.AudioCacheServiceReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.setStatusText(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.setStatusText(CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				receiver.episode
						.setStatusText(receiver.episode.cacheService
								.getStatus(receiver.episode
										.getCurrentPath()));
			}
		} else if (receiver.episode.cacheService != null) {
			receiver.episode.setStatusText(receiver.episode.cacheService
					.getStatus(receiver.episode.getCurrentPath()));
		}
		receiver.episode.updateMenu();
	}

}
