/*
 * Turns audio-cache broadcasts into updates of the episode screen that owns this receiver.
 * onReceive reads the action, and for every action except LOADED it acts only when the broadcast's
 * FROM_URI or FILE extra equals the episode's current file, so events about other tracks pass
 * without effect. Depending on the event it rewrites the status line, hides the download bar or
 * refreshes the download menu items. After a finished or already cached download it either records
 * DOWNLOADED or marks the file PLAYING and starts AudioService through the episode's
 * startAndBindService. All state it touches lives in the episode's package-private fields, so it
 * must only be registered while that activity is running, as the episode's onStart and onStop
 * arrange.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13038_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views, services and playlist this receiver reads and changes; fixed in
     * the constructor and never replaced.
     */
    final Podcast13038_Episode episode;
    
    public Podcast13038_Episode$AudioCacheServiceReceiver(final Podcast13038_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            // LOADED is matched by file name rather than URI: only the cache file the episode
            // saves in onStop leads to a menu refresh here.
            if (fileName != null && fileName.equals("Podcast13038_cache.dat")) {
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            // The length check matters because getCurrentFile returns "" when no track is shown;
            // an empty or missing URI is rejected before it could match that empty value.
            if (uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentFile())) {
                this.episode.updateMenuItems();
            }
        }
        else if (!"com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentFile())) {
                    this.episode.setStatusText(context.getString(R.string.status_deleted));
                    if (this.episode.handler != null) {
                        // The deleted text stays on screen for 4500 ms before EpisodeStateRunnable
                        // runs on the episode's handler.
                        this.episode.handler.postDelayed(new EpisodeStateRunnable(this), 4500L);
                    }
                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentFile())) {
                    this.episode.updateStatusText(CacheStatus.CANCELLED);
                    this.episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentFile())) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        // A non-empty ERROR_MESSAGE is shown through the formatted error string; a
                        // missing or empty one falls back to the generic ERROR label.
                        this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        this.episode.updateStatusText(CacheStatus.ERROR);
                    }
                    this.episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String file = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                    final String statusName = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATUS");
                    if (statusName != null) {
                        // CacheStatus.valueOf throws IllegalArgumentException for any name that is
                        // not a constant of the enum; only a null STATUS is screened out before
                        // it.
                        final CacheStatus status = CacheStatus.valueOf(statusName);
                        this.episode.updateStatusText(status);
                        this.episode.updateMenuItems();
                    }
                }
            }
        }
        else {
            final String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentFile())) {
                // The bar is looked up on first use and kept in the episode's field; a layout
                // without it simply leaves the bar untouched.
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateMenuItems();
                // AUTOPLAY defaults to false when the extra is absent, so a plain download only
                // records DOWNLOADED and plays nothing.
                if (intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false)) {
                    final Intent playIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                    this.episode.updateStatusText(CacheStatus.PLAYING);
                    if (uri != null) {
                        if (this.episode.audioCache != null) {
                            if (this.episode.playlist != null) {
                                int position;
                                if (this.episode.audioService != null) {
                                    // The position comes from the bound AudioService and is -1
                                    // when that service is unbound. A known position is stored
                                    // together with the status; for example 42000 is saved beside
                                    // PLAYING, while an unbound service writes PLAYING alone.
                                    position = this.episode.audioService.getPosition();
                                }
                                else {
                                    position = -1;
                                }
                                if (position != -1) {
                                    this.episode.audioCache.setSizeAndStatus(uri, position, CacheStatus.PLAYING);
                                }
                                else {
                                    this.episode.audioCache.setStatus(uri, CacheStatus.PLAYING);
                                }
                            }
                        }
                    }
                    playIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", this.episode.trackIndex);
                    // PLAYER_TYPE 2 is the value the episode sends with every play request, and
                    // AudioServiceReceiver reacts only to state changes carrying it.
                    playIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
                    // Going through startAndBindService binds AudioService if it is not bound yet,
                    // or syncs the progress display at once if it already is.
                    this.episode.startAndBindService(playIntent);
                }
                else {
                    this.episode.updateStatusText(CacheStatus.DOWNLOADED);
                    if (uri != null) {
                        if (this.episode.audioCache != null) {
                            if (this.episode.playlist != null) {
                                int position;
                                if (this.episode.audioService != null) {
                                    position = this.episode.audioService.getPosition();
                                }
                                else {
                                    position = -1;
                                }
                                if (position != -1) {
                                    this.episode.audioCache.setSizeAndStatus(uri, position, CacheStatus.DOWNLOADED);
                                }
                                else {
                                    this.episode.audioCache.setStatus(uri, CacheStatus.DOWNLOADED);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
