/*
 * Entry states of the audio cache, each able to look up its display label.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;

/**
 * The state of one cache entry, sent by name() in the AudioCache STATUS_CHANGE broadcast.
 */
public enum CacheStatus {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED;

    /** The text an episode screen shows for this status (R.array.cache_status_labels, by ordinal). */
    public String getLabel(Context context) {
        // The label array needs one entry per constant in declaration order; reordering the
        // constants changes which label each one shows.
        return context.getResources().getStringArray(R.array.cache_status_labels)[ordinal()];
    }
}
