/*
 * Shows the file downloader's progress and outcome on the episode screen. Every branch first
 * requires a non-empty FROM_URI equal to the screen's current URL. PROGRESS writes "x of y" text
 * and drives the download progress bar when the total size is known, and writes bytes-only text
 * when it is not. CANCELLED and ERROR set the status and hide the bar. Each branch then calls
 * updateMenuItems. The bar is looked up lazily and kept in the activity's downloadProgress field,
 * which the cache receiver also hides.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13039_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The screen updated by this receiver, set once by the constructor.
	 */
	final Podcast13039_Episode episode;
	
	public Podcast13039_Episode$FileDownloaderReceiver(Podcast13039_Episode activity) {
		super();
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					// Missing extras read as 0, and a total of 0 means the size is unknown, which
					// selects the bytes-only text below.
					final long progressBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.PROGRESS_BYTES", 0),
							totalBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.TOTAL_BYTES", 0);
					if(totalBytes > 0) {
						episode.showStatusText(FormatUtils.formatBytesWithTotal(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						// Converted to int for the progress bar, both shifted alike when a size
						// is above the int range.
						final int shift = FormatUtils.intShift(progressBytes, totalBytes);
						final int progress = FormatUtils.toIntExact(progressBytes >> shift), total = FormatUtils.toIntExact(totalBytes >> shift);
						if(null == episode.downloadProgress)
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						if(null != episode.downloadProgress) {
							episode.downloadProgress.setMax(total);
							episode.downloadProgress.setProgress(progress);
							// The bar stays visible while progress is below total and hides once
							// they are equal, e.g. 500 of 500 sets GONE.
							episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.showStatusText(FormatUtils.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					// The menu is refreshed on every progress broadcast so that Cancel stays
					// offered while the download runs.
					episode.updateMenuItems();
				}
			}
		} else if("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					// A cancelled download clears the bar, then updates the menu so Download can
					// be offered again.
					episode.showStatus(CacheStatus.CANCELLED);
					if(null == episode.downloadProgress)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if(null != episode.downloadProgress)
						episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuItems();
				}
			}
		} else if("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR".equals(action)) {
			final String from_uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0) {
				if(from_uri.equals(episode.getCurrentUrl())) {
					final String msg = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is inserted into error_message; otherwise the
					// generic ERROR label is used.
					if(msg != null && msg.length() > 0)
						episode.showStatusText(context.getString(R.string.error_message, msg));
					else 
						episode.showStatus(CacheStatus.ERROR);
					if(null == episode.downloadProgress)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if(null != episode.downloadProgress)
						episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuItems();
				}
			}
		}
	}
}
