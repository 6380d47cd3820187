/*
 * Opens the track-info dialog after a metadata load fails. It removes loading dialog 3, forgets
 * the task and item, fills title and description from the item with all other fields empty, resets
 * the scroll, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev137114.app134164;

final class TrackInfoErrorTask implements Runnable {

	final Podcast13038 podcast;
	final AudioItem item;

	TrackInfoErrorTask(final Podcast13038 parent, final AudioItem itemInfo) {
		super();
		podcast = parent;
		item = itemInfo;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoLoadTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		AnalyticsHelper.logEvent("Podcast", "Show Track Info",
				"Error (AssetFileDescriptor)");
	}

}
