/*
 * Handles one intent at a time on IntentService's worker thread. It reads the whole named file
 * from internal storage into memory, decodes it as UTF-8 JSON and turns it into an AudioCacheMap.
 * Any failure other than a missing file, such as malformed JSON or a missing field, leaves the map
 * null. A null map selects ERROR and is sent as a null AUDIO_CACHE extra.
 */
package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the FILENAME file the saver wrote and broadcasts …AudioCacheLoader.broadcast.LOADED with
 * FILENAME and the map in AUDIO_CACHE, or ERROR. A missing file loads as an empty map, so a new
 * cache file is made on the first save.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
        AudioCacheMap map = null;
        try (InputStream in = openFileInput(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 and writes only the n bytes read; for
            // example, a 10000-byte file arrives as 8192 bytes and then 1808.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            map = AudioCacheMap.fromJson(new JSONObject(bytes.toString("UTF-8")));
        } catch (FileNotFoundException e) {
            map = new AudioCacheMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null map is the only failure signal; it chooses the ERROR suffix over LOADED.
        Intent done = new Intent("com.mivorio.dev137114.app134164.AudioCacheLoader.broadcast." + (map != null ? "LOADED" : "ERROR"));
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", fileName);
        done.putExtra("com.mivorio.dev137114.app134164.extra.AUDIO_CACHE", map);
        sendBroadcast(done);
    }
}
