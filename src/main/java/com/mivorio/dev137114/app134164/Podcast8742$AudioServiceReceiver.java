/*
 * Mirrors audio service broadcasts into the list activity's views, but only while the service is
 * playing the same playlist the activity shows. A state change redraws the rows, a position change
 * moves the seek bar and the current-time label, and an error message replaces the status text.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
	 * BroadcastReceiver for handling broadcasts from
	 * AudioService
	 */
	public class Podcast8742$AudioServiceReceiver extends BroadcastReceiver {
		final Podcast8742 activity;
		
	    public Podcast8742$AudioServiceReceiver(Podcast8742 activity) {
	    	super();
	    	this.activity = activity;
	    }
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// isPlayingPlaylist needs a bound service whose playlist matches the one shown, so
			// broadcasts about any other playlist, or ones that arrive before binding, are
			// ignored.
			if (activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
					final String state = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
					final int type = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
					
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
					// seekBar is null after onStop, and position updates are skipped while it is
					// null.
					if (activity.seekBar != null) {
						final int progress = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(progress);
						// The time label is looked up once and then cached in the activity; the
						// position is formatted as milliseconds by formatDurationMillis.
						if (activity.currentTimeView == null) {
							activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
						}
						if (activity.currentTimeView != null) {
							activity.currentTimeView.setText(FormatUtils.formatDurationMillis(progress));
						}
					}
					
				} else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					
				} else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
					
				} else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
					// setStatusText also stores the text, so it is restored after rotation through
					// the saved state.
					if (text != null) {
						activity.setStatusText(text);
					}
				}
			}
		}
	}
