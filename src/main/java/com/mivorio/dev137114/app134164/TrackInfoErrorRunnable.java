/*
 * Gives the same fallback as the other screens' error runnables, but also clears trackInfoTask and
 * gettingTrackInfo so Radio1179 treats the load as finished.
 */
package com.mivorio.dev137114.app134164;

/**
 * Shows the radio's track info using only the item's fields when the asset can't be opened.
 */
final class TrackInfoErrorRunnable implements Runnable {

	final Radio1179 radio;
	final AudioItem item;

	TrackInfoErrorRunnable(final Radio1179 parent, final AudioItem itemInfo) {
		super();
		radio = parent;
		item = itemInfo;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.gettingTrackInfo = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		// Artist, album, year and SHOUTcast text are blanked so no values from an earlier item
		// remain beside this title.
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		AnalyticsHelper.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
