/*
 * Forwards each WebView download to ExternalLinkOpener, which lets the exception reach here when
 * no app takes the URL; the toast then names that URL.
 */
package com.mivorio.dev137114.app134164;

import android.content.ActivityNotFoundException;
import android.webkit.DownloadListener;

/**
 * Hands a download link of the web page screen to whatever app opens it; a toast tells when none can.
 */
final class DownloadListenerImpl implements DownloadListener {
    final Facebook13230 activity;

    DownloadListenerImpl(Facebook13230 activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            ExternalLinkOpener.openLink(activity, url);
        } catch (ActivityNotFoundException e) {
            // The runnable is run directly rather than posted, so the toast shows on the thread
            // the WebView calls this on.
            new ToastRunnable(activity.getString(R.string.unable_to_open_file, url), activity).run();
        }
    }
}
