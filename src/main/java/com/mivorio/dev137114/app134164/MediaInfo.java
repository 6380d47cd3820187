/*
 * Holds the tag strings copied out of a MediaInfoBuilder. empty() returns one shared instance
 * built with the builder's defaults, which callers can hand out when a file has no tags.
 */
package com.mivorio.dev137114.app134164;

/**
 * A media file's tags as MetadataLoadTask and AssetTrackInfoTask read them; never null fields.
 */
public final class MediaInfo {
    private static final MediaInfo EMPTY = new MediaInfoBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Copies the builder's current values, so later changes to the builder do not reach this
     * object.
     */
    MediaInfo(MediaInfoBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
    }

    public static MediaInfo empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /** In ms, as the retriever gives it; "" when unknown. */
    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }
}
