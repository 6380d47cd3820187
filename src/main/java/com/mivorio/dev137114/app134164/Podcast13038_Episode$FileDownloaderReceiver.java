/*
 * Shows FileDownloader progress, cancellation and errors for the episode's current file. Each
 * branch first compares the broadcast's FROM_URI with the episode's current file and ignores other
 * downloads. Progress writes a "downloading x of y" or "downloading x" status and drives the
 * download bar; cancel and error set the status, hide the bar and refresh the menu items.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13038_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * The activity whose status line, download bar and menu this receiver updates.
     */
    final Podcast13038_Episode episode;
    
    public Podcast13038_Episode$FileDownloaderReceiver(final Podcast13038_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            // Broadcasts without a URI or for another file return early and change nothing, not
            // even the menu items.
            if (uri == null || uri.length() <= 0 || !uri.equals(this.episode.getCurrentFile())) {
                return;
            }
            final long progressBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.PROGRESS_BYTES", 0L);
            final long totalBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.TOTAL_BYTES", 0L);
            // With an unknown total (missing or zero) the bar is left as it was and only the byte
            // count is shown.
            if (totalBytes > 0L) {
                this.episode.setStatusText(FormatUtils.formatBytesWithTotal(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                // ProgressBar takes int values, so both byte counts are shifted right by the same
                // amount to fit while keeping their ratio. For example, if the shift is 1, a total
                // of 3000000000 becomes 1500000000 and a progress of 1000000000 becomes 500000000,
                // still one third.
                final int shift = FormatUtils.intShift(progressBytes, totalBytes);
                final int progress = FormatUtils.toIntExact(progressBytes >> shift);
                final int max = FormatUtils.toIntExact(totalBytes >> shift);
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setMax(max);
                    this.episode.downloadProgress.setProgress(progress);
                    // The bar hides itself once progress reaches max, for example at 500 of 500.
                    this.episode.downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
                }
            }
            else {
                this.episode.setStatusText(FormatUtils.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
            }
            // The menu is refreshed on every progress update for the current file, with or without
            // a known total, so items that depend on the DOWNLOADING status follow it.
            this.episode.updateMenuItems();
        }
        else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentFile())) {
                this.episode.updateStatusText(CacheStatus.CANCELLED);
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentFile())) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // A non-empty ERROR_MESSAGE is shown through the formatted error string;
                    // otherwise the generic ERROR label is used.
                    this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    this.episode.updateStatusText(CacheStatus.ERROR);
                }
                // The bar is hidden the same way after an error as after a cancel, so a failed
                // download leaves no partial bar behind.
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateMenuItems();
            }
        }
    }
}
