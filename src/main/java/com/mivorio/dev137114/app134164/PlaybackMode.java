package com.mivorio.dev137114.app134164;

/**
 * Two constants, STREAM and DOWNLOAD_AND_PLAY, selecting how playback is done.
 */
enum PlaybackMode
{
    STREAM, DOWNLOAD_AND_PLAY;
}
