package com.mivorio.dev137114.app134164;

/**
 * Chooses how tapping a feed entry is handled: inside the app or in the external browser.
 */
public enum ClickAction {
	/**
	 * Show the RSS content in the app.
	 */
	SHOW_RSS_CONTENT,
	/**
	 * Open the link inside the app.
	 */
	OPEN_LINK_IN_APP,
	/**
	 * Open the link in the default browser.
	 */
	OPEN_LINK_IN_BROWSER
}
