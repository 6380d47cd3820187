/*
 * Holds the items and a cursor, currentIndex, that is -1 when no track is current. getItem,
 * getCurrentItem and getItemUri treat -1 and any out-of-range index as no item. moveToNext and
 * moveToPrevious move the cursor under the shuffle and repeat modes. The object crosses processes
 * as a Parcel and is saved by PlaylistLoader; both go through getTexts and setTexts, which keep
 * its nine strings in one fixed order.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current track, the modes that pick the next track and the
 * playback state the audio service last wrote. Its id is the asset folder the builder was given
 * (for example "Podcast13038/podcast_playlist_134164_137114_13038"); two playlists with one id
 * are the same playlist.
 */
public class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    /**
     * One Random shared by every playlist and used only by shuffle in moveToNext.
     */
    private static final Random random = new Random();

    String id = "";
    String title = "";
    /** The class name of the screen that shows one track of this playlist. */
    String ownerClassName = "";
    String description = "";
    String artwork = "";
    String createdDate = "";
    String author = "";
    String playbackOptions = "";
    String metadata = "";
    PlaylistSource source = PlaylistSource.MANUAL;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * -1 means no current track. setCurrentIndex keeps the value in range or -1, but the Parcel
     * constructor and PlaylistLoader store whatever they read.
     */
    int currentIndex = -1;
    final ArrayList<AudioItem> items = new ArrayList<AudioItem>();

    Playlist() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The enums come back by
     * ordinal, so both sides need the same constant order.
     */
    Playlist(Parcel in) {
        // Nine slots to match the nine strings of getTexts; readStringArray needs an array of the
        // written length.
        String[] text = new String[9];
        in.readStringArray(text);
        setTexts(text);
        source = PlaylistSource.values()[in.readInt()];
        shuffleMode = ShuffleMode.values()[in.readInt()];
        repeatMode = RepeatMode.values()[in.readInt()];
        playbackState = PlaybackState.values()[in.readInt()];
        currentIndex = in.readInt();
        in.readTypedList(items, AudioItem.CREATOR);
    }

    /** id, title, ownerClassName, description, artwork, createdDate, author, playbackOptions, metadata. */
    String[] getTexts() {
        return new String[] {id, title, ownerClassName, description, artwork, createdDate, author, playbackOptions,
                metadata};
    }

    /**
     * Expects at least nine entries in getTexts order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    void setTexts(String[] text) {
        id = text[0];
        title = text[1];
        ownerClassName = text[2];
        description = text[3];
        artwork = text[4];
        createdDate = text[5];
        author = text[6];
        playbackOptions = text[7];
        metadata = text[8];
    }

    /** True when a screen's arrays hold a feed entry, which the playlist manager must expand. */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        String[] types = context.getResources().getStringArray(typesArrayId);
        String[] files = context.getResources().getStringArray(filesArrayId);
        // Stops at the shorter array. An entry counts only when its file is non-empty, so a feed
        // type with a blank file is ignored.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromCode(types[i]) == TrackType.FEED && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    /** The item at the index, or null for -1 or any index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentTrackIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check means no row counts as current while there is no current track.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The uri of the item at the index (its cache key), or "" when there is none. */
    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : "";
    }

    public int indexOfItem(AudioItem item) {
        return item == null ? -1 : indexOfUri(item.getUri());
    }

    /**
     * Linear search by uri; when uris repeat, the first match wins.
     */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The same logical playlist (same id), for example a screen's copy and the service's. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    public boolean isSameInstance(Object other) {
        return this == other;
    }

    /**
     * Moves to the track to play next and returns false when there is none. An automatic advance
     * stays on the track under ONE_TRACK; shuffle picks another track at random; at the end of the
     * list an advance wraps only under ALL_TRACKS or when the user asked.
     */
    public boolean moveToNext(AdvanceReason reason) {
        int next;
        if (items.isEmpty()) {
            return false;
        } else if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            next = currentIndex;
        } else if (shuffleMode == ShuffleMode.SHUFFLE && items.size() > 1) {
            // Picks among the other size-1 indices. With 5 items and current 2, nextInt(4) gives
            // 0..3, and 2 or 3 shift to 3 or 4, so track 2 never repeats. With no current track,
            // 0..3 is used as is.
            next = random.nextInt(items.size() - 1);
            next = next >= currentIndex && currentIndex != -1 ? next + 1 : next;
        } else if (currentIndex + 1 < items.size()) {
            next = currentIndex + 1;
        } else if (repeatMode == RepeatMode.ALL_TRACKS || reason == AdvanceReason.MANUAL) {
            next = 0;
        } else {
            return false;
        }
        currentIndex = next;
        return true;
    }

    /** Moves to the track before the current one, from the first to the last. */
    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            return false;
        }
        // From -1 (no current track), as from 0, this goes to the last item.
        currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
        return true;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The asset folder the items of kind "asset" are found in; it is the id. */
    public String getAudioFolder() {
        return id;
    }

    public String getOwnerClassName() {
        return ownerClassName;
    }

    /** The owner's class name up to its last '_', which the list screen and its episode screen share. */
    public String getActivityPrefix() {
        // Example: "Podcast8742_Episode" gives "Podcast8742"; a name with no '_', or with '_' only
        // at position 0, comes back whole.
        int end = ownerClassName.lastIndexOf('_');
        return end > 0 ? ownerClassName.substring(0, end) : ownerClassName;
    }

    /**
     * Returns the live list, not a copy, so changes through it change the playlist.
     */
    public List<AudioItem> getTracks() {
        return items;
    }

    public String getDescription() {
        return description;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getAuthor() {
        return author;
    }

    public String getPlaybackOptions() {
        return playbackOptions;
    }

    public String getMetadata() {
        return metadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the read order of the Parcel constructor; change the two together.
        out.writeStringArray(getTexts());
        out.writeInt(source.ordinal());
        out.writeInt(shuffleMode.ordinal());
        out.writeInt(repeatMode.ordinal());
        out.writeInt(playbackState.ordinal());
        out.writeInt(currentIndex);
        out.writeTypedList(items);
    }
}
