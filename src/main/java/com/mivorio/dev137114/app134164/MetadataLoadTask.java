/*
 * Reads title, artist, album, year, duration and genre from a media path with
 * MediaMetadataRetriever on a background thread, then gives the resulting MediaInfo to a listener
 * on the main thread. doInBackground does the extraction and onPostExecute hands the result over.
 * onCancelled drops the listener so that a cancelled task delivers nothing. A path that is null or
 * empty, or that cannot be read, yields MediaInfo.empty() instead of an exception.
 */
package com.mivorio.dev137114.app134164;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

/**
 * Loads media metadata for a file path in the background.
 */
public final class MetadataLoadTask extends AsyncTask<String, Object, MediaInfo> implements TrackInfoLoader {
  private MetadataListener listener;

  public MetadataLoadTask(MetadataListener listener) {
    this.listener = listener;
  }

  /**
   * Extract media metadata from the given file.
   *
   * @param path file path
   * @return MediaInfo class
   */
  private static MediaInfo extractMetadata(final String... path) {
    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    // Only the first argument is read. A null or empty path skips all retriever work and goes
    // straight to the empty result at the end.
    if ((path[0] != null) && (path[0].length() > 0)) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          // passing empty dictionary as a headers dictionary here since setting headers requires API level 14
          retriever.setDataSource(path[0], new HashMap<String, String>());
        } else {
          retriever.setDataSource(path[0]);
        }
        //noinspection ConstantConditions
        return new MediaInfoBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(13))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
      } catch (IllegalArgumentException ex) {
        // Errors from setting the source or reading metadata are printed and fall through to the
        // empty result below.
        ex.printStackTrace();
      } catch (RuntimeException ex) {
        ex.printStackTrace();
      } finally {
        try {
          // The finally block runs on every path, including after the successful return above, so
          // the retriever is released before the result leaves this method.
          retriever.release();
        } catch (java.io.IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    return MediaInfo.empty();
  }

  @Override
  protected final MediaInfo doInBackground(String... params) {
    return extractMetadata(params);
  }

  @Override
  protected final void onCancelled() {
    // Clearing the listener means a cancelled task has no one to deliver a late result to.
    listener = null;
  }

  @Override
  protected final void onPostExecute(MediaInfo result) {
    // Both checks guard delivery, so a task that was cancelled or has no listener gives no
    // callback.
    if (!isCancelled() && listener != null) {
      listener.onMetadataLoaded(result);
    }
  }
}
