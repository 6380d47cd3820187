/*
 * Removes dialog 3 rather than dismissing it, so a later showDialog(3) builds it afresh. It then
 * shows a long toast with the failure message.
 */
package com.mivorio.dev137114.app134164;

import android.widget.Toast;

/**
 * Dismisses Podcast 13037's loading dialog and tells the user the track info could not be fetched.
 */
final class MissingTrackInfoRunnable implements Runnable {

	final Podcast13037 podcast;

	MissingTrackInfoRunnable(final Podcast13037 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
