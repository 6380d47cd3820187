/*
 * Bound to Podcast8742's dialog 3.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the load task.
 */
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {

	final Podcast8742 podcast;

	TrackInfoLoadCancelListener(final Podcast8742 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// With no task running, cancelling does nothing. Otherwise the task is interrupted if
		// running, its item is forgotten, and dialog 3 is removed so showDialog builds it anew
		// next time.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}

}
