/*
 * Updates the player controls of a Radio1179 screen from the audio service's broadcasts, but only
 * while that screen's playlist is the one the service holds; broadcasts about any other playlist
 * are dropped. The action string picks the branch. State changes redraw the buttons, seek bar,
 * clock and title, then make the list adapter redraw its rows. Position changes move the bar and
 * clock, and now-playing text and error messages replace the title. All work goes through
 * package-visible members of the activity given to the constructor, so the receiver reads its
 * audioService, seekBar and statusText fields directly.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio1179$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once at construction; every branch reads and writes the screen through it.
     */
    final Radio1179 radio;

    public Radio1179$AudioServiceReceiver(Radio1179 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        // False when the service is unbound, the screen has no playlist, or the service holds a
        // different playlist, so nothing below runs in those cases.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
                // The extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf throws on a null or unknown name.
                PlaybackState state = PlaybackState.valueOf(data.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE"));
                switch (state) {
                    // A new track is loading: the title comes from the service, pause is shown,
                    // the blink stops, and the bar and clock go back to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // Passing true shows pause here, because updatePlayPauseButtons also
                        // requires isPlayingThisPlaylist, which was just checked.
                        radio.updatePlayPauseButtons(true);
                        radio.startPositionTimer();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        // The title is cleared only when it shows something other than the
                        // no-track text, so that message stays visible after a stop.
                        radio.resetPosition();
                        radio.updatePlayPauseButtons(false);
                        radio.startPositionTimer();
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.startPositionTimer();
                        break;
                    // Paused starts the ticker, the reverse of the Preparing, Stopped and Playing
                    // branches, which stop it.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.pausePositionTimer();
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state, including states that fall through to
                // default.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The position is in milliseconds, matching the bar's max, which
                    // updateNowPlaying sets from the duration; a missing extra counts as 0.
                    int position = data.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(FormatUtils.formatDurationMillis(position));
                } else {
                    // The bar is null after onStop clears it or when the layout has none, so only
                    // the clock text changes then.
                    int position = data.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
                    radio.setTimeText(FormatUtils.formatDurationMillis(position));
                }
            } else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String now_playing_text = data.getStringExtra("com.mivorio.dev137114.app134164.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. Real text is blanked instead
                // when the service is stopped and the title shows something other than no-track,
                // which matches the Stopped branch.
                if (now_playing_text == null || now_playing_text.length() == 0) {
                    now_playing_text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getPlaybackState() == PlaybackState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    now_playing_text = "";
                }
                radio.setTrackTitle(now_playing_text);
            } else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title unchanged.
                String error_text = data.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
                if (error_text != null) {
                    radio.setTrackTitle(error_text);
                }
            }
        }
    }
}
