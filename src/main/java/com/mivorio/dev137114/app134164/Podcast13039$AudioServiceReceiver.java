/*
 * Mirrors the audio service's playback broadcasts into the list activity. Every action is ignored
 * unless isPlayingPlaylist reports that the service plays this activity's playlist, so another
 * screen's playback never moves this seek bar. State changes redraw the rows, position updates
 * move the seek bar and the time label, and errors replace the status text.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13039$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast13039 podcast;

	public Podcast13039$AudioServiceReceiver(Podcast13039 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (podcast.isPlayingPlaylist()) {
			if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop sets seekBar to null, so position updates arriving before it is set again
				// are dropped. The same value feeds both setProgress and formatDurationMillis, so
				// the bar and the label always agree.
				if (this.podcast.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
					this.podcast.seekBar.setProgress(seekPosition);
					if (this.podcast.currentTimeView == null) {
						this.podcast.currentTimeView = (TextView) this.podcast.findViewById(R.id.time_current);
					}
					if (this.podcast.currentTimeView != null) {
						this.podcast.currentTimeView.setText(FormatUtils.formatDurationMillis(seekPosition));
					}
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.podcast.setStatusText(errorMessage);
				}
			}
		}
	}
}
