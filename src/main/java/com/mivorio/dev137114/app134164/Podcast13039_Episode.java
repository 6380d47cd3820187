/*
 * Runs the detail screen for one podcast episode. It shows the playlist item's title, track
 * position, date, description, status line, seek bar and play/pause buttons, and lets the user
 * play, stream, download, cancel, delete, rewind or stop it from a context menu on the buttons and
 * from the options menu. onStart loads the playlist and track, binds to the audio service and the
 * audio cache service, and registers three broadcast receivers. onStop saves the cache file,
 * unbinds, unregisters and drops some cached views, so audioService and cacheService are
 * null-checked before each use. Playback is routed through startPlayback, which chooses direct
 * play, cached play, streaming or a download, and hands a PLAY intent to startPlaybackService. The
 * receivers and nested classes call the package-visible fields and methods, so showStatus,
 * updateMenuItems, refreshSeekBar and the ticker methods are the shared points that keep the
 * screen in step with both services.
 */
package com.mivorio.dev137114.app134164;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast13039_Episode extends SherlockActivity {

    /**
     * Looked up on first use by setTotalTime and kept afterwards.
     */
    private TextView totalTimeText;

    /**
     * Position of this screen in ActionBarHelper's activity list, found in onCreate. A negative
     * value makes the action bar title fall back to the app name.
     */
    int titleIndex = -1;

    /**
     * The playlist whose items are shown, taken from Podcast13039_PlaylistManager in onStart,
     * onCreate and onNewIntent. While it is null most methods leave the screen unchanged.
     */
    Playlist playlist;
    /**
     * Index of the item on screen, or -1 when there is none. It is saved as "Track" and can differ
     * from playlist.getCurrentTrackIndex(), which is the index the goto item is compared against.
     */
    int currentTrack = -1;

    /**
     * When false, onCreateOptionsMenu removes the share item; when true, it builds a share intent
     * for the current episode.
     */
    private boolean shareEnabled = false;

    /**
     * Found in onCreateOptionsMenu and null until the menu exists, which is why updateGotoMenu,
     * updateMenuItems and onPrepareOptionsMenu check each one.
     */
    private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;

    private View buttonsView;
    private ImageButton playButton, pauseButton;
    private ImageView frostingImage;

    /**
     * Mode used by the play button and the Play menu entry. It is reloaded from PodcastPreferences
     * on every onStart and stays STREAM until then.
     */
    PlaybackMode playerMode = PlaybackMode.STREAM;

    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * The requested flags stop onStart from issuing a second bindService while a bind is pending.
     * onStop unbinds only when the matching bound flag is true, and then clears both flags.
     */
    private boolean cacheBindRequested;
    boolean cacheBound;
    private boolean serviceBindRequested;
    boolean serviceBound;

    /**
     * Null until the matching service is connected and set back to null in onStop, so every use is
     * guarded.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    boolean seeking;

    /**
     * Created and registered in onStart only when null, then unregistered and nulled in onStop, so
     * each start registers one fresh set.
     */
    private Podcast13039_Episode$AudioServiceReceiver audioReceiver;
    private Podcast13039_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast13039_Episode$AudioCacheServiceReceiver cacheReceiver;

    private TextView statusText;
    /**
     * seekBar and statusText are cleared in onStop, so they are looked up again after a restart.
     * downloadProgress is shared with the receivers, which fill it lazily.
     */
    SeekBar seekBar;
    ProgressBar downloadProgress;

    TextView currentTimeText;

    /**
     * Static and true. Download and download-and-play entries are offered only while it is true.
     */
    private static boolean downloadEnabled = true;

    /**
     * Created with the activity, so runnables posted by the cache receiver run on the thread that
     * built the screen.
     */
    final Handler handler = new Handler();

    // Listener for start button
    private PlayClickListener playClickListener = new PlayClickListener(this);
    private PauseClickListener pauseClickListener = new PauseClickListener(this);
    /**
     * The same connection objects are passed to bindService and unbindService, which Android
     * requires for the unbind to match the bind.
     */
    private ServiceConnection audioConnection = new EpisodeAudioServiceLink(this);
    private ServiceConnection cacheConnection = new EpisodeCacheServiceLink(this);

    /**
     * pauseTicker starts this ticker and startTicker stops it.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new TickerRunnable(this));

    /**
     * Posted by refreshSeekBar through seekBar.postDelayed; it re-posts itself every 1000 ms while
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    /** Whether the next blink tick shows the time label. */
    boolean blinkVisible;

    /**
     * Finds the bar once and reuses it until onStop clears the field.
     */
    final SeekBar getSeekBar() {
        if(null == seekBar) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Asks the cache service for the file's status. When the service is unbound or the status is
     * NONE, the caller's default is returned instead; e.g. an unbound cache with STOPPED as the
     * default yields STOPPED.
     */
    final CacheStatus resolveState(String file, CacheStatus defaultIfNone) 
    {
        CacheStatus result;
        if(null != cacheService)
            result = cacheService.getStatus(file);
        else
            result = CacheStatus.NONE;

        if(CacheStatus.NONE == result)
            result = defaultIfNone;

        return result;
    }

    /**
     * Shows the playlist item at trackIndex. A null playlist or an index with no item changes
     * nothing, not even currentTrack.
     */
    void showTrack(int trackIndex) 
    {
        if(null != playlist) {
            AudioItem item = playlist.getItem(trackIndex);
            if(null != item) {
                // Set first, because getCurrentUrl and the status and menu updates below all read
                // currentTrack.
                currentTrack = trackIndex;

                String title = item.getTitle();
                String description = item.getDescription();
                String pubDate = "";

                // A date that DateParser can read is shown relative to now in minute steps with
                // abbreviated units. An unreadable date is shown as the raw string.
                if(item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date date = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if(null != date) {
                        pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        pubDate = item.getPubDate();
                    }
                }
                TextView tv;
                tv = (TextView)findViewById(R.id.title_text);
                if(null != tv)
                    tv.setText(title);

                tv = (TextView)findViewById(R.id.track_text);
                if(currentTrack != -1 && playlist != null) {
                    // The position is shown 1-based, e.g. currentTrack 0 in a 12-item playlist
                    // gives the arguments 1 and 12.
                    String trackString = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                    if(null != tv) {
                        tv.setText(trackString);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(null != tv)
                        tv.setVisibility(View.GONE);
                }

                tv = (TextView)findViewById(R.id.date_text);
                if(null != pubDate && pubDate.length() > 0) {
                    if(null != tv) {
                        tv.setText(pubDate);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(null != tv)
                        tv.setVisibility(View.GONE);
                }
                tv = (TextView)findViewById(R.id.description_text);
                if(null != tv) {
                    if(description != null) {
                        tv.setText(description);
                    } else {
                        tv.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                String artist = "";
                if(artist != null && artist.length() > 0) {
                    if(null != artistHeading)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(null != artistLine)
                        artistLine.setVisibility(View.VISIBLE);
                    if(null != artistText) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(null != artistHeading)
                        artistHeading.setVisibility(View.GONE);
                    if(null != artistLine)
                        artistLine.setVisibility(View.GONE);
                    if(null != artistText)
                        artistText.setVisibility(View.GONE);
                }

                // Shows the item's cache status, but only when the cache service is bound.
                refreshStatus(item.getUri());

                // The item's duration is scaled by 1000 to the seek bar's millisecond range, e.g.
                // 95 becomes a max of 95000. Only positive durations are applied, so an unknown
                // duration leaves the previous max.
                if(item.getDuration() > 0) {
                    setTotalTime(FormatUtils.formatDuration(item.getDuration()));
                    if(null != getSeekBar())
                        seekBar.setMax(item.getDuration()*1000);
                }

                // Run after the max is set, because a ProgressBar clamps progress to its max and a
                // saved position past an old, smaller max would be cut.
                updateProgressFromCache(item.getUri());

                updateGotoMenu();
                updateMenuItems();

                // Follows the audio receiver's state handling so the screen reflects the bound
                // service as soon as a track is shown, without waiting for the next broadcast.
                if(null != audioService) {
                    updatePlayPauseButtons(audioService.isPlaying());

                    PlaybackState playerState = audioService.getPlaybackState();
                    if(playerState == PlaybackState.Playing) {
                        refreshSeekBar();
                        startTicker();
                        showStatus(resolveState(getCurrentUrl(), CacheStatus.PLAYING));
                    } else if(playerState == PlaybackState.Paused) {
                        pauseTicker();
                        showStatus(CacheStatus.PAUSED);
                    } else if(playerState == PlaybackState.Stopped) {
                        resetProgress();
                        startTicker();
                        showStatus(resolveState(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if(playerState == PlaybackState.Preparing) {
                        startTicker();
                        if(null != playlist) {
                            AudioItem currentItem = playlist.getItem(currentTrack);
                            if(currentItem != null && currentItem.isDownloadable()) {
                                if(null == cacheService || !cacheService.isCached(currentItem.getUri()))
                                    showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The event category includes the screen's title, found through titleIndex.
                AnalyticsHelper.sendEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * startService keeps the service running even after the screen unbinds. Binding happens only
     * when not bound yet, and serviceBindRequested is set so onStart does not bind a second time.
     * When already bound, the seek bar is refreshed right away instead.
     */
    void startPlaybackService(Intent startAudioServiceIntent) 
    {
        // Start AudioService
        startService(startAudioServiceIntent);

        // Now that it's started, bind to it
        if(!serviceBound) {
            serviceBindRequested = true;
            bindService(startAudioServiceIntent, audioConnection, BIND_AUTO_CREATE);
        } else {
            refreshSeekBar();
        }
    }

    /**
     * Adds the entry only when no item with that id exists, so repeated calls do not duplicate
     * entries.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) 
    {
        if(null == menu.findItem(id))
            menu.add(0, id, 0, resId);
    }

    /**
     * STOPPED and READY clear the text; any other status shows its label.
     */
    void showStatus(CacheStatus status) 
    {
        if(null == statusText)
            statusText = (TextView)findViewById(R.id.status_text);

        if(null != statusText) {
            if(status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            }
            else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Does nothing without a playlist and a valid index. Live streams and local tracks play
     * directly. Downloadable items play from the cache when cached; otherwise they stream in
     * STREAM mode or start a download. An unbound cache only shows a toast, and any other item is
     * left alone.
     */
    private void startPlayback(PlaybackMode playerMode) 
    {
        // Get current track from playlist
        if(null != playlist && playlist.isValidIndex(currentTrack) ) {
            // When already bound, the service is given this playlist, player type 2 and continuous
            // play before the PLAY intent reaches it.
            if(null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(2);
                audioService.setContinuousPlay(true);
            }
            AudioItem currentItem = playlist.getItem(currentTrack);
            if(currentItem != null) {

                if(currentItem.isLiveStream() || currentItem.getTrackType().isLocal()) {
                    // Play directly without the cache
                    Intent startAudioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
                    startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);

                    // SEEK_TO is the seek bar's progress, so playback starts where the bar shows,
                    // e.g. at 0 after a rewind. The same value is saved as the item's position.
                    int pos = getSeekPosition();
                    startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", pos);
                    // Save current position;
                    if(null != cacheService)
                        cacheService.setSize(currentItem.getUri(), pos);
                    showStatus(CacheStatus.PLAYING);

                    startPlaybackService(startAudioServiceIntent);
                }
                else if(!currentItem.isLiveStream()) {
                    // Only cacheable items go through the cache
                    if(currentItem.isDownloadable()) {
                        if(null != cacheService) {
                            // Is the file in the cache?
                            if(cacheService.isCached(currentItem.getUri())) {
                                // Yes, start playback service
                                Intent startAudioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
                                startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);

                                int pos = getSeekPosition();
                                startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", pos);
                                // Save current position;
                                cacheService.setSize(currentItem.getUri(), pos);

                                // STREAMING is shown when the service is already streaming this
                                // same file; otherwise a cached file shows PLAYING.
                                if(null != audioService && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                    showStatus(CacheStatus.STREAMING);
                                }
                                else {
                                    showStatus(CacheStatus.PLAYING);
                                }
                                startPlaybackService(startAudioServiceIntent);
                            } else {
                                // Should we stream or download the file
                                if(playerMode == PlaybackMode.STREAM) {
                                    Intent startAudioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
                                    startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);

                                    int pos = getSeekPosition();
                                    startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", pos);
                                    // Save current position;
                                    cacheService.setSize(currentItem.getUri(), pos);

                                    // In streaming mode the status reads PLAYING when the service
                                    // already plays this file from the cache, and STREAMING
                                    // otherwise.
                                    if(null != audioService && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingFromCache()) {
                                        showStatus(CacheStatus.PLAYING);
                                    }
                                    else {
                                        showStatus(CacheStatus.STREAMING);
                                    }
                                    startPlaybackService(startAudioServiceIntent);
                                }
                                else if(isDownloadable(currentItem.getUri())) {
                                    String filepath = currentItem.getUri();
                                    if(filepath != null && filepath.length() > 0) {
                                        // Downloads need writable external storage; without it
                                        // only a toast is shown. The position is saved before
                                        // download is called.
                                        if(StorageUtils.isExternalStorageWritable()) {
                                            // Save current position
                                            cacheService.setSize(currentItem.getUri(), getSeekPosition());
                                            // A false return from download means it could not
                                            // start, and the user is told by a long toast.
                                            if(!cacheService.download(filepath, false, true))
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Cache service is not bound
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps the visible button and also the click listener on the container, so while playing, a
     * tap on the container pauses, and otherwise it plays.
     */
    void updatePlayPauseButtons(boolean playing) 
    {
        if(playButton == null) 
            playButton = (ImageButton)findViewById(R.id.play);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if(null != buttonsView) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if(null != playButton) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if(null != pauseButton) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }	

    /**
     * False when the cache service is unbound. Otherwise it is false only for QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING, and true for every other status, including NONE.
     */
    private boolean isDownloadable(final String mediaUrl) {
        boolean result = false;
        if(null != cacheService) {
            CacheStatus status = cacheService.getStatus(mediaUrl);
            if(status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && 
                    status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 	Is the audio service controlling a track from this playlist?
     */

    private boolean isServiceTrackLoaded() {
        // True whenever the service holds this playlist, even if it is on another track. Stop and
        // rewind use this looser check.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True for QUEUED and DOWNLOADING, the states in which a download can be cancelled. False when
     * the cache service is unbound.
     */
    private boolean isQueued(final String mediaUrl) {
        boolean result = false;
        if(null != cacheService) {
            CacheStatus status = cacheService.getStatus(mediaUrl);
            if(status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
                result = true;
        }
        return result;
    }

    private boolean isServiceOnCurrentTrack() {
        // Stricter than isServiceTrackLoaded: the service's track index must also equal the one on
        // screen.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
    }

    final boolean isCurrentFile(final String mediaUrl) {
        return mediaUrl != null && mediaUrl.length() > 0 && mediaUrl.equals(getCurrentUrl());
    }


    /**
     * PAUSED is recorded in the cache before the PAUSE intent is sent, so the status survives in
     * the cache. Nothing happens when the service is playing another track or playlist.
     */
    final void pausePlayback() 
    {
        // Make sure we have a playlist loaded into the audio service
        if(null != audioService && null != playlist 
                && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
            String level = getCurrentUrl();
            if(null != cacheService) {
                cacheService.setStatus(level, CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev137114.app134164.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    final void showStatusText(String status) 
    {
        if(null == statusText) 
            statusText = (TextView)findViewById(R.id.status_text);
        if(null != statusText) {
            statusText.setText(status);
        }
    }

    /**
     * Returns 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        int result = 0;
        if(getSeekBar() != null) {
            result = seekBar.getProgress(); 
        }
        return result;
    }

    final void refreshStatus(final String videoFile) {
        if(null != cacheService) {
            // Shows whatever the cache reports, NONE included, which showStatus renders through
            // the status label.
            CacheStatus result = cacheService.getStatus(videoFile);
            showStatus(result);
        }
    }

    /**
     * Returns an empty string when there is no playlist or no item at currentTrack.
     */
    final String getCurrentUrl() {
        String result = "";
        if(null != playlist) {
            AudioItem currentItem = playlist.getItem(currentTrack);
            if(null != currentItem)
                result = currentItem.getUri();
        }
        return result;
    }

    final void updateProgressFromCache(final String mediaUrl) 
    {
        if(null != cacheService) {
            // Only positive positions are applied, so a stored 0 leaves the bar where it is.
            int lastPlayPos = cacheService.getProgress(mediaUrl);
            if(lastPlayPos > 0 && null != getSeekBar()) {
                seekBar.setProgress(lastPlayPos);
                setCurrentTime(FormatUtils.formatDurationMillis(lastPlayPos));
            }
        }
    }

    final void updateGotoMenu() 
    {
        if(null != gotoCurrentItem) {
            boolean currentState = gotoCurrentItem.isVisible();
            // The goto item is visible only when the service is bound, holds this playlist, and
            // the playlist's current track differs from the one on screen.
            boolean newState = audioService != null && currentTrack != -1 && isServiceTrackLoaded() && !(playlist != null && playlist.getCurrentTrackIndex() == currentTrack) ? true : false;
            // Show the goto item if there is a track playing
            // and if we are displaying a different track

            if(currentState != newState) {
                // The menu is invalidated only when visibility actually changes, which avoids
                // rebuilding it on every call.
                gotoCurrentItem.setVisible(newState);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(final String time) 
    {
        if(null == totalTimeText)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if(totalTimeText != null)
            totalTimeText.setText(time);
    }

    /**
     * Recomputes the Download, Cancel and Delete items for the track on screen and invalidates the
     * options menu only if any of them changed. Without a bound cache or a playlist, all three are
     * hidden.
     */
    final void updateMenuItems() {
        if(null != cacheService && null != playlist) {
            boolean refreshOptions = false;

            final String file = getCurrentUrl();
            AudioItem item = playlist.getItem(currentTrack);
            // True only for cacheable items not yet cached.
            boolean onCurrentTrack = item != null && item.isDownloadable() && !cacheService.isCached(file);
            if(null != downloadItem) {
                boolean oldVisible = downloadItem.isVisible();
                // Download also requires that no download or playback is already recorded for the
                // file.
                boolean newVisible = onCurrentTrack && isDownloadable(file);
                if(oldVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    refreshOptions = true;
                }
            }
            if(null != cancelDownloadItem) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                // Cancel is offered only while the cache service reports DOWNLOADING for this
                // uncached file.
                boolean newVisible = onCurrentTrack && (null != cacheService && cacheService.getStatus(file) == CacheStatus.DOWNLOADING);
                if(oldVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    refreshOptions = true;
                }
            }

            if(null != deleteItem) {
                boolean oldVisible = deleteItem.isVisible();
                // Delete is offered only for a downloadable item whose file is already cached.
                boolean newVisible = item != null && item.isDownloadable() && cacheService.isCached(file);
                if(oldVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    refreshOptions = true;
                }
            }

            if(refreshOptions) {
                invalidateOptionsMenu();
            }
        } else {
            boolean refreshOptions = false;
            if(downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                refreshOptions = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                refreshOptions = true;
            }
            if(deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                refreshOptions = true;
            }
            if(refreshOptions)
                invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(final String time) 
    {
        if(null == currentTimeText)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if(null != currentTimeText)
            currentTimeText.setText(time);
    }

    /**
     * Sets the bar to 0 and the label to 0:00. The bar's max is left unchanged.
     */
    final void resetProgress() {
        if(null == seekBar)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(null != seekBar)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Always looks the bar up again rather than using the cached field. When the service is
     * prepared on the track shown, max, position and total time come from the service; otherwise
     * the position saved in the cache is restored. Without a bound audio service it only does the
     * lookup.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null) {
            // Update text while the player is ready
            boolean isAudioServiceTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
            // Both conditions are needed: a prepared player on another track must not write its
            // duration or position onto this episode's bar.
            if(audioService.isPrepared() && isAudioServiceTrack) {
                seekBar.setMax(audioService.getDuration());
                int currentPos = audioService.getPosition();
                if(currentPos > 0) {
                    seekBar.setProgress(currentPos);
                    setCurrentTime(FormatUtils.formatDurationMillis(currentPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int dur = audioService.getDuration();
                if(dur > 0)
                    setTotalTime(FormatUtils.formatDurationMillis(dur));
                else
                    setTotalTime("0:00");

                // One update is posted here; ProgressUpdateRunnable keeps re-posting while
                // playing.
                if(audioService.isPlaying()) 
                    seekBar.postDelayed(progressUpdater, 1000);
            } else {
                AudioItem item = null;
                if(null != playlist)
                    item = playlist.getItem(currentTrack);
                // See if we have a last play position
                if(null != cacheService && null != item) {
                    // A stored position above 0 is restored, e.g. 42000 shows 0:42 via
                    // formatDurationMillis; otherwise the bar and label go back to 0.
                    int lastPlayPos = cacheService.getProgress(item.getUri());
                    if(lastPlayPos > 0) {
                        seekBar.setProgress(lastPlayPos);
                        setCurrentTime(FormatUtils.formatDurationMillis(lastPlayPos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // Reset the seek bar but leave the time text
                    seekBar.setProgress(0);
                }
            }
            // A new listener is set on each refresh and replaces the previous one.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
            boolean playerPlaying = audioService.isPlaying();
            // Pause is shown only when the service is playing the track on this screen.
            updatePlayPauseButtons(playerPlaying && isAudioServiceTrack ? true : false);
        }
    }

    /**
     * Paused: the time label blinks.
     */
    final void pauseTicker() 
    {
        // Runs only when the ticker field is set.
        if(progressTicker != null)
            progressTicker.start();
    }

    final void startTicker() 
    {
        // Shows the time label steadily; the blink runs only while paused. Does nothing until
        // currentTimeText has been looked up by setCurrentTime.
        if(progressTicker != null && currentTimeText != null) {
            progressTicker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        finish();
    }

    /**
     * Handles the ids 11 to 19 that onCreateContextMenu adds. Download, download-and-play and
     * delete go through the bound cache service when there is one, and otherwise as intents to
     * AudioCacheService.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 11 : // download and play
            {
                if(null != cacheService)
                    cacheService.download(getCurrentUrl(), false, true);
                else {
                    // The fallback intent carries the URI and AUTOPLAY true, so once the download
                    // finishes the cache receiver can start playback.
                    Intent downloaderIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloaderIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentUrl());
                    downloaderIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
                    startService(downloaderIntent);
                }
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13039");
            }
            break;

            case 12 : // download
            {
                if(null != cacheService)
                    cacheService.download(getCurrentUrl(), false, false);
                else {
                    Intent downloaderIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloaderIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentUrl());
                    downloaderIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                    startService(downloaderIntent);
                }
            }
            break;

            case 13 : // cancel download
            {
                if(null != cacheService)
                    cacheService.cancel(getCurrentUrl());
            }
            break;

            case 19 : // delete
            {
                if(null != cacheService)
                    cacheService.delete(getCurrentUrl());
                else {
                    Intent cancelDownloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    cancelDownloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentUrl());
                    startService(cancelDownloadIntent);
                }
            }
            break;

            case 14 : // stream
                startPlayback(PlaybackMode.STREAM);
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13039");
                break;

            case 15 : // play
                startPlayback(playerMode);
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13039");
                break;

            case 16 : // pause
            {
                // Pause is sent only when the service is on the track shown here.
                if(isServiceOnCurrentTrack())
                    pausePlayback();
            }
            break;

            case 17 : // stop
            {
                if(isServiceTrackLoaded()) {
                    startService(new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
            }
            break;

            case 18: // rewind
            {
                // Rewind seeks the service to 0 and saves 0 for the playlist's current item, which
                // may not be the item on screen. The bar is reset only when the service is on the
                // shown track.
                if(isServiceTrackLoaded()) {
                    audioService.seekTo(0);
                    if(null != cacheService && null != playlist) {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if(playingItem != null) {
                            cacheService.setSize(playingItem.getUri(), 0);
                        }
                    }
                    if(null != getSeekBar() && isServiceOnCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
            }
            break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // setContentView must come before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast13039);

        AnalyticsHelper.initialize(this);

        TextView statusView = (TextView)findViewById(R.id.status_text);
        if(null != statusView) {
            try {
                // parseColor throws IllegalArgumentException for a string it cannot read, and the
                // view's default color is then kept.
                statusView.setTextColor(Color.parseColor("#bebebe"));
            } catch(IllegalArgumentException e) {
                // keep the default color
            }
        }

        if(null == playButton)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the play, pause and container views means a long press on any of them
            // opens the audio context menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if(null == pauseButton)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(null != pauseButton) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
            registerForContextMenu(buttonsView);

        // Display action bar items
        if(titleIndex == -1) 
            titleIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev137114.app134164.Podcast13039");
        final ActionBar bar = getSupportActionBar();
        if(null != bar) {
            ActionBarHelper.setupActionBar(bar, true, themeHelper.shouldUseHomeAsUp(this, "classic"));
            if(titleIndex >= 0)
                ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, titleIndex));
            else
                ActionBarHelper.setTitle(bar, getString(R.string.app_name));
        }

        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restores the index saved under "Track", and shows it only if a playlist is already set.
        if(null != savedInstanceState) {
            // Restore the current position in the playlist
            currentTrack = savedInstanceState.getInt("Track");
            if(null != playlist && currentTrack != -1)
                showTrack(currentTrack);
        } 

        // Start the audio item specified by the intent.
        if(null != playlist && currentTrack == -1) {
            Intent startingIntent = getIntent();
            if(null != startingIntent) {
                // Get intent extras
                int trackIndex = startingIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast13039_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        LifecycleTracker.onCreate();

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(null != menu) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // No audio entries are added unless the cache service is bound and a playlist is set.
            if(null != cacheService && null != playlist) {

                // Get current item
                AudioItem currentItem = playlist.getItem(currentTrack);

                // Downloadable items not yet in the cache get the download, stream, pause and stop
                // entries. Cached or non-downloadable items use the play branches below.
                if(null != currentItem && currentItem.isDownloadable() && !cacheService.isCached(getCurrentUrl())) {
                    if(downloadEnabled && isDownloadable(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if(isQueued(getCurrentUrl())) 
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                    CacheStatus status = resolveState(getCurrentUrl(), CacheStatus.NONE);
                    // Stream is offered only when no stream, download, completed download,
                    // playback or pause is recorded for the file.
                    if(status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING 
                            && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED)
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);

                    if(isServiceOnCurrentTrack() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                    if(isServiceOnCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
                else if(null != audioService) {

                    if(!isServiceOnCurrentTrack() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);

                    if(isServiceOnCurrentTrack() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                    if(isServiceOnCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
                else {
                    // audioService is null in this branch, so isServiceOnCurrentTrack is false,
                    // Play is always added, and isPlaying is never reached.
                    if(!isServiceOnCurrentTrack() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                // Rewind is offered only after the bar has moved past 0.
                if(seekBar != null && seekBar.getProgress() > 0)
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                // Delete is offered for any cached file, whichever branch ran above.
                if(cacheService.isCached(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        
        switch (id) {
            // Dialog id 0 is built by DialogFactory and filled in onPrepareDialog.
            case 0:
                result = DialogFactory.createDialog(this);
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These items are kept in fields so the visibility methods can change them later without
        // the menu.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if(shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            ShareActionProvider actionProvider = item != null ? (ShareActionProvider)item.getActionProvider() : null;
            if(null != actionProvider) {
                actionProvider.setShareHistoryFileName("share_history.xml");

                String shareText = "";
                String appTitle = getTitle().toString();

                if(null != playlist) {
                    // Customize share intent with current track/item
                    AudioItem item2 = playlist.getItem(currentTrack);
                    if(item2 != null) {
                        String episodeTitle = item2.getTitle(), episodeSubtitle = item2.getSubtitle(), episodeSubtitle2 = item2.getAuthor(), date = item2.getPubDate();
                        boolean hasSubtitle = episodeSubtitle != null && episodeSubtitle.length() > 0;
                        boolean hasArtist = episodeSubtitle2 != null && episodeSubtitle2.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        // Builds "title (subtitle, author, date) uri", leaving out the missing
                        // parts; e.g. with only a date it becomes "title (date) uri", and with
                        // none of the three "title uri". A date that does not parse is left out
                        // but the parentheses stay.
                        if(hasSubtitle || hasArtist || hasDate) { 
                            shareText = episodeTitle + " (";
                            if(hasSubtitle) {
                                shareText += episodeSubtitle;
                                if(hasArtist)
                                    shareText += ", " + episodeSubtitle2;
                                if(hasDate) {
                                    Date itemDate = DateParser.parse(date);
                                    if(itemDate != null)
                                        shareText += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if(hasArtist) {
                                shareText += episodeSubtitle2;
                                if(hasDate) {
                                    Date itemDate = DateParser.parse(date);
                                    if(itemDate != null)
                                        shareText += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if(hasDate) {
                                Date itemDate = DateParser.parse(date);
                                if(itemDate != null)
                                    shareText += DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            shareText += ")";
                        } else 
                            shareText = episodeTitle;
                        shareText += " " + item2.getUri();
                    }
                } else {
                    // Without a playlist the activity title is shared instead of an episode.
                    shareText = appTitle;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The text is wrapped in the listening_to format string before it is sent.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                actionProvider.setShareIntent(shareIntent);
            }

        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        // Drops the frosting view's drawables when that field is set.
        if(frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) 
    {
        // Ensure the intent is set
        if(null != intent) {
            // The new intent replaces the old one, so later getIntent calls in onStart see this
            // track index.
            setIntent(intent);

            // The playlist is replaced only when the manager has one; otherwise the current one
            // stays.
            Playlist p = Podcast13039_PlaylistManager.getCurrentPlaylist();
            if(p != null)
                playlist = p;

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // An intent without TRACK_INDEX leaves the shown track as it is.
            if(trackIndex != -1)
                showTrack(trackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
            {
                if(null != playlist) {
                    // The local shadows the field; showTrack then stores it into the field.
                    int currentTrack = playlist.getCurrentTrackIndex();
                    if(currentTrack != -1)
                        showTrack(currentTrack);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.download : 
            {
                if(null != cacheService)
                    cacheService.download(getCurrentUrl(), false, false);
                else {
                    Intent downloaderIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloaderIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentUrl());
                    downloaderIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                    startService(downloaderIntent);
                }
                break;
            }
            case R.id.cancel_download : 
            {
                if(null != cacheService)
                    cacheService.cancel(getCurrentUrl());
                break;
            }
            case R.id.delete:
            {
                if(null != cacheService)
                    cacheService.delete(getCurrentUrl());
                else {
                    Intent cancelDownloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    cancelDownloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentUrl());
                    startService(cancelDownloadIntent);
                }
                break;
            }
            case R.id.rewind:
            {
                if(isServiceTrackLoaded()) {
                    audioService.seekTo(0);
                    if(null != cacheService && null != playlist) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if(item2 != null) {
                            cacheService.setSize(item2.getUri(), 0);
                        }
                    }
                    if(null != getSeekBar() && isServiceOnCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.stop:
            {
                if(isServiceTrackLoaded()) {
                    startService(new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            }
            case R.id.preferences:
            {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }

            default:
                if(ActionBarHelper.handleMenuItem(this, item))
                    result = true;
                else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPause() 
    {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Visibility is recomputed each time the menu is prepared, not only when it changes.
        if(null != gotoCurrentItem) {
            // Show the goto item if there is a track playing
            // and if we are displaying a different track
            if(playlist != null && audioService != null) {
                boolean isAudioTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int playingTrack = playlist.getCurrentTrackIndex();
                // E.g. playing track 3 while showing track 1 makes goto visible; an index of -1
                // hides it.
                gotoCurrentItem.setVisible(isAudioTrack && playingTrack != -1 && playingTrack != currentTrack);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }
        if(downloadEnabled && null != cacheService) {
            if(null != playlist) {

                // Get current item
                AudioItem currentItem = playlist.getItem(currentTrack);
                boolean onCurrentTrack = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(getCurrentUrl());

                final String file = getCurrentUrl();
                if(null != downloadItem) 
                    downloadItem.setVisible(onCurrentTrack && isDownloadable(file));
                if(null != cancelDownloadItem) 
                    cancelDownloadItem.setVisible(onCurrentTrack && isQueued(file));

                if(null != deleteItem)
                    deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(file));

            } else {
                if(null != downloadItem) 
                    downloadItem.setVisible(false);
                if(null != cancelDownloadItem) 
                    cancelDownloadItem.setVisible(false);
                if(null != deleteItem)
                    deleteItem.setVisible(false);
            }
        } else {
            // With downloads disabled or the cache service unbound, all three download items are
            // hidden.
            if(null != downloadItem)
                downloadItem.setVisible(false);
            if(null != cancelDownloadItem) 
                cancelDownloadItem.setVisible(false);
            if(null != deleteItem)
                deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same key.
        savedInstanceState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStart() {
        // Order matters here: the playlist and track are shown first, then the services are bound,
        // then the receivers are registered, and refreshSeekBar runs last.
        super.onStart();

        LifecycleTracker.onStart(this);

        // Load the playlist if it isn't set yet
        if(null == playlist) {
            playlist = Podcast13039_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast13039_PlaylistManager.getCurrentPlaylist();
        }
        if(null != playlist) {	
            // A track already on screen, or one restored from state, wins over the intent's
            // TRACK_INDEX.
            if(currentTrack != -1)
                showTrack(currentTrack);
            else {
                Intent intent = getIntent();
                if(null != intent) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1)
                        showTrack(trackIndex);
                }
            }
        }

        playerMode = PodcastPreferences.getPlaybackMode(this);

        // Bind to the audio service
        if(!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent startAudioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.START", null, getApplicationContext(), AudioService.class);
            startAudioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
            bindService(startAudioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind to cache service
        if(!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent cacheServiceIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register broadcast receiver for playback state
        if(null == audioReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to this filter and to the other two.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast13039_Episode$AudioServiceReceiver(this);
            if(null != audioReceiver)
                registerReceiver(audioReceiver, filter);
        }

        // Register broadcast receiver for file downloader
        if(null == downloaderReceiver) {
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast13039_Episode$FileDownloaderReceiver(this);
            if(null != downloaderReceiver)
                registerReceiver(downloaderReceiver, downloadFilter);
        }

        // Register broadcast receiver for cache service
        if(null == cacheReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast13039_Episode$AudioCacheServiceReceiver(this);
            if(null != cacheReceiver)
                registerReceiver(cacheReceiver, filter);
        }

        // Binding completes asynchronously, so on a first start audioService is normally still
        // null here, and this call only looks up the bar.
        refreshSeekBar();

        AnalyticsHelper.trackActivityView(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved before unbinding, under the same file name the cache receiver's
        // LOADED branch checks. When the cache service is not bound, a SAVE_CACHE intent does the
        // save instead.
        if(null != cacheService)
            cacheService.saveCache("Podcast13039_cache.dat");
        else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveCacheIntent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", "Podcast13039_cache.dat");
            startService(saveCacheIntent);
        }
        // Unbind from our services
        if(serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }
        // Unbind from cache service
        if(cacheBound) {
            unbindService(cacheConnection);		
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        // Unregister broadcast receivers
        if(null != audioReceiver) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(null != downloaderReceiver) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(null != cacheReceiver) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // These two views are looked up again after the next start; the other cached views are
        // kept.
        statusText = null;
        seekBar = null;

        LifecycleTracker.onStop(this);

        AnalyticsHelper.onActivityStop(this);
    }

    /**
     * Starts playback in the screen's current play mode and sends a Play analytics event. Nested
     * because PlayClickListener is another screen's class.
     */
    static final class PlayClickListener implements View.OnClickListener {
        final Podcast13039_Episode episode;

        PlayClickListener(Podcast13039_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onClick(View view) {
            // Uses the mode loaded from preferences in onStart.
            episode.startPlayback(episode.playerMode);
            AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13039");
        }
    }

    /**
     * Pauses playback on click. Nested because PauseClickListener is another screen's class.
     */
    static final class PauseClickListener implements View.OnClickListener {
        final Podcast13039_Episode episode;

        PauseClickListener(Podcast13039_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onClick(View view) {
            episode.pausePlayback();
        }
    }

    /**
     * Refreshes the seek bar and time label from the service and re-posts itself every second
     * while playing. Nested because ProgressUpdateRunnable is also a name the Podcast8742 list
     * uses.
     */
    static final class ProgressUpdateRunnable implements Runnable {
        final Podcast13039_Episode episode;

        ProgressUpdateRunnable(Podcast13039_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void run() {
            // Stops updating once the service is neither playing nor paused, or once the bar or
            // the service is gone.
            if (episode.seekBar != null && episode.audioService != null
                    && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
                // Only the track this screen shows drives the bar.
                if (episode.isServiceOnCurrentTrack()) {
                    int current = episode.audioService.getPosition();
                    // A non-positive position shows 0 and 0:00.
                    episode.seekBar.setProgress(current > 0 ? current : 0);
                    episode.setCurrentTime(current > 0 ? FormatUtils.formatDurationMillis(current) : "0:00");
                }
                // Re-posts only while playing. A paused service gets one last refresh and then the
                // loop ends.
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }
}
