/*
 * Plain holder whose package-private fields the cache code sets directly; only reads are public.
 */
package com.mivorio.dev137114.app134164;

/**
 * One entry of the audio cache: the file it is downloaded to, whether the download is complete,
 * its status and the saved playback position in ms.
 */
public class CacheItem {
    /**
     * Shared instance returned by empty(); its fields must not be changed, since every caller sees
     * the same object.
     */
    private static final CacheItem EMPTY = new CacheItem();

    String path = "";
    boolean complete;
    CacheStatus status = CacheStatus.NONE;
    int position;

    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheStatus getStatus() {
        return status;
    }

    public boolean isComplete() {
        return complete;
    }

    /** Complete, with a file path. */
    public boolean isCached() {
        return complete && path.length() > 0;
    }
}
