package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * IntentService to download files to the file system, using broadcasts to relay
 * intermediate progress. Actions that may be relayed to this IntentService:
 * FileDownloader.action.CANCEL (extra FROM_URI)
 * 
 * Extras that may be passed:
 * 
 * extra.FROM_URI
 * extra.TO_PATH (path and filename into which to copy FROM_URI content)
 * extra.ACCEPT_HEADER (HTTP Accept header to pass to server, may be null)
 * extra.UNACCEPTABLE_MIME_TYPES (content types that are rejected)
 * extra.OVERWRITE boolean whether to overwrite file if it exists (default to true)
 * extra.AUTOPLAY boolean passed back with the DOWNLOADED broadcast
 * 
 * Broadcasts that may be returned from this IntentService:
 * 
 * FileDownloader.broadcast.DOWNLOADING (FROM_URI, TO_PATH, sent when the
 * download starts)
 * 
 * FileDownloader.broadcast.PROGRESS (FROM_URI, progress and total counts in
 * bytes)
 * 
 * FileDownloader.broadcast.DOWNLOADED (FROM_URI, TO_PATH, AUTOPLAY)
 * 
 * FileDownloader.broadcast.CANCELLED (FROM_URI)
 * 
 * FileDownloader.broadcast.ERROR (FROM_URI, error description)
 */
