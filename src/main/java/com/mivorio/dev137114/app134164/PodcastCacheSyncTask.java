/*
 * Background check that brings the cache entries of a Podcast13039 playlist in line with reality.
 * For each track with a cache entry, it clears the complete flag when the file cannot be read,
 * starts downloads for queued remote tracks and resets stale playing or streaming statuses to
 * STOPPED. When the audio service plays this playlist, the current track gets its live status:
 * STREAMING, PLAYING or PAUSED. The result tells onPostExecute whether any entry changed, and only
 * then is the list refreshed.
 */
package com.mivorio.dev137114.app134164;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: the parameters are ignored and the result is a Boolean.
 */
final class PodcastCacheSyncTask extends AsyncTask {
    final Podcast13039 podcast;

    public PodcastCacheSyncTask(Podcast13039 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(@SuppressWarnings("unused") Object[] params) {
        // This becomes true on any status or flag change; starting a download does not set it.
        boolean modified = false;
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Storage state is read once per run, not once per track.
            boolean hasRead = StorageUtils.isExternalStorageReadable();
            boolean hasWrite = StorageUtils.isExternalStorageWritable();
            if (podcast.audioService != null) {
                boolean isSamePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // When the service plays another playlist, the current item is an empty AudioItem,
                // and the isSamePlaylist checks below exclude it anyway.
                AudioItem currentItem = isSamePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                // The count is fixed at the start, so tracks added during the run are not visited.
                int count = podcast.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked before each track; a cancelled task stops between
                    // tracks, and AsyncTask then calls onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String filename = item.getUri();
                        boolean isSameItem = item.isSameItem(currentItem);

                        if (podcast.audioCacheService.contains(filename)) {
                            CacheItem entry = podcast.audioCacheService.getItem(filename);
                            // A complete flag is cleared for any entry whose cached file is missing
                            // or whose storage cannot be read.
                            if (entry.isComplete()) {
                                // Despite its name, isPlaying here means the storage is readable
                                // and the cached file exists.
                                boolean isPlaying = hasRead && podcast.isCachedFileExisting(filename);
                                if (!isPlaying) {
                                    podcast.audioCacheService.setComplete(filename, false);
                                    modified = true;
                                }
                            }
                            CacheStatus status = entry.getStatus();
                            // A queued entry is downloaded only with writable storage, only if the
                            // item is downloadable and only for a non-local track type.
                            if (hasWrite && status == CacheStatus.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!item.getTrackType().isLocal()) {
                                        podcast.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING status is kept only for the service's
                                // current item in this playlist; for example, a track left
                                // STREAMING after the service moved on becomes STOPPED.
                                if (!isSamePlaylist || !isSameItem) {
                                    podcast.audioCacheService.setStatus(filename, CacheStatus.STOPPED);
                                    modified = true;
                                }
                            }
                        }
                        // This runs whether or not the track had a cache entry, so the live track
                        // gets a status set even when contains returned false.
                        if (isSamePlaylist && isSameItem) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(filename, CacheStatus.STREAMING);
                                    modified = true;
                                } else {
                                    podcast.audioCacheService.setStatus(filename, CacheStatus.PLAYING);
                                    modified = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(filename, CacheStatus.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the complete-flag check runs: no downloads start
                // and no statuses change.
                int count = podcast.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String filename = item.getUri();
                        if (podcast.audioCacheService.contains(filename)) {
                            CacheItem entry = podcast.audioCacheService.getItem(filename);
                            if (entry.isComplete()) {
                                boolean isPlaying = hasRead && podcast.isCachedFileExisting(filename);
                                if (!isPlaying) {
                                    podcast.audioCacheService.setComplete(filename, false);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (podcast.playlist != null) {
                AudioCacheService service = podcast.audioCacheService;
            }
        }
        // The flag is boxed because the raw AsyncTask result is an Object.
        return new Boolean(modified);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean modified = (Boolean) result;
        // The list is redrawn only when an entry changed, which avoids rebinding every row on each
        // check.
        if (!isCancelled() && modified) {
            // The cast to BaseAdapter assumes the list adapter provides notifyDataSetChanged.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
