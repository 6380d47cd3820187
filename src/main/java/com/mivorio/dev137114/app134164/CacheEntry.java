/*
 * Contract only, with no shared code. Each method addresses one entry by the item uri passed as
 * id, each setter changes one field of that entry, and status changes are meant for the
 * CacheListener given to setListener.
 */
package com.mivorio.dev137114.app134164;

/**
 * The audio cache as its users see it, by item uri (id): the file an item was downloaded to,
 * whether the download is complete, its CacheStatus, and its "size", which is the saved playback
 * position in ms.
 */
public interface CacheEntry {
    CacheItem getItem(String id);

    String getCacheDirectory();

    void setListener(CacheListener listener);

    void setSize(String id, int size);

    void setSizeAndStatus(String id, int size, CacheStatus status);

    void setStatus(String id, CacheStatus status);

    void setPath(String id, String path);

    void setComplete(String id, boolean complete);

    boolean contains(String id);

    boolean isCached(String id);

    int getProgress(String id);

    CacheStatus getStatus(String id);

    String getPath(String id);

    String getFileName(String id);

    String getNewPath(String id);
}
