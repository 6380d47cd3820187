/*
 * Codes map to constants by name, and two predicates group them: files already on the device, and
 * live streams.
 */
package com.mivorio.dev137114.app134164;

/**
 * The kind of a playlist entry, parsed from the code in a screen's *_track_types array: the code
 * is the constant's name in lower case ("asset", "local", "remote", "stream", "feed").
 */
public enum TrackType {
    /** A file under the playlist's folder in the app's assets. */
    ASSET,
    /** A file: URL on the device. */
    LOCAL,
    /** An http(s) file that may be streamed or downloaded to the cache. */
    REMOTE,
    /** A live stream (SHOUTcast or Icecast) with in-stream titles; never cached. */
    STREAM,
    /** A podcast RSS feed; a playlist expander replaces it with the feed's episodes. */
    FEED;

    static TrackType fromCode(String code) {
        try {
            // The code is trimmed and upper-cased in the US locale, so " Stream " gives STREAM
            // whatever the device language.
            return valueOf(code.trim().toUpperCase(java.util.Locale.US));
        } catch (RuntimeException e) {
            return REMOTE;
        }
    }

    /** True for a file already on the device, which needs no download. */
    public boolean isLocal() {
        return this == ASSET || this == LOCAL;
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
