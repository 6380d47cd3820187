/*
 * Finishes a cache load that AudioCacheService.loadCache started. It handles the loader's LOADED,
 * CANCELLED and ERROR broadcasts, but only when the reported file name equals the service's
 * loadingFilename. It passes the outcome on through the service's own broadcasts and then clears
 * loading and loadingFilename so that another load can start.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String aString;
        String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            // Results for any file other than the one being loaded are ignored, so a late result
            // from an earlier load cannot replace the current map.
            if (aString != null && aString.equals(service.loadingFilename)) {
                service.loadedFilename = aString;
                // On success the parceled map becomes the service's cacheMap, and the file it came
                // from becomes loadedFilename, which setItem and onDestroy later save back.
                service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev137114.app134164.extra.AUDIO_CACHE");
                // If setItem had queued this same file, that request is already met, so the
                // pending name is cleared to keep the saver receiver from loading it a second
                // time.
                if (aString.equals(service.pendingFilename)) service.pendingFilename = "";
                // The new map gets a LoadedCacheListener built around this receiver, in place of
                // the ServiceCacheListener that onCreate attached to the earlier map.
                service.cacheMap.setListener(new LoadedCacheListener(this));
                service.broadcastLoaded(aString);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            if (aString != null && aString.equals(service.loadingFilename)) {
                service.broadcastCancelled(aString);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            if (aString != null && aString.equals(service.loadingFilename)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFilename = "";
            }
        }
    }

}
