/*
 * Renaming a constant changes the text that is stored and broadcast.
 */
package com.mivorio.dev137114.app134164;

/**
 * The status a playlist manager keeps in its preferences and sends in its broadcasts, by name().
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING;
}
