/*
 * AudioService passes MANUAL to Playlist.moveToNext for the skip action and AUTOMATIC after a
 * track completes.
 */
package com.mivorio.dev137114.app134164;

/**
 * Why a playlist moves on: the user asked (MANUAL) or the track ended (AUTOMATIC). Only an
 * automatic advance repeats the current track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceReason {
    MANUAL, AUTOMATIC;
}
