/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen no longer records the
 * track-info dialog as showing.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {

	final Podcast13038 podcast;

	DismissListener(final Podcast13038 parent) {
		super();
		podcast = parent;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}

}
