/*
 * Relays audio service broadcasts to the activity's player controls, but only while the service is
 * playing the activity's own playlist; the isPlayingPlaylist check drops broadcasts for any other
 * playlist. State changes refresh the list rows, position updates move the seek bar and the
 * current time label, and errors replace the track title text.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13037$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13037 podcast;

	public Podcast13037$AudioServiceReceiver(Podcast13037 activity) {
		super();
		this.podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (podcast.isPlayingPlaylist()) {
			if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
				intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
				BaseAdapter ad = (BaseAdapter)podcast.getListAdapter();
				if (ad != null) {
					ad.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
				if (podcast.progressBar != null) {
					// The same position value sets the seek bar and, through
					// FormatUtils.formatDurationMillis, the label text, so both show the same
					// point.
					int position = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
					podcast.progressBar.setProgress(position);
					String s = FormatUtils.formatDurationMillis(position);
					// The label view is looked up once and kept in the activity field for later
					// updates.
					if (podcast.timeCurrentView == null) {
						podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
					}
					if (podcast.timeCurrentView != null) {
						podcast.timeCurrentView.setText(s);
					}
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
				if (s != null) {
					// setTrackTitle also stores the text as statusText, so the error message comes
					// back after the activity is recreated from saved state.
					podcast.setTrackTitle(s);
				}
			}
		}
	}
}
