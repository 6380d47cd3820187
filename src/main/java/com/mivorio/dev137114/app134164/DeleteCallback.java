/*
 * Sets the entry back to not complete and READY before broadcasting, so listeners that react to
 * DELETED already read the new status.
 */
package com.mivorio.dev137114.app134164;

/**
 * Marks an entry whose file was deleted as no longer cached and broadcasts DELETED.
 */
final class DeleteCallback implements Runnable {
    private final AudioCacheService service;
    private final String id;
    private final String path;

    DeleteCallback(AudioCacheService service, String id, String path) {
        this.service = service;
        this.id = id;
        this.path = path;
    }

    @Override
    public void run() {
        service.setComplete(id, false);
        service.setStatus(id, CacheStatus.READY);
        service.broadcastDeleted(id, path);
    }
}
