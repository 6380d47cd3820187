/*
 * Only clears the flag. The dialog closes by itself, because a dialog button click dismisses it.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button clears the same flag as cancelling does.
 */
final class OkClickListener implements DialogInterface.OnClickListener {

	final Radio1179 radio;

	OkClickListener(final Radio1179 parent) {
		super();
		radio = parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}

}
