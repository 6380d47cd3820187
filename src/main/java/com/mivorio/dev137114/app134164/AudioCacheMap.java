/*
 * Keeps one CacheItem per uri and implements CacheEntry over them. Reads go through getItem, which
 * never adds an entry and falls back to CacheItem.empty(). Writes go through entry, which adds one
 * on first use, so contains is true only for uris that were written. Only setStatus notifies, and
 * only on a real change. The JSON form keys each item by uri and stores the status by name; the
 * Parcel form stores it by ordinal.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's entries by item uri. A setter creates the entry it needs; a status change is
 * told to the listener. It travels whole in the AUDIO_CACHE extra to the saver and from the loader,
 * which keep it as JSON in internal storage.
 */
public class AudioCacheMap implements CacheEntry, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * LinkedHashMap keeps insertion order, so iteration and parcel output list items in the order
     * they were first written.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Not written to JSON or the parcel, so a loaded or unparcelled map has no listener until
     * setListener is called.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Adds a blank CacheItem for an unknown id and returns the stored instance, so writes to its
     * fields change the map.
     */
    private CacheItem entry(String id) {
        CacheItem item = items.get(id);
        if (item == null) {
            item = new CacheItem();
            items.put(id, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String id) {
        CacheItem item = items.get(id);
        // An unknown id reads as the empty item, so the getters below need no null checks.
        return item != null ? item : CacheItem.empty();
    }

    /** The app's cache folder on external storage, or "" when there is none. */
    @Override
    public String getCacheDirectory() {
        Context context = MivorioAcraApplication.a();
        File dir = context != null ? context.getExternalCacheDir() : null;
        return dir != null ? dir.getPath() : "";
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSize(String id, int size) {
        // The size goes into the position field, the same one getProgress returns and JSON stores
        // as "position".
        entry(id).position = size;
    }

    @Override
    public void setSizeAndStatus(String id, int size, CacheStatus status) {
        // The size is set before the status, so a listener told of the change already reads the
        // new value through getProgress.
        setSize(id, size);
        setStatus(id, status);
    }

    @Override
    public void setStatus(String id, CacheStatus status) {
        CacheItem item = entry(id);
        // Setting the same status twice notifies once.
        if (item.status != status) {
            item.status = status;
            if (listener != null) {
                listener.onStatusChanged(id, status);
            }
        }
    }

    @Override
    public void setPath(String id, String path) {
        // Null is stored as "", so getFileName never passes null to new File.
        entry(id).path = path == null ? "" : path;
    }

    @Override
    public void setComplete(String id, boolean complete) {
        entry(id).complete = complete;
    }

    @Override
    public boolean contains(String id) {
        return items.containsKey(id);
    }

    @Override
    public boolean isCached(String id) {
        return getItem(id).isCached();
    }

    /** The saved position in ms, 0 for an unknown id. */
    @Override
    public int getProgress(String id) {
        return getItem(id).position;
    }

    @Override
    public CacheStatus getStatus(String id) {
        return getItem(id).status;
    }

    @Override
    public String getPath(String id) {
        return getItem(id).path;
    }

    @Override
    public String getFileName(String id) {
        // Takes the last path segment; for example, ".../cache/1a2b3c-bonus.mp3" gives
        // "1a2b3c-bonus.mp3".
        return new File(getPath(id)).getName();
    }

    /** A file in the cache folder named after the uri, for example "1a2b3c-bonus.mp3". */
    @Override
    public String getNewPath(String id) {
        // The hex hash keeps uris with the same guessed file name apart; a negative hash gives
        // eight digits, for example -1 gives "ffffffff".
        return new File(getCacheDirectory(), Integer.toHexString(id.hashCode()) + "-"
                + URLUtil.guessFileName(id, null, null)).getPath();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            json.put(e.getKey(), new JSONObject().put("path", item.path).put("complete", item.complete)
                    .put("status", item.status.name()).put("position", item.position));
        }
        return json;
    }

    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        // The status is set on the entry directly rather than through setStatus, so loading sends
        // no change notices.
        for (Iterator<String> ids = json.keys(); ids.hasNext(); ) {
            String id = ids.next();
            // getJSONObject, getString, getBoolean and getInt throw JSONException on a missing or
            // mistyped field, and valueOf throws on an unknown status name; either failure ends
            // the whole load.
            JSONObject item = json.getJSONObject(id);
            map.setPath(id, item.getString("path"));
            map.setComplete(id, item.getBoolean("complete"));
            map.entry(id).status = CacheStatus.valueOf(item.getString("status"));
            map.setSize(id, item.getInt("position"));
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count comes first so the creator knows how many records to read. Each record is uri,
        // path, complete as 1 or 0, status ordinal, then position, and the creator reads them in
        // exactly that order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue().path);
            out.writeInt(e.getValue().complete ? 1 : 0);
            out.writeInt(e.getValue().status.ordinal());
            out.writeInt(e.getValue().position);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                item.path = in.readString();
                item.complete = in.readInt() == 1;
                // Ordinals follow CacheStatus's declaration order, so a parcel only round-trips
                // while that order is unchanged.
                item.status = CacheStatus.values()[in.readInt()];
                item.position = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
