/*
 * Callback carrying the entry's id and its new status.
 */
package com.mivorio.dev137114.app134164;

/**
 * Told by the cache map when an entry's status changes.
 */
public interface CacheListener {
    void onStatusChanged(String id, CacheStatus status);
}
