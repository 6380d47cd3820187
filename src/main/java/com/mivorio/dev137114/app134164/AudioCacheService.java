/*
 * Keeps an in-memory map of audio downloads, keyed by source URI, and hands the real work to three
 * started services: FileDownloader downloads, AudioCacheSaver writes the map to a file and
 * AudioCacheLoader reads one back. Requests come in as onStartCommand actions or through the
 * public methods. Results come back as broadcasts to the three receivers registered in onCreate,
 * which update cacheMap and the saving and loading fields and then send their own AudioCache
 * broadcasts. setItem, saveCache, loadCache and the receivers share loadedFilename,
 * pendingFilename, savingFilename and loadingFilename so that the current file is saved before
 * another is loaded.
 */
package com.mivorio.dev137114.app134164;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * The service also implements CacheEntry itself. Each CacheEntry method forwards to cacheMap, and
 * once onDestroy has set cacheMap to null they return a neutral value instead: an empty item, an
 * empty string, false, -1 or NONE.
 */
public class AudioCacheService extends Service implements CacheEntry {
    /**
     * Each receiver is created and registered in onCreate, then unregistered and set to null in
     * onDestroy. The null checks in onCreate keep a receiver from being registered twice on the
     * same instance.
     */
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    CacheListener listener;
    private final Handler handler = new Handler();

    @Override
    public CacheItem getItem(String id) {
        if (cacheMap != null) {
            return cacheMap.getItem(id);
        }

        return CacheItem.empty();
    }

