/*
 * Turns audio-cache broadcasts into updates on the episode screen passed to the constructor.
 * onReceive branches on the action. LOADED is checked against the cache file name; every other
 * branch acts only when the broadcast's URI extra equals the screen's current URL, so news about
 * other tracks is ignored. Most branches set the status line through showStatus or showStatusText
 * and then call updateMenuItems so the Download, Cancel and Delete items match the new cache
 * state. DOWNLOADED and ALREADY_IN_CACHE also hide the download bar and record a status in the
 * cache service, and with AUTOPLAY they start playback of the current track. The receiver reads
 * and writes the activity's package-visible fields directly, and onStart registers it while onStop
 * unregisters it.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13039_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver updates, fixed at construction; onStart builds a new receiver
	 * whenever the field holding it is null, so each registration gets its own instance.
	 */
	final Podcast13039_Episode episode;
	
	public Podcast13039_Episode$AudioCacheServiceReceiver(Podcast13039_Episode activity) {
		super();
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// LOADED, DOWNLOADING and STATUS_CHANGE are handled here, and the filter registered in
		// onStart includes them.
		if("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
			// The cache has been loaded - update menu items so
			// the correct "Delete" menu item can be displayed.
			final String cacheFilename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
			// Only the cache file name that onStop saves counts. A LOADED for any other name is
			// ignored, and a missing FILENAME extra reads as null and is skipped.
			if(cacheFilename != null && cacheFilename.equals("Podcast13039_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			// Missing or empty URIs are dropped before the comparison. Only a download of the
			// track on screen refreshes the menu, because a running download changes which of
			// Download and Cancel should be visible.
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					episode.updateMenuItems();
				}
			}
		} else if("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					// The bar is hidden if it is already cached. Otherwise it is found by id and
					// stored in the shared field, so the downloader receiver reuses the same view;
					// a layout without it hides nothing.
					if(null != episode.downloadProgress) 
						episode.downloadProgress.setVisibility(View.GONE);
					else {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						if(null != episode.downloadProgress) {
							episode.downloadProgress.setVisibility(View.GONE);
						}
					}
					episode.updateMenuItems();
					// AUTOPLAY is false when absent. The context menu's download-and-play path
					// sets it to true on the DOWNLOAD intent it sends when the cache service is
					// not bound.
					if(intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false)) {
						Intent startAudioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.showStatus(CacheStatus.PLAYING);
						if(null != from_uri && null != episode.cacheService && null != episode.playlist) {
							// pos stays -1 when no audio service is bound, and then only the
							// status is recorded. Otherwise the player's position is stored along
							// with it, e.g. a position of 42000 is saved together with PLAYING.
							int pos = -1;
							if(null != episode.audioService)
								pos = episode.audioService.getPosition();
							if(pos != -1) {
								episode.cacheService.setSizeAndStatus(from_uri, pos, CacheStatus.PLAYING);
							} else {
								episode.cacheService.setStatus(from_uri, CacheStatus.PLAYING);
							}
						}
						// The track on screen is passed as TRACK_INDEX. Player type 2 is the value
						// this screen uses throughout: startPlayback calls setPlayerType(2), and
						// the audio receiver accepts only type 2.
						startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", episode.currentTrack);
						startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
						// startPlaybackService starts the service and binds to it only if the
						// screen is not bound yet.
						episode.startPlaybackService(startAudioServiceIntent);
					} else {
						// Without AUTOPLAY the same position and status bookkeeping is done, but
						// with DOWNLOADED instead of PLAYING.
						episode.showStatus(CacheStatus.DOWNLOADED);
						if(null != from_uri && null != episode.cacheService && null != episode.playlist) {
							int pos = -1;
							if(null != episode.audioService)
								pos = episode.audioService.getPosition();
							if(pos != -1) {
								episode.cacheService.setSizeAndStatus(from_uri, pos, CacheStatus.DOWNLOADED);
							} else {
								episode.cacheService.setStatus(from_uri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					// Unlike the other branches this one does not call updateMenuItems. The text
					// is shown at once and a toast confirms the deletion.
					episode.showStatusText(context.getString(R.string.status_deleted));

					if(episode.handler != null) {
						// DeleteStatusRunnable is posted to run 4500 ms later on the activity's
						// handler, which is created along with the activity.
						episode.handler.postDelayed(new DeleteStatusRunnable(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					episode.showStatus(CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					final String msg = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is inserted into the error_message format string.
					// An absent or empty one falls back to the generic ERROR label.
					if(msg != null && msg.length() > 0)
						episode.showStatusText(context.getString(R.string.error_message, msg));
					else 
						episode.showStatus(CacheStatus.ERROR);
					episode.updateMenuItems();
				}
			}
		} else if("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries its URI under FILE rather than FROM_URI, and its status as the
			// name of a CacheStatus constant.
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					final String status = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATUS");
					if(status != null) {
						// valueOf throws IllegalArgumentException for a name that is not a
						// CacheStatus constant, and nothing here catches it.
						CacheStatus cacheStatus = CacheStatus.valueOf(status);
						episode.showStatus(cacheStatus);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
