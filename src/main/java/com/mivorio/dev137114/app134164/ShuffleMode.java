/*
 * Two plain constants with no fields or behaviour of their own.
 */
package com.mivorio.dev137114.app134164;

/**
 * The order in which a playlist advances: in list order or at random.
 */
public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE;
}
