/*
 * Collects six text fields for a MediaInfo through chained setters, and build hands the builder
 * itself to the MediaInfo constructor. Each setter turns a null argument into an empty string, so
 * values set through the setters are never null.
 */
package com.mivorio.dev137114.app134164;

/**
 * Builds {@link MediaInfo} objects; null values are stored as empty strings
 */
public final class MediaInfoBuilder {
  /**
   * Every field starts empty, so a field that is never set reaches MediaInfo as an empty string
   * rather than null.
   */
  String title = "";
  String artist = "";
  String album = "";
  String year = "";
  String duration = "";
  String genre = "";

  public final MediaInfo build() {
    return new MediaInfo(this);
  }

  public final MediaInfoBuilder setTitle(String title) {
    this.title = title == null ? "" : title;
    return this;
  }

  public final MediaInfoBuilder setArtist(String artist) {
    this.artist = artist == null ? "" : artist;
    return this;
  }

  public final MediaInfoBuilder setAlbum(String album) {
    this.album = album == null ? "" : album;
    return this;
  }

  public final MediaInfoBuilder setYear(String year) {
    this.year = year == null ? "" : year;
    return this;
  }

  public final MediaInfoBuilder setDuration(String duration) {
    this.duration = duration == null ? "" : duration;
    return this;
  }

  public final MediaInfoBuilder setGenre(String genre) {
    this.genre = genre == null ? "" : genre;
    return this;
  }
}
