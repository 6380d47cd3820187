/*
 * Both paths end in applyTrackInfo, so the radio screen always gets an answer: real metadata, or
 * the empty instance after any error.
 */
package com.mivorio.dev137114.app134164;

/**
 * Hands a station's status page (7.html) to the radio screen. A page that is not a status page
 * (-1) or an HTTP error (-3) marks the stream's URL so the next request shows the station's own
 * info at once; on any error the dialog shows that info instead of waiting.
 */
final class TrackInfoHtmlCallback implements TrackListener {

	final Radio1179 radio;
	final AudioItem item;

	TrackInfoHtmlCallback(final Radio1179 parent, final AudioItem music) {
		radio = parent;
		item = music;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		radio.applyTrackInfo(item, metadata);
	}

	@Override
	public final void onError(final String html, final int error) {
		// Code -2, an unreachable server, leaves lastBad7Html unchanged.
		switch (error) {
		case -3:
		case -1:
			radio.lastBad7Html = html;
			break;
		}
		radio.applyTrackInfo(item, StreamMetadata.empty());
	}

}
