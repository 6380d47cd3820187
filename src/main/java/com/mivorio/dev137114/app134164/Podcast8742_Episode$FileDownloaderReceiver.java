/*
 * Turns file downloader broadcasts into download feedback on the episode screen: a byte count in
 * the status text, a progress bar, and menu items that match the download state. Each of the three
 * handled actions is ignored unless its FROM_URI extra equals the screen's current track URL.
 * Cancellation and errors hide the progress bar that PROGRESS broadcasts show.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8742_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    final Podcast8742_Episode episode;

    public Podcast8742_Episode$FileDownloaderReceiver(Podcast8742_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && uri.equals(episode.getCurrentUrl())) {
                // Both counts default to 0 when their extra is missing.
                long progressBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.TOTAL_BYTES", 0);
                // A known total gives the "x of y" text and an updated bar. With a total of 0
                // (unknown) only the bytes received so far are shown, and the bar is left as it
                // was.
                if (totalBytes > 0) {
                    episode.setStatusText(FormatUtils.formatBytesWithTotal(context, progressBytes,
                            totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // The progress bar takes int values, so the byte counts are narrowed with
                    // toIntExact, shifted alike when a size is above the int range.
                    int shift = FormatUtils.intShift(progressBytes, totalBytes);
                    // updateDownloadProgress hides the bar once progress reaches the total: 10 of
                    // 10 hides it, while 4 of 10 shows it.
                    Podcast8742_Episode.updateDownloadProgress(episode, FormatUtils.toIntExact(progressBytes >> shift),
                            FormatUtils.toIntExact(totalBytes >> shift));
                } else {
                    episode.setStatusText(FormatUtils.formatBytes(context, progressBytes,
                            context.getString(R.string.downloading_x_bytesize)));
                }
                // Refreshed on every progress broadcast so the download, cancel and delete items
                // follow the cache status.
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && uri.equals(episode.getCurrentUrl())) {
                // The status is set before the bar is hidden; both happen only for the shown
                // track.
                Podcast8742_Episode.showStatus(episode, CacheStatus.CANCELLED);
                Podcast8742_Episode.hideDownloadProgress(episode);
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && uri.equals(episode.getCurrentUrl())) {
                String message = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
                // An empty message counts as none and falls back to the ERROR status label.
                if (message != null && message.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, message));
                } else {
                    Podcast8742_Episode.showStatus(episode, CacheStatus.ERROR);
                }
                // The bar is hidden whichever status text was chosen.
                Podcast8742_Episode.hideDownloadProgress(episode);
                episode.updateMenuItems();
            }
        }
    }

}
