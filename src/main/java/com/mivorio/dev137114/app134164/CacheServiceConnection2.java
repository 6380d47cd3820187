/*
 * Links Radio1179 to AudioCacheService. On connect it stores the service taken from the
 * LocalBinder, marks the cache active and points it at the Radio1179_cache.dat item. On disconnect
 * it clears both fields.
 */
package com.mivorio.dev137114.app134164;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio1179 radio;

    CacheServiceConnection2(Radio1179 radio) {
        super();
        this.radio = radio;
        return;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a LocalBinder that wraps an AudioCacheService, or these casts throw.
        this.radio.cacheService = (((AudioCacheService) ((LocalBinder) binder).getReference()));
        this.radio.cacheActive = true;
        this.radio.cacheService.setItem("Radio1179_cache.dat");
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheActive = false;
        this.radio.cacheService = null;
        return;
    }
}
