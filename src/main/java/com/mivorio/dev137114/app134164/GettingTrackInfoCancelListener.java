/*
 * Cancelling acts only while a load is running: it interrupts the loader, drops it and its item,
 * and removes dialog 3 so a later show builds it anew.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

/**
 * Cancelling Podcast 13037's "getting track info" dialog stops the load.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Podcast13037 podcast;

	GettingTrackInfoCancelListener(final Podcast13037 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (podcast.trackInfoLoader != null) {
			podcast.trackInfoLoader.cancel(true);
			podcast.trackInfoLoader = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}

}
