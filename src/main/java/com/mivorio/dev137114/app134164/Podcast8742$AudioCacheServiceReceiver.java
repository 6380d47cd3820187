/*
 * Reacts to broadcasts from the audio cache service on behalf of the list activity it was built
 * with. A status change redraws the list rows. A finished or already-cached download of a track in
 * the current playlist starts playing that track when the broadcast carries the autoplay extra.
 * Deleting such a track shows a notice, loading the screen's cache file starts a metadata scan,
 * and error text is shown as a toast. It reads and writes the activity's package-visible fields
 * directly, so it acts only while the activity has it registered, which is from onStart to onStop.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
	 * BroadcastReceiver for handling broadcasts from 
	 * AudioCacheService
	 */
	public class Podcast8742$AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * The activity whose list, playlist and service fields this receiver reads and updates; it
		 * is fixed at construction.
		 */
		final Podcast8742 activity;
		
	    public Podcast8742$AudioCacheServiceReceiver(Podcast8742 activity) {
	    	super();
	    	this.activity = activity;
	    }
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final Podcast8742 activity = this.activity;
			final String action = intent.getAction();
			// Row state is drawn from the cache, so any status change only needs a redraw; the
			// adapter can still be null before the first updateListAdapter call.
			if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				// An absent or empty URI is ignored, and so is a URI that indexOfUri cannot find
				// in the current playlist (-1), including the case where no playlist is loaded
				// yet.
				if (uri != null && uri.length() > 0) {
				 	int index = activity.playlist != null ? 
				 			activity.playlist.indexOfUri(uri) 
				 			: -1;
				 	if (index != -1) {
				 		// The extra defaults to false, so a download without it only changes the
				 		// row and never starts playback.
				 		boolean autoPlay = intent.getBooleanExtra(
				 				"com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
				 		if (autoPlay) {
					    	// The bound service gets this playlist before the play intent is sent,
					    	// so TRACK_INDEX is read against it; if the service is not bound yet,
					    	// the intent alone carries the index and player type 2.
					    	if (activity.audioService != null) {
					    		activity.audioService.setPlaylist(activity.playlist);
					    		activity.audioService.setPlayerType(2);
					    		activity.audioService.setContinuousPlay(true);
					    	}
					    	Intent serviceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", 
				        			null, activity, AudioService.class);
					    	serviceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", index);
							serviceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					    	activity.startService(serviceIntent);
					    	// Binds after starting so the activity receives the service reference;
					    	// startAudioService does nothing when a bind already exists or is
					    	// pending.
					    	activity.startAudioService();
				 		}
				 	}
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
				 	int index = activity.playlist != null ? 
				 			activity.playlist.indexOfUri(uri) 
				 			: -1;
				 	// The deletion notice appears only for tracks of the current playlist.
				 	if (index != -1) {
				 		Toast.makeText(activity, R.string.downloaded_file_deleted,
				 				Toast.LENGTH_LONG).show();
				 	}
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
				// Only the load of this screen's cache file triggers the scan; LOADED broadcasts
				// that name other files are ignored.
				if (filename != null &&
        				filename.equals("Podcast8742_cache.dat")) {
					// Start loading metadata
					activity.metadataTask = new MetadataScanTask(activity);
					if (activity.metadataTask != null) {
						activity.metadataTask.execute(new Void[0]);
					}
					// Redraws the rows so they pick up the state the cache has just loaded.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	 	 			if (adapter != null) {
	 	 				adapter.notifyDataSetChanged();
	 	 			}
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
				// Errors without message text are dropped without any notice.
				if (text != null && text.length() > 0) {
					Toast toast = Toast.makeText(activity, text,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}
