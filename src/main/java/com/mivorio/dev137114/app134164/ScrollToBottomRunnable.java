/*
 * Scrolls vertically to Radio1179's trackInfoScrollY, read when run executes, with the horizontal
 * offset kept at 0; the view and screen are fixed at construction.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the radio's track info view, posted to run after layout.
 */
final class ScrollToBottomRunnable implements Runnable {

	final Radio1179 radio;
	final ScrollView scrollView;

	ScrollToBottomRunnable(final Radio1179 parent, final ScrollView scrollNew) {
		super();
		radio = parent;
		scrollView = scrollNew;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
