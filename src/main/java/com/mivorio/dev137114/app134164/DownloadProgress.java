package com.mivorio.dev137114.app134164;

final class DownloadProgress implements ProgressListener {
    private String url;
    private long downloadedBytes = 0;
    
    volatile boolean cancelled = false;
    
    final FileDownloader downloader;

    DownloadProgress(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public final boolean onProgress(long totalReadBytes) {
        if (!this.cancelled) {
            // The running byte count is reported with each progress call, and nothing is sent once
            // cancelled is set.
            this.downloader.broadcastProgress(this.url, totalReadBytes, this.downloadedBytes);
        }
        // Returning true signals the caller to stop the download.
        return this.cancelled;
    }
    
    @Override
    public final void addBytes(long bytes) {
        downloadedBytes += bytes;
    }
}
