/*
 * Runs once per intent on the IntentService's worker thread, so downloads and copies may block. It
 * reads the item, folder and type extras, picks a folder under the app's external files area and
 * fills a file there. It then registers the file in MediaStore with flags matching the type and
 * makes it the default for that type. Any IOException or RuntimeException along the way, including
 * a missing extra, turns the result into ERROR, and one broadcast is always sent at the end.
 */
package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the AUDIO_ITEM's file (an asset of AUDIO_FOLDER, a local file, or a download of a remote
 * one) to the app's ringtone, notification or alarm folder and sets it as the RINGTONE_TYPE sound,
 * then broadcasts …SetRingtoneService.RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev137114.app134164.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without the extra, the type is TYPE_RINGTONE. A value that is none of the three types
        // still uses the ringtones folder, but all three IS_ flags below come out false.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        try {
            String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            // getExternalFilesDir can return null when storage is unavailable; mkdirs then throws
            // and the catch reports ERROR.
            File dir = getExternalFilesDir(dirName);
            dir.mkdirs();
            // The name comes from the item's URI, so a URI ending in song.mp3 gives song.mp3; an
            // existing file of that name is overwritten.
            File file = new File(dir, URLUtil.guessFileName(item.getUri(), null, "audio/mpeg"));
            if (item.isDownloadable()) {
                HttpDownloadUtil.download(HttpDownloadUtil.openConnection(item.getUri(), "audio/*", null, 30000, 60000),
                        file, new ProgressListener() {
                            @Override
                            public boolean onProgress(long bytesSoFar) {
                                return false;
                            }

                            @Override
                            public void addBytes(long bytes) {
                            }
                        });
            } else {
                // An asset path joins folder and URI, so folder sounds and uri bell.mp3 open
                // sounds/bell.mp3; otherwise the URI's path is opened as a file.
                InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                        : new FileInputStream(Uri.parse(item.getUri()).getPath());
                try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = source.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), values);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent done = new Intent(PREFIX + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(done);
    }
}
