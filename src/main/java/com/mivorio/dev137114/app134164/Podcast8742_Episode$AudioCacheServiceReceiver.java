/*
 * Listens for broadcasts from the audio cache service and mirrors them on the episode screen
 * passed to the constructor. Each branch first checks that the broadcast concerns that screen and
 * ignores it otherwise. LOADED is matched by cache file name, and the other actions by comparing a
 * URI extra with getCurrentUrl(). A matching broadcast updates the status text, the download
 * progress bar and the options menu through package-level helpers of Podcast8742_Episode, and a
 * finished download can also start playback. The screen registers this receiver in onStart and
 * unregisters it in onStop, so it only runs while the screen is started.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast8742_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The screen that every branch reads from and writes to; it is fixed for the receiver's
     * lifetime.
     */
    final Podcast8742_Episode episode;

    public Podcast8742_Episode$AudioCacheServiceReceiver(Podcast8742_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
            // Only a load of this screen's own cache file counts. Podcast8742_Episode passes the
            // same name to setItem and saveCache, so loads of other screens' cache files leave the
            // menu untouched.
            if (filename != null && filename.equals("Podcast8742_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            // The length check means an empty URI never matches, even when getCurrentUrl() returns
            // "" because the screen shows no track.
            if (uri != null
                    && uri.length() > 0
                    && uri.equals(episode.getCurrentUrl())) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && uri.equals(episode.getCurrentUrl())) {

                // Hidden before the menu refresh so the bar goes away once the file is complete,
                // whether the download just ended or the file was already cached.
                Podcast8742_Episode.hideDownloadProgress(episode);

                episode.updateMenuItems();

                // AUTOPLAY defaults to false, so a broadcast without it only marks the track as
                // downloaded.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                if (autoplay) {
                    Intent audioServiceIntent =
                            new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
                                    episode.getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class);
                    // PLAYING is shown and saved before the service is started. saveStatus also
                    // stores the audio service's position, if that service is bound.
                    Podcast8742_Episode.showStatus(episode, CacheStatus.PLAYING);
                    Podcast8742_Episode.saveStatus(episode, uri, CacheStatus.PLAYING);

                    // Plays the track index the screen currently shows, not an index carried by
                    // the broadcast.
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", episode.currentTrack);
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
                    Podcast8742_Episode.startAudio(episode, audioServiceIntent);
                } else {
                    Podcast8742_Episode.showStatus(episode, CacheStatus.DOWNLOADED);
                    Podcast8742_Episode.saveStatus(episode, uri, CacheStatus.DOWNLOADED);
                }
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && uri.equals(episode.getCurrentUrl())) {
                // The deleted status replaces whatever status text was shown; the handler below
                // schedules the follow-up task.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // Posts a StatusClearTask on the screen's UI handler to run 4500 ms later.
                    episode.handler.postDelayed(new StatusClearTask(this), 4500L);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
                        Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null) {
                if (uri.length() > 0
                        && uri.equals(episode.getCurrentUrl())) {
                    // Only the status label and the menu change here; the download progress bar is
                    // left as it is.
                    Podcast8742_Episode.showStatus(episode, CacheStatus.CANCELLED);
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
            if (uri != null) {
                if (uri.length() > 0
                        && uri.equals(episode.getCurrentUrl())) {
                    String message = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        // A non-empty message goes into the error_message format string. A missing
                        // or empty one falls back to the generic ERROR status label.
                        episode.setStatusText(context.getString(R.string.error_message, message));
                    } else {
                        Podcast8742_Episode.showStatus(episode, CacheStatus.ERROR);
                    }
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the track in the FILE extra, not in FROM_URI as the other cache
            // broadcasts do.
            String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
            if (uri != null
                    && uri.length() > 0
                    && uri.equals(episode.getCurrentUrl())) {
                String statusString = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATUS");
                if (statusString != null) {
                    // valueOf needs the exact name of a CacheStatus constant; any other string
                    // makes it throw IllegalArgumentException.
                    CacheStatus status = CacheStatus.valueOf(statusString);
                    Podcast8742_Episode.showStatus(episode, status);
                    episode.updateMenuItems();
                }
            }
        }
    }

}
