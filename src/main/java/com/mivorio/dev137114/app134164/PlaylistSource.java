/*
 * Playlist parcels this by ordinal and PlaylistLoader saves it by name.
 */
package com.mivorio.dev137114.app134164;

/**
 * Who made a playlist: the user's screen (MANUAL) or the app on its own (AUTOMATIC).
 */
public enum PlaylistSource {
    MANUAL, AUTOMATIC;
}
