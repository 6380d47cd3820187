/*
 * Relays audio service broadcasts to the list screen, but only while the service is playing this
 * screen's playlist, which is checked before the action is looked at. A state change redraws the
 * list rows. A position change moves the seek bar and writes the formatted time. An error replaces
 * the track title with its message.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13038$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13038 podcast;

    public Podcast13038$AudioServiceReceiver(Podcast13038 activity) {
        super();

        this.podcast = activity;
    }

    @Override
    public void onReceive(Context context,
            Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false when the service is not bound or no playlist exists, so
        // those broadcasts are dropped here along with those about other playlists.
        if (!podcast.isPlayingThisPlaylist())
            return;

        if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");

            int playerType = intent.getIntExtra(
                    "com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);

            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
            // onStop sets progressBar to null, so position updates are skipped after a stop until
            // the field is set again.
            if (podcast.progressBar != null) {
                int progress = intent.getIntExtra(
                        "com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
                podcast.progressBar.setProgress(progress);

                // The time view is looked up on first use and cached in the activity. The
                // SEEK_POSITION value, which defaults to 0, is formatted by
                // FormatUtils.formatDurationMillis.
                if (podcast.currentTimeView == null)
                    podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
                if (podcast.currentTimeView != null)
                    podcast.currentTimeView.setText(FormatUtils
                            .formatDurationMillis(progress));
            }
        }
        else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action))
            ;
        else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action))
            ;
        else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");

            // setTrackTitle also stores the text in statusText, so the error is saved in
            // onSaveInstanceState and shown again after the activity is recreated.
            if (errorMessage != null)
                podcast.setTrackTitle(errorMessage);
        }
    }
}