    @Override
    public String getCacheDirectory() {
        String dir = "";
        if (cacheMap != null) {
            dir = cacheMap.getCacheDirectory();
        }
        return dir;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSize(String id, int size) {
        if (cacheMap != null) {
            cacheMap.setSize(id, size);
        }
    }

    @Override
    public void setSizeAndStatus(String id, int size, CacheStatus status) {
        if (cacheMap != null) {
            cacheMap.setSizeAndStatus(id, size, status);
        }
    }

    @Override
    public void setStatus(String id, CacheStatus status) {
        if (cacheMap != null) {
            cacheMap.setStatus(id, status);
        }
    }

    @Override
    public void setPath(String id, String path) {
        if (cacheMap != null) {
            cacheMap.setPath(id, path);
        }
    }

    final void broadcastDownloaded(String id, String path, boolean play) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", id);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.TO_PATH", path);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", play);
        sendBroadcast(localIntent);
    }

    @Override
    public void setComplete(String id, boolean complete) {
        if (cacheMap != null) {
            cacheMap.setComplete(id, complete);
        }
    }

    /**
     * Returns true when the request was handled, either by reporting the file as already cached or
     * by queuing a download. Returns false when cacheMap is null, the id is null or empty, or
     * external storage is not writable.
     */
    public boolean download(String id, boolean overwrite, boolean autoplay) {
        if (cacheMap != null && id != null && id.length() > 0) {
            // Without overwrite, a cached entry whose file still exists is reused: its status
            // becomes READY and ALREADY_IN_CACHE is broadcast with the stored path. If the file is
            // gone, the code falls through and downloads it again.
            if (!overwrite && cacheMap.isCached(id)) {
                String cachePath = cacheMap.getPath(id);
                File cacheFile = new File(cachePath);
                if (cacheFile.exists()) {
                    cacheMap.setStatus(id, CacheStatus.READY);
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", id);
                    localIntent.putExtra("com.mivorio.dev137114.app134164.extra.TO_PATH", cachePath);
                    localIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", autoplay);
                    sendBroadcast(localIntent);
                    return true;
                }
            }
            if (StorageUtils.isExternalStorageWritable()) {
                // The entry is marked QUEUED and the cache directory is created if needed. A fresh
                // path from getNewPath is then stored on the entry and read back as TO_PATH, so
                // the entry holds its target path before the downloader starts.
                cacheMap.setStatus(id, CacheStatus.QUEUED);
                String cacheDir = cacheMap.getCacheDirectory();
                File cacheDirectory = new File(cacheDir);
                cacheDirectory.mkdirs();
                String path = cacheMap.getNewPath(id);
                cacheMap.setPath(id, path);
                Intent localIntent = new android.content.Intent(this, FileDownloader.class);
                localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", id);
                localIntent.putExtra("com.mivorio.dev137114.app134164.extra.TO_PATH", cacheMap.getPath(id));
                localIntent.putExtra("com.mivorio.dev137114.app134164.extra.ACCEPT_HEADER", "audio/*");
                localIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", autoplay);
                // The downloader always gets OVERWRITE as false, whatever this method was given;
                // the overwrite argument only decides whether an existing cache hit is reused
                // above.
                localIntent.putExtra("com.mivorio.dev137114.app134164.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                localIntent.putStringArrayListExtra("com.mivorio.dev137114.app134164.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(localIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Generic error with an empty FILE extra. It shares its action with broadcastErrorMessage and
     * broadcastErrorFile, so listeners tell the three apart only by their extras.
     */
    final void broadcastError() {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILE", "");
        sendBroadcast(localIntent);
    }

    final void broadcastStatusChange(String id, CacheStatus status) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name string, so a listener can turn it back into a value
        // with CacheStatus.valueOf.
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.STATUS", status.name());
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILE", id);
        sendBroadcast(localIntent);
    }

    final void broadcastDownloading(String id, String path) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", id);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.TO_PATH", path);
        sendBroadcast(localIntent);
    }

    @Override
    public boolean contains(String id) {
        if (cacheMap != null) {
            return cacheMap.contains(id);
        }
        return false;
    }

    final void broadcastDeleted(final String id, final String path) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", id);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.TO_PATH", path);
        sendBroadcast(localIntent);
    }

    @Override
    public boolean isCached(String id) {
        if (cacheMap != null) {
            return cacheMap.isCached(id);
        }
        return false;
    }

    @Override
    public int getProgress(String id) {
        if (cacheMap != null) {
            return cacheMap.getProgress(id);
        }
        return -1;
    }

    /**
     * The id is put under both FILE and FROM_URI, so a listener that reads either key gets the
     * URI.
     */
    final void broadcastErrorMessage(final String id, final String errorMessage) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE", errorMessage);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILE", id);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", id);
        sendBroadcast(localIntent);
    }

    @Override
    public CacheStatus getStatus(String id) {
        if (cacheMap != null) {
            return cacheMap.getStatus(id);
        }
        return CacheStatus.NONE;
    }

    @Override
    public String getPath(String id) {
        if (cacheMap != null) {
            return cacheMap.getPath(id);
        }
        return "";
    }

    @Override
    public String getFileName(String id) {
        if (cacheMap != null) {
            return cacheMap.getFileName(id);
        }
        return "";
    }

    @Override
    public String getNewPath(String id) {
        if (cacheMap != null) {
            return cacheMap.getNewPath(id);
        }
        return "";
    }

    /**
     * Starts AudioCacheSaver with the whole map put into the intent. The cast requires cacheMap to
     * be an AudioCacheMap. A call for the file already being saved is ignored. A call for a
     * different file replaces savingFilename, so the saver receiver acts only on the newest save's
     * result.
     */
    final void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cacheMap != null) {
            if (!fileName.equals(savingFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev137114.app134164.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap);
                intent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", fileName);
                saving = true;
                savingFilename = fileName;
                startService(intent);
            }
        }
    }

    /**
     * Set by saveCache and cleared by the saver receiver, onCreate and onDestroy; a saver result
     * must match savingFilename to be acted on.
     */
    boolean saving;
    String savingFilename;

    /**
     * Starts AudioCacheLoader with only the file name; the loaded map arrives later in the LOADED
     * broadcast. A repeat call for the file already loading is ignored. A pending request for the
     * same file is cleared because this load meets it.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cacheMap != null) {
            if (!fileName.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", fileName);
                loading = true;
                loadingFilename = fileName;
                startService(intent);
                if (fileName.equals(pendingFilename)) pendingFilename = "";
            }
        }
    }

    /**
     * loadedFilename is the file the current map came from, and it is saved back on a switch or in
     * onDestroy. pendingFilename holds a file to load once the running save ends; an empty value
     * means none.
     */
    String loadedFilename = "";
    String pendingFilename = "";
    String loadingFilename;
    boolean loading;

    /**
     * Picks which cache file backs the map. With nothing loaded yet, it loads the file directly.
     * With a different file loaded, it queues the new name and saves the current file, and the
     * saver receiver loads the queued name when the save ends. With the same file, it only drops
     * any queued request. Example: with "a" loaded, setItem("b") sets pending to "b" and saves
     * "a"; a setItem("a") before the save ends clears pending, so "b" is never loaded.
     */
    public void setItem(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (loadedFilename == null || loadedFilename.length() == 0) {
                loadCache(fileName);
            } else if (!fileName.equals(loadedFilename)) {
                pendingFilename = fileName;
                saveCache(loadedFilename);
            } else {
                pendingFilename = "";
            }
        }
    }

    /**
     * Only a DOWNLOADING entry is cancelled, by sending FileDownloader its CANCEL action with the
     * URI; the outcome comes back as a CANCELLED broadcast to the downloader receiver. Entries
     * with any other status, QUEUED included, are not touched.
     */
    public void cancel(String id) {
        if (cacheMap != null && id != null && id.length() > 0) {
            CacheStatus status = cacheMap.getStatus(id);
            if (status == CacheStatus.QUEUED) {
                // queued downloads are left as they are
            } else if (status == CacheStatus.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev137114.app134164.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", id);
                startService(intent);
            }
        }
    }

    /**
     * Returns false if cacheMap is null, the id is null or empty, storage is not writable, or the
     * entry is not cached; otherwise it returns true.
     */
    public boolean delete(String id) {
        if (cacheMap != null && id != null && id.length() > 0 && StorageUtils.isExternalStorageWritable()) {
            if (cacheMap.isCached(id)) {
                String path = cacheMap.getPath(id);
                if (path != null && path.length() > 0) {
                    File cacheFile = new File(path);
                    // An existing file is deleted asynchronously by DeleteFileTask, with a
                    // DeleteCallback that holds the id and path. If the file is already gone, the
                    // entry is reset at once to incomplete and READY.
                    if (cacheFile.exists()) {
                        new DeleteFileTask(new DeleteCallback(this, id, path)).execute(new String[]{path});
                    } else {
                        cacheMap.setComplete(id, false);
                        cacheMap.setStatus(id, CacheStatus.READY);
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    final void broadcastSaved(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.SAVED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", fileName);
        sendBroadcast(localIntent);
    }

    final void broadcastLoaded(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", fileName);
        sendBroadcast(localIntent);
    }

    /**
     * Every CacheEntry method forwards to this map. The loader receiver replaces it on each
     * successful load, and onDestroy sets it to null.
     */
    CacheEntry cacheMap;

    public AudioCacheService() {
        cacheMap = new AudioCacheMap();
    }

    /**
     * Replaces a missing or EMPTY map with a new one and attaches a ServiceCacheListener. It then
     * builds one intent filter per helper service and registers its receiver, resetting the saving
     * or loading state when that receiver is registered.
     */
    @Override
    public void onCreate() {
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap();
        }
        cacheMap.setListener(new ServiceCacheListener(this));
        if (downloaderReceiver == null) {
            IntentFilter mStatusIntentFilter = new IntentFilter(
                    "com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED");
            mStatusIntentFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADING");
            mStatusIntentFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED");
            mStatusIntentFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR");
            mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver,
                        mStatusIntentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter mStatusIntentFilter = new IntentFilter(
                    "com.mivorio.dev137114.app134164.AudioCacheSaver.broadcast.SAVED");
            mStatusIntentFilter.addAction("com.mivorio.dev137114.app134164.AudioCacheSaver.broadcast.CANCELLED");
            mStatusIntentFilter.addAction("com.mivorio.dev137114.app134164.AudioCacheSaver.broadcast.ERROR");
            mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, mStatusIntentFilter);
                saving = false;
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter mStatusIntentFilter = new IntentFilter(
                    "com.mivorio.dev137114.app134164.AudioCacheLoader.broadcast.LOADED");
            mStatusIntentFilter.addAction("com.mivorio.dev137114.app134164.AudioCacheLoader.broadcast.CANCELLED");
            mStatusIntentFilter.addAction("com.mivorio.dev137114.app134164.AudioCacheLoader.broadcast.ERROR");
            mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, mStatusIntentFilter);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    /**
     * From TIRAMISU on, the receivers are registered as not exported, so broadcasts from other
     * apps are not delivered to them; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters the receivers first, so no late result reaches cacheMap after it is nulled. It
     * then starts a save of loadedFilename while the map is still set. Because savingFilename was
     * just reset, that save is not skipped as a repeat; saveCache does nothing if no file was
     * loaded.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }
        saveCache(loadedFilename);
        if (cacheMap != null) {
            cacheMap.setListener((CacheListener) null);
        }
        cacheMap = null;
    }

    @Override
    public IBinder onBind(Intent arg) {
        return new LocalBinder<AudioCacheService>(this);
    }

    /**
     * Returning true makes the system call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Dispatches on the action string. SAVE_CACHE and LOAD_CACHE fall back to a fixed default file
     * name when FILENAME is missing or empty. DOWNLOAD and DELETE take the URI from FROM_URI, and
     * DOWNLOAD's OVERWRITE and AUTOPLAY flags default to false.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev137114.app134164.AudioCache.action.START")) {
            // starting the service is all that is needed
        } else if (action.equals("com.mivorio.dev137114.app134164.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            saveCache(fileName == null || fileName.length() == 0 ? "com.mivorio.dev137114.app134164_cache.dat" : fileName);
        } else if (action.equals("com.mivorio.dev137114.app134164.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            loadCache(fileName == null || fileName.length() == 0 ? "com.mivorio.dev137114.app134164_cache.dat" : fileName);
        } else if (action.equals("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
            download(fromUri, overwrite, autoplay);
        } else if (action.equals("com.mivorio.dev137114.app134164.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            delete(fromUri);
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Used for both save and load cancellations, so listeners learn only the file name, not which
     * of the two operations stopped.
     */
    final void broadcastCancelled(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", fileName);
        sendBroadcast(localIntent);
    }

    final void broadcastErrorFile(String file) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILE", file);
        sendBroadcast(localIntent);
    }
}
