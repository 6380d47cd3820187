/*
 * Handles audio cache service broadcasts for the podcast list activity it is built with. Status
 * changes and cache loads redraw the list. A finished or already-cached download of a track in the
 * current playlist starts playback when the AUTOPLAY extra is true. Deletions and errors become
 * long toasts. It is registered without a handler, so onReceive runs on the main thread and can
 * touch the activity's package-visible fields directly; onStart registers it and onStop
 * unregisters it.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13039$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast13039 podcast;

	public Podcast13039$AudioCacheServiceReceiver(Podcast13039 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast13039 scope = this.podcast;
		
		String action = intent.getAction();
		if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// -1 covers two cases: there is no playlist, or the URI is not in it. Either way
				// autoplay is skipped.
				int index = -1;
				if (this.podcast.playlist != null) {
					index = this.podcast.playlist.indexOfUri(fromUri);
				}
				if (index != -1) {
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
					if (autoPlay) {
						// Without a bound service, only the PLAY intent below carries the track
						// index and player type. startAudioService then binds, and it does nothing
						// if a connection already exists or is pending.
						if (podcast.audioService != null) {
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.setPlayerType(2);
							podcast.audioService.setContinuousPlay(true);
						}
						Intent actionIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, podcast, AudioService.class);
						actionIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", index);
						actionIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
						podcast.startService(actionIntent);
						podcast.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// The toast appears only for URIs in this activity's playlist; deletions of other
				// tracks pass silently.
				boolean isInPlaylist = this.podcast.playlist != null && this.podcast.playlist.indexOfUri(fromUri) != -1;
				if (isInPlaylist) {
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
			// Only the cache file named here starts a sync task. The new task replaces
			// cacheLoadTask, which onStop cancels.
			if (filename != null && filename.equals("Podcast13039_cache.dat")) {
				scope.cacheLoadTask = new PodcastCacheSyncTask(podcast);
				if (scope.cacheLoadTask != null) {
					scope.cacheLoadTask.execute();
				}
				BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
				
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
