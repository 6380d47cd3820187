/*
 * Copies FileDownloader progress into the service's cache map. A DOWNLOADING, DOWNLOADED,
 * CANCELLED or ERROR broadcast is acted on only if its FROM_URI is non-empty and cacheMap already
 * contains that URI. The receiver then sets the entry's CacheStatus and, for every action except
 * CANCELLED, sends the event on under the service's AudioCache actions. URIs that the map does not
 * contain are ignored.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * Gets the status from the Intent's extended data, and chooses the appropriate action
         */
        String aString;
        String action = intent.getAction();
        // This check is a separate if, not part of the else-if chain below, but an intent carries
        // a single action, so at most one branch runs.
        if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (aString != null && aString.length() > 0) {
                // cacheMap is used without a null check; onDestroy unregisters this receiver
                // before it sets cacheMap to null.
                if (service.cacheMap.contains(aString)) {
                    String path = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.TO_PATH");
                    service.cacheMap.setStatus(aString, CacheStatus.DOWNLOADING);
                    // TO_PATH is forwarded as the downloader sent it, which is the path download()
                    // stored on the entry before starting the downloader.
                    service.broadcastDownloading(aString, path);
                }
            }
        }
        if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (aString != null && aString.length() > 0) {
                if (service.cacheMap.contains(aString)) {
                    String filePath = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.TO_PATH");
                    // The entry is marked complete before its status becomes DOWNLOADED. The
                    // AUTOPLAY flag that download() gave the downloader is passed through to
                    // listeners, defaulting to false if it is absent.
                    service.cacheMap.setComplete(aString, true);
                    service.cacheMap.setStatus(aString, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(aString, filePath, autoplay);
                }
            }
        } else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (aString != null && aString.length() > 0) {
                if (service.cacheMap.contains(aString)) {
                    // A cancelled download only changes the entry's status; no AudioCache
                    // broadcast is sent for it.
                    service.cacheMap.setStatus(aString, CacheStatus.CANCELLED);
                }
            }
        } else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (aString != null && aString.length() > 0) {
                if (service.cacheMap.contains(aString)) {
                    service.cacheMap.setStatus(aString, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is forwarded together with the URI. Otherwise the
                    // generic error broadcast is sent, which carries only an empty FILE extra and
                    // no URI.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorMessage(aString, errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

}
