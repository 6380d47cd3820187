/*
 * Shows the download progress that the file downloader reports for the screen's current episode.
 * Each broadcast's source URI is compared with getCurrentFile, so downloads of other files are
 * ignored. PROGRESS writes a byte-count status and drives the progress bar when the total size is
 * known. CANCELLED and ERROR set the status and hide the bar. Every matching event ends by
 * refreshing the download menu items.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast657_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast657_Episode episode;

	public Podcast657_Episode$FileDownloaderReceiver(Podcast657_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				long progressBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.TOTAL_BYTES", 0);
				// With an unknown total of 0 or less, only the downloaded byte count is shown and
				// the bar is left untouched.
				if (totalBytes > 0) {
					String text = FormatUtils.formatBytesWithTotal(context, progressBytes,
							totalBytes,  context.getString(R.string.downloading_x_of_y_bytesize));
					episode.showStatus(text);

					// Both counts are narrowed to int for the ProgressBar, which takes int values,
					// shifted alike when a size is above the int range.
					int shift = FormatUtils.intShift(progressBytes, totalBytes);
					// Both values are shifted by the same amount, so their ratio is kept. For
					// example, with a shift of 1, 3,000,000,000 of 5,000,000,000 bytes becomes
					// 1,500,000,000 of 2,500,000,000, and both fit in an int.
					int bytesDownloaded = FormatUtils.toIntExact(progressBytes >> shift);
					int size = FormatUtils.toIntExact(totalBytes >> shift);

					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						// The maximum is set before the progress so the progress is not clamped
						// against an older, smaller maximum.
						episode.downloadProgress.setMax(size);
						episode.downloadProgress.setProgress(bytesDownloaded);
						// The bar disappears once the downloaded count reaches the size.
						episode.downloadProgress.setVisibility((bytesDownloaded < size) ? View.VISIBLE : View.GONE);
					}
				} else {
					String text = FormatUtils.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
					episode.showStatus(text);
				}

				episode.updateMenuVisibility();
			}
		} else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				// The bar is hidden because no further PROGRESS broadcast is expected for a
				// cancelled download.
				episode.setStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuVisibility();
			}
		} else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
				// A non-empty message from the downloader is shown in full. Without one, the
				// generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.setStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuVisibility();
			}
		}
	}

}
