/*
 * Finishes a save that AudioCacheService.saveCache started. Each of the saver's SAVED, CANCELLED
 * and ERROR broadcasts is acted on only when its file name equals the service's savingFilename. It
 * is then announced through the matching service broadcast and ends the saving state. In all three
 * outcomes it then loads any file that setItem left in pendingFilename, which is how the service
 * switches cache files: save the current one first, then load the next.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String aString;
        String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            // Matching on savingFilename drops results from saves that are no longer the current
            // one, because saveCache overwrites that field on each new save.
            if (aString != null && aString.equals(service.savingFilename)) {
                service.broadcastSaved(aString);
                service.saving = false;
                service.savingFilename = "";
                // The pending load runs whether or not the save succeeded, so a failed save never
                // blocks the switch. For example, setItem("b.dat") while "a.dat" is loaded sets
                // pendingFilename to "b.dat" and saves "a.dat"; this branch then calls
                // loadCache("b.dat") and clears the pending name.
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            if (aString != null && aString.equals(service.savingFilename)) {
                service.broadcastCancelled(aString);
                service.saving = false;
                service.savingFilename = "";
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            aString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            if (aString != null && aString.equals(service.savingFilename)) {
                service.broadcastError();
                service.saving = false;
                service.savingFilename = "";
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        }
    }

}
