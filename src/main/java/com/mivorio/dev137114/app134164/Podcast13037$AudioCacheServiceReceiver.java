/*
 * Turns audio cache service broadcasts into updates on the owning list activity. Status changes
 * and a loaded cache file refresh the list adapter. A finished or already cached download of a
 * track in the current playlist can start playback of that track. Deleting such a track shows a
 * notice, and error broadcasts show their message as a toast. The activity creates one instance in
 * onStart, registers it for these actions and unregisters it in onStop, so the handlers run only
 * while the activity is started and read its playlist, audioService and adapter fields directly.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13037$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast13037 podcast;

	public Podcast13037$AudioCacheServiceReceiver(Podcast13037 activity) {
		super();
		this.podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter stays null until the activity first fills the list, so the refresh is
			// skipped before then.
			BaseAdapter ad = (BaseAdapter)podcast.getListAdapter();
			if (ad != null) {
				ad.notifyDataSetChanged();
			}        
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			// -1 covers both a URI that is not in the current playlist and an activity with no
			// playlist yet; either way no playback starts.
			int slot = -1;
			if (from != null && from.length() > 0) {
				if (podcast.playlist != null) {
					slot = podcast.playlist.indexOfUri(from);
				}
				// Playback starts only when the sender set the autoplay extra and the track is in
				// the shown playlist. The index found above becomes the TRACK_INDEX of the play
				// intent, so it must be a playlist index, not a list row.
				if (slot != -1 &&
						intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false)) {
					if (podcast.audioService != null) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.setPlayerType(2);
						podcast.audioService.setContinuousPlay(true);
					}
					Intent audioIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
							podcast, AudioService.class);
					audioIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", slot);
					audioIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					podcast.startService(audioIntent);
					// Binding after the start lets the activity reach the running service;
					// startAudioService does nothing if a bind is already done or in progress.
					podcast.startAudioService();
				}
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (from != null && from.length() > 0) {
				int slot = -1;
				if (podcast.playlist != null) {
					slot = podcast.playlist.indexOfUri(from);
				}
				if (slot != -1) {
					Toast.makeText(podcast, R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
			// Only the activity's own cache file starts the track info task and refreshes the
			// list; other files reported as loaded are ignored.
			if (filename != null && filename.equals("Podcast13037_cache.dat")) {
				podcast.trackInfoTask = new TrackInfoTask(podcast);
				if (podcast.trackInfoTask != null) {
					podcast.trackInfoTask.execute();
				}
				BaseAdapter ad = (BaseAdapter)podcast.getListAdapter();
				if (ad != null) {
					ad.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
			String msg = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
			if (msg != null && msg.length() > 0) {
				Toast.makeText(podcast, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
