/*
 * Keeps its Radio1179 and writes false to showingTrackInfo when the dialog is cancelled; a plain
 * dismiss without cancel does not call it.
 */
package com.mivorio.dev137114.app134164;

import android.content.DialogInterface;

/**
 * Clears the flag when the radio's track info dialog is cancelled, so it is not reshown.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

	final Radio1179 radio;

	CancelListener(final Radio1179 parent) {
		super();
		radio = parent;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
