/*
 * Runs on a background thread over every playlist row and fixes three things in the cache: cached
 * flags for missing files, stale playing or streaming states, and the current track's state from
 * the service. It also resubmits queued downloads. The result says whether any status changed, and
 * onPostExecute asks the adapter to redraw only then.
 */
package com.mivorio.dev137114.app134164;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Run when Podcast 13037's cache index has loaded: reconciles the cache entries with the files on
 * disk and with actual playback, refreshing the list only if something changed.
 */
final class TrackInfoTask extends AsyncTask {

	final Podcast13037 podcast;

	TrackInfoTask(final Podcast13037 parent) {
		super();
		podcast = parent;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean modified = false;
		final AudioCacheService cache = podcast.cacheService;
		if ((podcast.playlist != null) && (cache != null)) {
			// Read once before the loop, so every row is judged against the same storage state.
			final boolean readable = StorageUtils.isExternalStorageReadable();
			final boolean writable = StorageUtils.isExternalStorageWritable();
			final AudioService service = podcast.audioService;
			final boolean matching = service != null && podcast.playlist.isSamePlaylist(service.getPlaylist());
			// When the service plays another playlist, no row counts as current.
			final AudioItem currentTrack = matching ? service.getCurrentItem() : AudioItem.empty();
			final int playlistSize = podcast.playlist.size();
			// Checking isCancelled on each row lets a cancelled task stop early; its partial
			// changes still stand.
			for (int i = 0; i < playlistSize && !isCancelled(); i++) {
				final AudioItem item = podcast.playlist.getItem(i);
				if (item == null) {
					continue;
				}
				final String uri = item.getUri();
				// current is false whenever the service plays another playlist, since matching
				// gates it and currentTrack is then the empty item.
				final boolean current = matching && item.isSameItem(currentTrack);
				if (cache.contains(uri)) {
					final CacheItem entry = cache.getItem(uri);
					// An entry marked cached whose file is unreadable or missing is unmarked.
					if (entry.isCached() && (!readable || !podcast.isDownloaded(uri))) {
						cache.setComplete(uri, false);
						modified = true;
					}
					final CacheStatus status = entry.getStatus();
					if (service != null && writable && status == CacheStatus.QUEUED) {
						// A queued item is resubmitted if it is not downloaded yet.
						if (item.isDownloadable() && !entry.isComplete()) {
							// Resubmitting changes no status here, so modified stays unchanged.
							cache.download(uri, false, false);
						}
					} else if (service != null && (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
							&& !current) {
						// A playing or streaming status left on a row that is not the current track.
						cache.setStatus(uri, CacheStatus.STOPPED);
						modified = true;
					}
				}
				// The current track's status follows what the service does.
				if (current) {
					// A stopped service leaves the current row's status as it is.
					if (service.isPlaying()) {
						cache.setStatus(uri, service.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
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
	protected final void onPostExecute(final Object result) {
		// A cancelled task never redraws, even if it changed entries.
		if (!isCancelled() && ((Boolean) result).booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
