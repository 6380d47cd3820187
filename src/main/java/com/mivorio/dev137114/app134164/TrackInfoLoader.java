/*
 * One method whose signature matches AsyncTask.cancel, so a task can implement it.
 */
package com.mivorio.dev137114.app134164;

/**
 * A background load of track information that a screen can cancel (an AsyncTask's cancel).
 */
public interface TrackInfoLoader {
    boolean cancel(boolean mayInterruptIfRunning);
}
