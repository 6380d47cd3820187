/*
 * Receives a file's media metadata for Radio1179 and turns it into the dialog fields; a null
 * result still shows the dialog, with only the title and description.
 */
package com.mivorio.dev137114.app134164;

/**
 * Fills the radio's track info fields from loaded media metadata and shows dialog 2.
 */
final class TrackInfoResultCallback implements MetadataListener {

	final Radio1179 radio;
	final AudioItem item;

	TrackInfoResultCallback(final Radio1179 parent, final AudioItem itemInfo) {
		super();
		radio = parent;
		item = itemInfo;
	}

	@Override
	public final void onMetadataLoaded(final MediaInfo metadata) {
		radio.removeDialog(3);
		// The finished load is forgotten before the dialog shows.
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Media metadata has no SHOUTcast text, so it is always blank on this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// Cleared along with the task so the screen no longer counts a request as pending.
		radio.gettingTrackInfo = null;
		radio.showDialog(2);
		AnalyticsHelper.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}

}
