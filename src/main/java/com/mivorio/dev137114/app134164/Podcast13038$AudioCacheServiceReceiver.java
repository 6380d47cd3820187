/*
 * Turns broadcasts from the audio cache service into updates on the Podcast13038 list screen. A
 * status change redraws the list rows. A DOWNLOADED or ALREADY_IN_CACHE broadcast for a URI in the
 * current playlist starts playback when its AUTOPLAY extra is true. DELETED shows a toast for a
 * track in the playlist, and LOADED for this screen's cache file starts a CacheRefreshTask and
 * redraws the rows. ERROR shows the message as a toast. The receiver reads and writes the
 * activity's package-visible fields directly, so it is only registered between the activity's
 * onStart and onStop, while those fields are live.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13038$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, audioService, list adapter and cacheLoadTask this receiver reads
     * and changes; it is fixed for the receiver's lifetime.
     */
    final Podcast13038 podcast;

    public Podcast13038$AudioCacheServiceReceiver(Podcast13038 activity) {
        super();

        this.podcast = activity;

    }

    @Override
    public void onReceive(Context context,
            Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast assumes the list adapter is a BaseAdapter; notifying it rebinds every
            // visible row so each shows its new cache status.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent
                    .getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            // A missing or empty URI is ignored. So is a URI the playlist does not hold, where
            // indexOfUri gives -1, and the case where no playlist exists yet.
            if (fromUri != null && fromUri.length() > 0) {
                int trackIndex = -1;
                if (podcast.playlist != null)
                    trackIndex = podcast.playlist.indexOfUri(fromUri);
                if (trackIndex != -1) {
                    // AUTOPLAY defaults to false, so a download sent without the extra only lands
                    // in the cache. The context menu's fallback download-and-play intent sets it
                    // to true.
                    boolean autoplay = intent
                            .getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY",
                                    false);
                    if (autoplay) {
                        // With a bound service, the playlist and continuous play are set before
                        // the PLAY intent arrives, so the TRACK_INDEX in that intent is read
                        // against this screen's list.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService
                                    .setPlayerType(2);
                            podcast.audioService.setContinuousPlay(true);
                        }

                        // The PLAY intent goes to AudioService even when it is not bound, because
                        // startService creates the service if needed. startAudioService then
                        // binds, unless a bind is already done or pending.
                        Intent i = new Intent(
                                "com.mivorio.dev137114.app134164.audio.action.PLAY",
                                null,
                                podcast,
                                AudioService.class);

                        i.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX",
                                trackIndex);
                        i.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE",
                                2);

                        podcast.startService(i);

                        podcast.startAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent
                    .getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                int trackIndex = -1;
                if (podcast.playlist != null)
                    trackIndex = podcast.playlist.indexOfUri(fromUri);
                if (trackIndex != -1)
                    Toast.makeText(podcast,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent
                    .getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            // Only the cache file named for this screen triggers the refresh; LOADED broadcasts
            // for any other file are ignored.
            if (filename != null
                    && filename.equals("Podcast13038_cache.dat")) {
                // The new task replaces the reference in cacheLoadTask, and onStop cancels
                // whichever task that field holds.
                podcast.cacheLoadTask = new CacheRefreshTask(podcast);
                if (podcast.cacheLoadTask != null)
                    podcast.cacheLoadTask.execute();
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
            ;

        }
        else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
            // A null or empty message shows nothing.
            String errorMessage = intent
                    .getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");

            if (errorMessage != null && errorMessage.length() > 0)
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG)
                        .show();

        }
    }
}
