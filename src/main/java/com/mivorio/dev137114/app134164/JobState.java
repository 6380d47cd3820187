package com.mivorio.dev137114.app134164;

/**
 * The state of a playlist load, save or expansion job.
 */
public enum JobState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED;
}
