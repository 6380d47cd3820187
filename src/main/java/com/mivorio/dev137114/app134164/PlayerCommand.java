/*
 * Each constant carries the set of PlayerState values in which its call may be made, so a caller
 * can check isValidIn before touching the player. NONE accepts every state and RELEASE every state
 * but RELEASED. Only the tracked commands replace the controller's current action; the three
 * queries leave it alone.
 */
package com.mivorio.dev137114.app134164;

import static com.mivorio.dev137114.app134164.PlayerState.*;

import java.util.EnumSet;

/**
 * The MediaPlayer calls MediaPlayerController makes, each with the player states it is valid in
 * (the table in android.media.MediaPlayer's documentation).
 */
public enum PlayerCommand {
    NONE(EnumSet.allOf(PlayerState.class)),
    SET_DATA_SOURCE(EnumSet.of(IDLE)),
    PREPARE_ASYNC(EnumSet.of(INITIALIZED, STOPPED)),
    START(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    PAUSE(EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
    STOP(EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),
    SEEK_TO(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_VOLUME(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_LOOPING(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_AUDIO_STREAM_TYPE(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    IS_PLAYING(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    GET_DURATION(EnumSet.of(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    RESET(EnumSet.of(IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR)),
    RELEASE(EnumSet.complementOf(EnumSet.of(RELEASED)));

    private final EnumSet<PlayerState> validStates;

    PlayerCommand(EnumSet<PlayerState> validStates) {
        this.validStates = validStates;
    }

    /**
     * Example: START.isValidIn(STOPPED) is false because STOPPED is not in START's set, so a
     * stopped player needs PREPARE_ASYNC, which accepts STOPPED, before START.
     */
    public boolean isValidIn(PlayerState state) {
        return validStates.contains(state);
    }

    /** False for the queries, which do not replace the controller's current action. */
    public boolean isTracked() {
        // Only the three queries return false; NONE and RELEASE count as tracked.
        return this != IS_PLAYING && this != GET_CURRENT_POSITION && this != GET_DURATION;
    }
}
