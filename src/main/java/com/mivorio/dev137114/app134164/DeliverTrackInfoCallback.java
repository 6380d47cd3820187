/*
 * Runs once the track info is in hand: it swaps the progress dialog for dialog 2 with fresh state,
 * then logs which way the HTML check came out.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows the radio's track info dialog once the station's metadata has arrived.
 */
final class DeliverTrackInfoCallback implements Runnable {

	final AudioItem item;
	final StreamMetadata metadata;
	final Radio1179 radio;

	DeliverTrackInfoCallback(final Radio1179 parent, final AudioItem itemInfo,
			final StreamMetadata data) {
		super();
		radio = parent;
		item = itemInfo;
		metadata = data;
	}

	@Override
	public final void run() {
		// The progress dialog (3) is removed before dialog 2 is shown, so both are not on screen
		// together.
		radio.removeDialog(3);
		// The item, the metadata, a zero scroll and the showing flag are all set before
		// showDialog(2), so the dialog opens on the new track at its top.
		radio.setTrackInfo(item, metadata);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// The log label records whether the item's URL passed the HTML check.
		if (radio.hasNewTrackHtml(item.getUri())) {
			AnalyticsHelper.logEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			AnalyticsHelper.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}

}
