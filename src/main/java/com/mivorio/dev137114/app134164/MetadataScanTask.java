/*
 * Uses two loops over the playlist, chosen by whether an audio service exists. With a service, it
 * checks disk state, queued downloads and playback statuses. Without one, it only unmarks entries
 * whose cached files cannot be found. Every correction is a call on cacheService and sets
 * modified, and onPostExecute reads that flag on the UI thread.
 */
package com.mivorio.dev137114.app134164;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background check that reconciles cache entries with the files on disk and with actual playback,
 * refreshing the list only if something changed.
 */
final class MetadataScanTask extends AsyncTask {

	final Podcast8742 podcast;

	public MetadataScanTask(final Podcast8742 parent) {
		super();
		podcast = parent;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean modified = false;
		if ((podcast.playlist != null) && (podcast.cacheService != null)) {
			// Storage state is read once per run, not per item.
			boolean readable = StorageUtils.isExternalStorageReadable();
			boolean writable = StorageUtils.isExternalStorageWritable();
			// The service is checked once here, and each branch then runs its own loop.
			if (podcast.audioService != null) {
				final boolean matching = podcast.playlist
						.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the service plays another playlist, an empty item is compared against, so
				// no row counts as current.
				final AudioItem currentTrack = matching ? podcast.audioService
						.getCurrentItem() : AudioItem.empty();
				final int playlistSize = podcast.playlist.size();
				for (int i = 0; i < playlistSize; i++) {
					// Stops early on cancel, and any partial changes stay written.
					if (isCancelled()) {
						break;
					}
					final AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						final String station = item.getUri();
						// When the playlists differ this compares against the empty item, so
						// sameItem is only used together with matching.
						final boolean sameItem = item.isSameItem(currentTrack);
						if (podcast.cacheService.contains(station)) {
							final CacheItem cache = podcast.cacheService
									.getItem(station);
							if (cache.isCached()) {
								// An entry marked cached whose file is unreadable or missing is
								// unmarked.
								if (!readable || !podcast.hasCachedFile(station)) {
									podcast.cacheService.setComplete(station, false);
									modified = true;
								}
							}
							CacheStatus status = cache.getStatus();
							// Queued downloads are resubmitted only while storage is writable.
							if (writable && status == CacheStatus.QUEUED) {
								// We have an item in the queue, ensure it
								// is being serviced if not already downloaded
								if (item.isDownloadable()) {
									if (!cache.isComplete()) {
										podcast.cacheService
												.download(item.getUri(),
														false, false);
									}
								}
							} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
									&& !(matching && sameItem)) {
								// A playing or streaming item that is not
								// the item currently being played
								podcast.cacheService.setStatus(station,
										CacheStatus.STOPPED);
								// Clears a stale playing or streaming status left on a row that is
								// not the current track.
								modified = true;
							}
						}
						// Validate any playing status is accurate
						if (matching && sameItem) {
							// Playing takes precedence over paused. A current track in neither
							// state keeps the status it had, and this runs even for uris the cache
							// does not contain.
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.cacheService.setStatus(station,
											CacheStatus.STREAMING);
									modified = true;
								} else {
									podcast.cacheService.setStatus(station,
											CacheStatus.PLAYING);
									modified = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.cacheService.setStatus(station,
										CacheStatus.PAUSED);
								modified = true;
							}
						}
					}
				}
			} else {
				// Without a service only the disk check runs, so playback statuses are left
				// untouched.
				final int playlistSize = podcast.playlist.size();
				for (int i = 0; i < playlistSize; i++) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String station = item.getUri();
						if (podcast.cacheService.contains(station)) {
							final CacheItem cache = podcast.cacheService
									.getItem(station);
							if (cache.isCached()) {
								if (!readable || !podcast.hasCachedFile(station)) {
									podcast.cacheService.setComplete(station, false);
									modified = true;
								}
							}
						}
					}
				}
			}
		}
		// Boxed because the task is untyped; onPostExecute casts it back.
		return new Boolean(modified);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// The adapter is notified only when the task was not cancelled and something changed.
		boolean modified = ((Boolean) result).booleanValue();
		if (!isCancelled() && modified) {
			final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * After a cancel, AsyncTask calls this instead of onPostExecute, so a cancelled scan never
	 * refreshes the list, whatever it changed.
	 */
	@Override
	protected final void onCancelled() {
		// NO-OP
	}

}
