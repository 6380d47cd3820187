/*
 * The lifecycle states the controller tracks for its wrapped MediaPlayer.
 */
package com.mivorio.dev137114.app134164;

public enum PlayerState
{
    IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED, RELEASING, RELEASED;
}
