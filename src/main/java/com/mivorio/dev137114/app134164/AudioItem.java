/*
 * Holds eleven text fields in one array indexed like KEYS, never null, plus a TrackType and a
 * duration. Identity is the uri alone: two items with the same uri are the same item whatever
 * their titles. The JSON form writes the type by name and each field under its key. Reading uses
 * optString, so a missing key loads as "". A Parcel carries the array, the type ordinal and the
 * duration in that order.
 */
package com.mivorio.dev137114.app134164;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a playlist. Its uri is the value from the files array (an asset file name under the
 * playlist's folder, a file: URL, an http(s) file or stream URL, or a feed URL) and is the key of
 * the entry in the audio cache. Its kind comes from the code in the types array, one set of codes
 * for every screen: "asset", "local", "remote", "stream", "feed" (see TrackType).
 */
public class AudioItem implements Parcelable {
    /**
     * Order matters: fields[i] is stored under KEYS[i], and the getters read fixed indexes 0 to
     * 10.
     */
    private static final String[] KEYS = {"uri", "title", "description", "album", "artist", "year", "author",
            "category", "scope", "subtitle", "pubDate"};
    /**
     * A shared REMOTE item with an empty uri, returned by empty() where no item exists.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE);

    /** uri, title, description, album, artist, year, author, category, scope, subtitle, pubDate. */
    final String[] fields = new String[KEYS.length];
    final TrackType type;
    /** In seconds; 0 when unknown. */
    int duration;

    AudioItem(String uri, String title, String description, TrackType type) {
        // Filling with "" first keeps fields 3 to 10 non-null, since only uri, title and
        // description are set here.
        java.util.Arrays.fill(fields, "");
        fields[0] = uri == null ? "" : uri;
        fields[1] = title == null ? "" : title;
        fields[2] = description == null ? "" : description;
        this.type = type;
    }

    AudioItem(Parcel in) {
        // readStringArray fills the existing eleven-slot array, so the parcel must hold exactly
        // that many strings, which writeToParcel writes; a different count fails.
        in.readStringArray(fields);
        type = TrackType.values()[in.readInt()];
        duration = in.readInt();
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null or both stand for the same uri. */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // For example, isSameItem(null, null) is true, and isSameItem(null, x) is false for any
        // non-null x.
        return a == null ? b == null : a.isSameItem(b);
    }

    public boolean isSameItem(AudioItem other) {
        return other != null && fields[0].equals(other.fields[0]);
    }

    public String getUri() { return fields[0]; }
    public String getTitle() { return fields[1]; }
    public String getDescription() { return fields[2]; }
    public String getAlbum() { return fields[3]; }
    public String getArtist() { return fields[4]; }
    public String getYear() { return fields[5]; }
    public String getAuthor() { return fields[6]; }
    public String getCategory() { return fields[7]; }
    public String getScope() { return fields[8]; }
    public String getSubtitle() { return fields[9]; }
    public String getPubDate() { return fields[10]; }

    public int getDuration() {
        return duration;
    }

    public TrackType getTrackType() {
        return type;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    public boolean isLocalFile() {
        return type == TrackType.LOCAL;
    }

    /** A remote file, which may be streamed or downloaded to the cache. */
    public boolean isDownloadable() {
        return type == TrackType.REMOTE;
    }

    /** A live stream: played by URL, never cached. */
    public boolean isLiveStream() {
        return type == TrackType.STREAM;
    }

    /** Whether a shared text should carry the uri: only a web address means something to others. */
    public boolean shareIncludesUri() {
        return !type.isLocal();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("type", type.name()).put("duration", duration);
        for (int i = 0; i < KEYS.length; i++) {
            json.put(KEYS[i], fields[i]);
        }
        return json;
    }

    static AudioItem fromJson(JSONObject json) {
        // The loop then overwrites every field, and optString gives "" for a missing key.
        AudioItem item = new AudioItem("", "", "", TrackType.fromCode(json.optString("type")));
        for (int i = 0; i < KEYS.length; i++) {
            item.fields[i] = json.optString(KEYS[i]);
        }
        // optInt gives 0 for a missing duration, the value for unknown.
        item.duration = json.optInt("duration");
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written as array, type ordinal, then duration; the Parcel constructor reads them in the
        // same order.
        out.writeStringArray(fields);
        out.writeInt(type.ordinal());
        out.writeInt(duration);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
