/*
 * Reads everything from the Playlist and CacheEntry it holds at draw time, so setPlaylist and
 * setCacheService both call notifyDataSetChanged to redraw. getView reuses a recycled row when it
 * is given one and fills the three text views. getStatusText combines the playlist's playback
 * state with the row's cache entry. With no playlist the list is empty; with no cache every row's
 * cache status is NONE.
 */
package com.mivorio.dev137114.app134164;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a podcast list screen, one an item of its playlist: the title (bold for the current
 * track), the description and what the player or the audio cache is doing with the item. Each
 * screen passes its row layout (podcast_list_row_podcastN), which holds title_text,
 * description_text and status_text.
 */
public class PlaylistAdapter2 extends BaseAdapter {
    private final Activity activity;
    private final int rowLayout;
    private Playlist playlist;
    private CacheEntry cache;

    public PlaylistAdapter2(Activity activity, Playlist playlist, CacheEntry cache, int rowLayout) {
        this.activity = activity;
        this.playlist = playlist;
        this.cache = cache;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The cache whose entries the rows show; null when it is unbound. */
    public void setCacheService(CacheEntry cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        // Null beyond the playlist's range, because Playlist.getItem checks the index.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across a playlist change.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = activity.getLayoutInflater().inflate(rowLayout, parent, false);
        }
        // Assumes a non-null playlist and item; getCount keeps the position in range.
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.title_text);
        title.setText(item.getTitle());
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        TextView description = (TextView) row.findViewById(R.id.description_text);
        // The description is rendered as HTML, and it is hidden when the raw string is empty.
        description.setText(Html.fromHtml(item.getDescription()));
        description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        String status = getStatusText(position);
        TextView statusView = (TextView) row.findViewById(R.id.status_text);
        statusView.setText(status);
        statusView.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * The current track shows the player's state (a remote file that isn't cached streams); any
     * other row shows its cache entry's status, and a stopped one whose file is cached "Downloaded".
     */
    String getStatusText(int position) {
        AudioItem item = getItem(position);
        boolean cached = cache != null && cache.isCached(item.getUri());
        CacheStatus status = cache != null ? cache.getStatus(item.getUri()) : CacheStatus.NONE;
        // Example: on the current row, state Playing with a downloadable item that is not cached
        // gives STREAMING, and the same item once cached gives PLAYING. A Stopped state keeps the
        // cache status.
        if (playlist.isCurrentIndex(position)) {
            PlaybackState state = playlist.getPlaybackState();
            if (state == PlaybackState.Preparing) {
                return activity.getString(R.string.buffering);
            } else if (state == PlaybackState.Playing) {
                status = item.isDownloadable() && !cached ? CacheStatus.STREAMING : CacheStatus.PLAYING;
            } else if (state == PlaybackState.Paused) {
                status = CacheStatus.PAUSED;
            }
        }
        // Applies to every row, so a stopped current track whose file is cached also reads
        // Downloaded.
        if (status == CacheStatus.STOPPED && cached) {
            status = CacheStatus.DOWNLOADED;
        }
        return status.getLabel(activity);
    }
}
