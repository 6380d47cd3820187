/*
 * Plain constants with no fields or behaviour; other code compares or switches on them.
 */
package com.mivorio.dev137114.app134164;

/**
 * What a playlist plays after its current track ends.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS;
}
