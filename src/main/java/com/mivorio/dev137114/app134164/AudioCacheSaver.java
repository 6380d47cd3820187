/*
 * Handles one intent at a time on IntentService's worker thread. It serializes the parcelled map
 * to JSON text and writes it as UTF-8. MODE_PRIVATE replaces any earlier file rather than
 * appending to it.
 */
package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.Intent;

import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map of each intent to the FILENAME file in internal storage as JSON, and
 * broadcasts …AudioCacheSaver.broadcast.SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
        // Without the extra, the map is null; the NullPointerException from toJson is caught below
        // and reported as ERROR.
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev137114.app134164.extra.AUDIO_CACHE");
        String result = "SAVED";
        // try-with-resources closes the stream even when the write fails.
        try (OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
            out.write(map.toJson().toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent done = new Intent("com.mivorio.dev137114.app134164.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", fileName);
        sendBroadcast(done);
    }
}
