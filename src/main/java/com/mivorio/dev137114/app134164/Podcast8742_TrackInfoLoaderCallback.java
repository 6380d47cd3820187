/*
 * Runs once a track's metadata has loaded. It drops dialog 3 and the finished task, copies the
 * item's title and description and the metadata's artist, album and year into the screen's track
 * info fields, and shows dialog 2 with the scroll reset. With null metadata, artist, album and
 * year are left empty.
 */
package com.mivorio.dev137114.app134164;

/**
 * Fills the track info fields from loaded media metadata and shows dialog 2.
 */
final class Podcast8742_TrackInfoLoaderCallback implements MetadataListener {

	final Podcast8742 podcast;
	final AudioItem item;

	Podcast8742_TrackInfoLoaderCallback(final Podcast8742 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void onMetadataLoaded(final MediaInfo metadata) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		AnalyticsHelper
				.logEvent("Podcast", "Show Track Info", "MediaMetadata");
	}

}
