/*
 * Walks the playlist once and corrects cache entries through calls on the cache service. Every
 * correction sets modified, and onPostExecute reads that flag on the UI thread.
 */
package com.mivorio.dev137114.app134164;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Run when the Podcast657 cache index has loaded: reconciles the cache entries with the files on
 * disk and with what the service plays, and refreshes the list only if something changed.
 */
final class LoadCacheTask extends AsyncTask<Void, Void, Boolean> {

	final Podcast657 podcast;

	LoadCacheTask(final Podcast657 parent) {
		super();
		podcast = parent;
	}

	@Override
	protected final Boolean doInBackground(final Void... params) {
		boolean modified = false;
		// Read once into locals, so every item in this pass sees the same cache and service.
		final AudioCacheService cache = podcast.audioCache;
		final AudioService service = podcast.audioService;
		if ((podcast.playlist != null) && (cache != null)) {
			// Storage state is read once per run, not per item.
			final boolean readable = StorageUtils.isExternalStorageReadable();
			final boolean writable = StorageUtils.isExternalStorageWritable();
			// A null service makes matching false. That keeps current false and guards the service
			// calls in the current-track block below.
			final boolean matching = service != null
					&& podcast.playlist.isSamePlaylist(service.getPlaylist());
			// When the service plays another playlist, no row counts as current.
			final AudioItem currentTrack = matching ? service.getCurrentItem() : AudioItem.empty();
			final int playlistSize = podcast.playlist.size();
			// Cancellation is checked before each item. Changes made so far stay in place, and
			// onPostExecute then skips the refresh.
			for (int i = 0; i < playlistSize && !isCancelled(); i++) {
				final AudioItem item = podcast.playlist.getItem(i);
				// Null rows are skipped, and the pass goes on to the next item.
				if (item == null) {
					continue;
				}
				final String uri = item.getUri();
				final boolean current = matching && item.isSameItem(currentTrack);
				if (cache.contains(uri)) {
					final CacheItem entry = cache.getItem(uri);
					// An entry marked cached whose file is unreadable or missing is unmarked.
					if (entry.isCached() && (!readable || !podcast.isCachedFileAvailable(uri))) {
						cache.setComplete(uri, false);
						modified = true;
					}
					// Without a service only the disk check runs.
					if (service != null) {
						final CacheStatus status = entry.getStatus();
						// When storage is not writable, a queued entry falls to the else branch,
						// which does not match it, so it is left as it is.
						if (writable && status == CacheStatus.QUEUED) {
							// A queued item is resubmitted unless it is already downloaded.
							if (item.isDownloadable() && !entry.isComplete()) {
								// Resubmitting does not set modified, so this on its own never
								// refreshes the list.
								cache.download(uri, false, false);
							}
						} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
								&& !current) {
							// A stale playing or streaming status on a row that is not the current
							// track is cleared.
							cache.setStatus(uri, CacheStatus.STOPPED);
							modified = true;
						}
					}
				}
				// The current track's status follows what the service does with it.
				if (current) {
					// This runs even when the cache has no entry for the uri. A current track that
					// is neither playing nor paused keeps its status.
					if (service.isPlaying()) {
						cache.setStatus(uri, service.isStreaming() ? CacheStatus.STREAMING
								: CacheStatus.PLAYING);
						modified = true;
					} else if (service.isPaused()) {
						cache.setStatus(uri, CacheStatus.PAUSED);
						modified = true;
					}
				}
			}
		}
		return Boolean.valueOf(modified);
	}

	@Override
	protected final void onPostExecute(final Boolean modified) {
		// The adapter is notified only when the task was not cancelled and something changed.
		if (!isCancelled() && modified.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
