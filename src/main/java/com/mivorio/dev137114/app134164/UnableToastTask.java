/*
 * Removes loading dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.mivorio.dev137114.app134164;

import android.widget.Toast;

final class UnableToastTask implements Runnable {

	final Podcast13038 podcast;

	UnableToastTask(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
