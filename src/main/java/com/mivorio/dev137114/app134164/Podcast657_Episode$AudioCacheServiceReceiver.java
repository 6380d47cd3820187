/*
 * Mirrors the cache service's broadcasts onto the episode screen that owns this receiver. Most
 * actions carry a file key, and only events whose key equals the screen's current file change
 * anything, so broadcasts about other episodes are ignored. LOADED is matched by cache file name
 * instead. Matching events update the status text, the download progress bar and menu visibility
 * through the screen's shared fields. A finished download with the autoplay flag also records
 * PLAYING in the cache and starts the audio service on the shown track.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast657_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose fields this receiver reads and writes. The screen registers the receiver in
	 * onStart and unregisters it in onStop, so events only arrive while it is started.
	 */
	final Podcast657_Episode episode;

	public Podcast657_Episode$AudioCacheServiceReceiver(Podcast657_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
			// LOADED reports the whole cache file having been read, so it is matched by the cache
			// file name that the screen saves and loads, not by an episode URI.
			if (filename != null && filename.equals("Podcast657_cache.dat")) {
				episode.updateMenuVisibility();
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			// The length check matters because getCurrentFile returns "" when there is no playlist
			// or item, and an empty extra would otherwise match that empty string.
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				episode.updateMenuVisibility();
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				// The bar is looked up once and kept on the screen. It is hidden here because the
				// download has finished.
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);

				episode.updateMenuVisibility();

				// A broadcast without the extra defaults to false, which takes the branch that
				// only marks the file as downloaded.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
				if (autoplay) {
					Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);

					episode.setStatus(CacheStatus.PLAYING);
					if (episode.audioCache != null && episode.playlist != null) {
						// The service position is -1 when the service is unbound, which selects
						// the status-only update. For example, position 93000 stores both that
						// position and PLAYING for the file.
						int pos = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (pos != -1) {
							episode.audioCache.setSizeAndStatus(file, pos, CacheStatus.PLAYING);
						} else {
							episode.audioCache.setStatus(file, CacheStatus.PLAYING);
						}
					}

					// Player type 2 is the value that AudioServiceReceiver requires before it
					// applies state broadcasts to this screen.
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", episode.currentTrack);
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					
					episode.startAudioService(svcIntent);
				} else {
					episode.setStatus(CacheStatus.DOWNLOADED);
					if (episode.audioCache != null && episode.playlist != null) {
						int pos = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (pos != -1) {
							episode.audioCache.setSizeAndStatus(file, pos, CacheStatus.DOWNLOADED);
						} else {
							episode.audioCache.setStatus(file, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				episode.showStatus(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// ClearStatusTask runs 4.5 seconds later to clear the deleted message. Nothing
					// is posted if the screen has no handler.
					episode.handler.postDelayed(new ClearStatusTask(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				episode.setStatus(CacheStatus.CANCELLED);
				episode.updateMenuVisibility();
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.setStatus(CacheStatus.ERROR);
				}
				episode.updateMenuVisibility();
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				String statusString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATUS");
				if (statusString != null) {
					// valueOf needs the exact name of a CacheStatus constant and throws
					// IllegalArgumentException for any other text.
					CacheStatus statusType = CacheStatus.valueOf(statusString);
					episode.setStatus(statusType);
					episode.updateMenuVisibility();
				}
			}
		}
	}
}