public class FileDownloader extends IntentService {
	/**
	 * Volatile because cancel requests set these on the main thread while the download reads them
	 * on the worker thread.
	 */
	private volatile boolean cancelled = false;
    private volatile String currentUri;
    DownloadProgress listener;
    /**
     * The worker thread is named after this class.
     */
    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    /**
     * Download the file referenced by the from-uri extra to the to-path extra.
     * Perform cleanup before return.
     * 
     * @param fromUri
     * @param toPath
     * @param acceptContentType HTTP Accept header value to specify what type of content is desired
     * @param allowContentType content types that are rejected as an error, may be null
     * @return Path to downloaded filename, or null if File could not be
     *         downloaded.
     */
    private File downloadFile(String fromUri, String toPath, String acceptContentType, Collection<String> allowContentType, boolean overwriteToFile) {
        File downloaded = null;
        // Affirm parameters
        boolean okToDownload = (fromUri != null) && (toPath != null);
        if (okToDownload) {
            // declare and construct
            File toFile = new File(toPath);
            // When the target is an existing directory the file name is guessed from the source
            // URI and placed inside it.
            if (toFile.isDirectory() == true) {
                // get filename from fromUri string
                final String uriFileName = URLUtil.guessFileName(fromUri, null, null);
                if (uriFileName == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                } else {
                    toFile = new File(toFile, uriFileName);
                }
            }
            // An existing file is only reused without downloading when overwrite is false; it is
            // then reported as downloaded.
            if (overwriteToFile || !toFile.exists()) {
                WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock lock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                try {
                    if (lock != null) {
                        // Not reference counted, so a single release in the finally block fully
                        // frees the lock whatever happened during acquire.
                        lock.setReferenceCounted(false);
                        try {
                            // Some devices refuse the Wi-Fi lock; the download then proceeds
                            // without it rather than failing.
                            lock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    /**
                     * Try to download file.
                     */
                    // Notify listeners that download is starting (running on worker thread)
                    final String toFilePath = toFile.getAbsolutePath();
                    Intent downloadingIntent = new Intent();
                    downloadingIntent
                            .setAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", fromUri);
                    downloadingIntent.putExtra("com.mivorio.dev137114.app134164.extra.TO_PATH", toFilePath);
                    sendBroadcast(downloadingIntent);
                    // Kept in a field so onDestroy and onStartCommand can flag this listener as
                    // cancelled while the download runs.
                    listener = new DownloadProgress(this,fromUri);
                    if (fromUri == null) {
                        throw new IllegalArgumentException("spec cannot be null");
                    }
                    // network timeouts of 30 and 60 seconds
                    final HttpURLConnection connection = HttpDownloadUtil.openConnection(fromUri, acceptContentType, null, 30000, 60000);
                    if (connection != null) {
                        boolean responseTypeOK = true;
                        if (allowContentType != null) {
                            // see if response hdr content-type is in the rejected list
                            responseTypeOK = !HttpDownloadUtil.matchesContentType(connection, allowContentType);
                        }
                        if (responseTypeOK) {
                            HttpDownloadUtil.download(connection, toFile, listener);
                        } else {// declare as exception to force error to be reported to calling script
                            // Raised as an IOException subtype so it takes the same error
                            // broadcast path as network failures.
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                    }
                    // Also reached when no connection was opened, so a null connection still
                    // returns the target file as if downloaded.
                    downloaded = toFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage());
                } finally {
                    // Checking isHeld avoids releasing a lock whose acquire failed.
                    if ((lock != null) && (lock.isHeld())) {
                        lock.release();
                    }
                }
            } else { // not overwriteToFile and toFile exists
                // returning toFile
                downloaded = toFile;
            }
        }
        return downloaded;
    }

    /**
     * Broadcast signal that download has been cancelled before completion.
     * 
     * @param fromFileUri
     */
    private void broadcastCancelled(final String fromFileUri) {
        Intent intent = new Intent();
        intent
                .setAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", fromFileUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Broadcast signal that file download has failed, along with message
     * describing error condition to display to human user.
     * 
     * @param fromFileUri
     * @param errorMessage
     */
    private void broadcastError(final String fromFileUri,
            final String errorMessage) {
        Intent intent = new Intent();
        intent
                .setAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", fromFileUri);
        intent.putExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE",
                errorMessage);
        sendBroadcast(intent);
    }

    /**
     * Broadcast current status of download: may be called multiple times
     * during download.
     * 
     * @param fromFileUri
     * @param progressBytes
     *            Number of bytes downloaded so far.
     * @param totalBytes
     *            Total number of bytes in file.
     */
    final void broadcastProgress(final String fromFileUri,
            final long progressBytes, final long totalBytes) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", fromFileUri);
        intent.putExtra("com.mivorio.dev137114.app134164.extra.PROGRESS_BYTES",
                progressBytes);
        intent.putExtra("com.mivorio.dev137114.app134164.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Raising both flags lets an in-flight download stop when the service is torn down.
        cancelled = true;
        if (listener != null)
            listener.cancelled = true;
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request
     * to process. Only one Intent is processed at a time, but the
     * processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long
     * time, it will hold up other requests to the same IntentService,
     * but it will not hold up anything else.
     * 
     * @param intent
     *            The intent carrying the download parameters.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        currentUri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.TO_PATH");
        String acceptContentType = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ACCEPT_HEADER");
        ArrayList<String> allowContentType = intent
                .getStringArrayListExtra("com.mivorio.dev137114.app134164.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwriteToFile = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.OVERWRITE", true);
        boolean isParametersOK = (currentUri != null) && (toPath != null);
        if (isParametersOK) {
            File downloadedFile = downloadFile(currentUri, toPath, acceptContentType, allowContentType, overwriteToFile);
            // Cancellation is checked after the download returns, so a cancelled run sends
            // CANCELLED instead of DOWNLOADED even if a file was returned.
            if (cancelled) {
                broadcastCancelled(currentUri);
            } else {
                if (downloadedFile != null) {
                    // read from intent
                    final boolean playAudio = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                    final String fromUri = currentUri;
                    final String toPathLocal = downloadedFile.getAbsolutePath();
                    Intent broadcastIntent = new Intent();
                    broadcastIntent
                            .setAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", fromUri);
                    broadcastIntent.putExtra("com.mivorio.dev137114.app134164.extra.TO_PATH", toPathLocal);
                    broadcastIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", playAudio);
                    sendBroadcast(broadcastIntent);
                }
            }
        } else {// bad params
            // currentUri may be null here, so the error broadcast can carry no source URI.
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
        }
    }

    /**
     * Handles cancel requests as they arrive, before the intent is queued
     * for the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((action != null)
                    && action.equals("com.mivorio.dev137114.app134164.FileDownloader.action.CANCEL")) {
                String uriStr = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
                boolean okToCancel = false;
                // A cancel with no URI cancels whatever is running; an empty URI cancels nothing;
                // otherwise it must match the active download.
                if (uriStr == null) {
                    okToCancel = true;
                } else if (uriStr.length() > 0) {
                    // only cancel currently active URI
                    okToCancel = uriStr.equals(currentUri);
                }
                if (okToCancel) {
                    cancelled = true;
                    if (listener != null)
                        listener.cancelled = true;
                    // Cancellation is broadcast here and again by onHandleIntent after the
                    // download stops, so listeners can receive it twice.
                    broadcastCancelled(currentUri);
                    this.stopSelf();
                }
            }
        }
        // Cancel intents are not queued: onHandleIntent would find no parameters on them.
        if (intent != null && "com.mivorio.dev137114.app134164.FileDownloader.action.CANCEL".equals(intent.getAction()))
            return START_NOT_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }
}
