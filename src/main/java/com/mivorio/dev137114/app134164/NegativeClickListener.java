/*
 * Handles the dialog's negative button by clearing showingTrackInfo; the platform closes an alert
 * dialog after a button click.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

	final Podcast13038 podcast;

	NegativeClickListener(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onClick(final DialogInterface arg0, final int arg1) {
		podcast.showingTrackInfo = false;
	}

}
