/*
 * Drops dialog 3 first, so the toast shows over the screen rather than over the loading dialog,
 * and a later showDialog(3) creates the dialog anew.
 */
package com.mivorio.dev137114.app134164;

import android.widget.Toast;

/**
 * Dismisses Podcast657's loading dialog and says the track info could not be had.
 */
final class NullTrackInfoPoster implements Runnable {

	final Podcast657 podcast;

	NullTrackInfoPoster(final Podcast657 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
