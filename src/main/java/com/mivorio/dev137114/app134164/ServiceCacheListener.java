/*
 * Connects the service's cache map back to the service: each status change goes to
 * broadcastStatusChange with its id unchanged.
 */
package com.mivorio.dev137114.app134164;

/**
 * Broadcasts the status changes of the service's own map.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String id, CacheStatus status) {
        service.broadcastStatusChange(id, status);
    }
}
