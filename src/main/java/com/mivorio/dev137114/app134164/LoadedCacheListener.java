/*
 * Forwards each status change from a cache map read by the loader to the receiver's service, which
 * broadcasts it.
 */
package com.mivorio.dev137114.app134164;

/**
 * Broadcasts the status changes of a map the loader read from a file.
 */
final class LoadedCacheListener implements CacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String id, CacheStatus status) {
        receiver.service.broadcastStatusChange(id, status);
    }
}
