/*
 * Lets a download report its progress: the total length once, then running byte counts. A true
 * return from onProgress asks the download to stop.
 */
package com.mivorio.dev137114.app134164;

/**
 * Follows a download: addBytes is given the expected length once, when it is known, and
 * onProgress the bytes read so far after each chunk; onProgress returns true to stop.
 */
public interface ProgressListener {
    boolean onProgress(long bytesSoFar);

    void addBytes(long bytes);
}
