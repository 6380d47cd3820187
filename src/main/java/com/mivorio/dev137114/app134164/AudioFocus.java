/*
 * NoFocusCanDuck lowers the volume instead of pausing; the other two either play at full volume or
 * pause.
 */
package com.mivorio.dev137114.app134164;

/**
 * How much audio focus the service holds.
 */
public enum AudioFocus {
    NoFocusNoDuck, NoFocusCanDuck, Focused;
}
