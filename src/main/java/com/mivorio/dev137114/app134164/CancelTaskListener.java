/*
 * When the loading dialog is cancelled, stops the running track-info load with interruption,
 * forgets the task and its item, and removes dialog 3.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

	final Podcast13038 podcast;

	CancelTaskListener(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (podcast.trackInfoLoadTask != null) {
			podcast.trackInfoLoadTask.cancel(true);
			podcast.trackInfoLoadTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}

}
