/*
 * Playlist parcels this by ordinal, so keep the constants' order.
 */
package com.mivorio.dev137114.app134164;

/**
 * What the audio service is doing; sent by name() in STATE_CHANGED and read back with valueOf.
 */
public enum PlaybackState {
    Preparing, Playing, Paused, Stopped;
}
