/*
 * Runs MediaMetadataRetriever over one AssetFileDescriptor on a background thread and builds a
 * MediaInfo from its title, artist, album, year, duration and genre tags. The result goes to the
 * MetadataListener on the UI thread. Any runtime failure yields MediaInfo.empty(). The retriever
 * is released and the descriptor closed whether or not reading succeeds, so the task owns the
 * descriptor it is given.
 */
package com.mivorio.dev137114.app134164;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of an asset file in the background, like MetadataLoadTask does for a path or URL.
 */
public final class AssetTrackInfoTask extends AsyncTask<AssetFileDescriptor, Object, MediaInfo>
        implements TrackInfoLoader {
    private MetadataListener listener;

    public AssetTrackInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected MediaInfo doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length are needed because an asset descriptor can point into a larger
            // file, such as the package, rather than a whole file; only files[0] is read.
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return new MediaInfoBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return MediaInfo.empty();
        } finally {
            try {
                retriever.release();
                // Closing here means the descriptor must not be used again after execute.
                files[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(MediaInfo result) {
        // A null listener means the task was cancelled, so a late result is dropped.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(result);
        }
    }
}
