/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it. onStart binds AudioService and AudioCacheService and
 * registers three broadcast receivers that call back into the package-private methods here; onStop
 * saves the cache to Podcast13038_cache.dat and undoes the bindings and registrations. showTrack
 * takes the item at trackIndex and fills the views, while playWithMode and the menu handlers send
 * intents or direct calls to the services. Most methods tolerate an unbound service or a missing
 * view by checking for null, and view references are looked up lazily and dropped again in onStop.
 */
package com.mivorio.dev137114.app134164;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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

public class Podcast13038_Episode extends SherlockActivity
{
    /**
     * Shared by every instance; its answer for the "classic" key is passed to setupActionBar in
     * onCreate.
     */
    private static HomeAsUpHelper themeProvider;
    /**
     * Set true in the static block; it gates the download entries of the context menu and the
     * download, cancel and delete items in onPrepareOptionsMenu.
     */
    private static boolean debugEnabled;
    /**
     * These four items are captured in onCreateOptionsMenu and stay null until the menu is built,
     * which is why every method that updates them checks for null first.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity; the cache
     * receiver uses it for the delayed status reset after a delete.
     */
    final Handler handler;
    /**
     * Looked up lazily and shared with both download-related receivers, which show and hide it.
     */
    ProgressBar downloadProgress;
    /**
     * -1 until onCreate resolves it through ActionBarHelper; it selects the action bar title and
     * the label of the Show Track analytics event.
     */
    int podcastId;
    Playlist playlist;
    /**
     * Index into playlist of the shown item, or -1 when none is shown yet; saved under "Track" in
     * onSaveInstanceState.
     */
    int trackIndex;
    /**
     * Private and assigned only in the constructor here, so onCreateOptionsMenu takes the branch
     * that removes the share item.
     */
    private boolean shareEnabled;
    TextView currentTimeText;
    SeekBar seekBar;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView artwork;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * The bound AudioService, or null while unbound; onStop clears it together with the binding
     * flags.
     */
    AudioService audioService;
    boolean actionPending;
    /**
     * Set before bindService is called so onStart does not request a second binding while one is
     * pending; cleared with audioBound in onStop.
     */
    private boolean audioBindRequested;
    boolean audioBound;
    /**
     * The bound cache service, or null while unbound; menu handlers then send intents to
     * AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCache;
    private boolean cacheBindRequested;
    boolean cacheBound;
    /**
     * STREAM by default; onStart replaces it with the user's preference, and context item 15 plays
     * with it.
     */
    PlaybackMode playMode;
    private EpisodePlayClickListener2 playClickListener;
    private EpisodeControlClickListener pauseClickListener;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;
    private Podcast13038_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast13038_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast13038_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    private ProgressTicker progressTicker;
    /**
     * Posted on the seek bar one second after syncProgress finds playback running.
     */
    Runnable progressRunnable;
    /** Whether the next blink tick shows the time label. */
    boolean blinkVisible;
    
    static {
        Podcast13038_Episode.themeProvider = new HomeAsUpHelper();
        Podcast13038_Episode.debugEnabled = true;
    }
    
    /**
     * Listeners, service connections and runnables are built once per instance and each receives
     * this activity, so they can act on its fields.
     */
    public Podcast13038_Episode() {
        super();
        this.podcastId = -1;
        this.trackIndex = -1;
        this.shareEnabled = false;
        this.playMode = PlaybackMode.STREAM;
        this.handler = new Handler();
        this.playClickListener = new EpisodePlayClickListener2(this, (byte)0);
        this.pauseClickListener = new EpisodeControlClickListener(this, (byte)0);
        this.audioServiceConnection = new EpisodeAudioServiceConnection(this);
        this.audioCacheConnection = new EpisodeCacheServiceConnection(this);
        this.progressTicker = new ProgressTicker(new EpisodeBlinkRunnable(this));
        this.progressRunnable = new EpisodeProgressRunnable(this);
    }
    
    /**
     * Callers test the result and then read this.seekBar directly, which is valid only after a
     * non-null result; a layout without the bar yields null.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }
    
    /**
     * The cache's status wins unless it is NONE; an unbound cache also counts as NONE. For example
     * a DOWNLOADED file stays DOWNLOADED, while an unknown file returns the fallback.
     */
    final CacheStatus getStatusOr(final String file, final CacheStatus fallback) {
        CacheStatus status;
        if (this.audioCache != null) {
            status = this.audioCache.getStatus(file);
        }
        else {
            status = CacheStatus.NONE;
        }
        return status == CacheStatus.NONE ? fallback : status;
    }
    
    /**
     * An item is added only when no item with that id exists yet, so one id never appears twice in
     * the same menu.
     */
    private static void addMenuItem(final ContextMenu contextMenu, final int id, final int titleRes) {
        if (contextMenu.findItem(id) == null) {
            contextMenu.add(0, id, 0, titleRes);
        }
    }
    
    /**
     * False while the cache is unbound; otherwise true for every status except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING, so a download is not offered again while one is pending
     * or done.
     */
    private boolean canDownload(final String file) {
        boolean result = false;
        if (this.audioCache != null) {
            final CacheStatus status = this.audioCache.getStatus(file);
            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * True only when AudioService is bound, holds the same playlist, and is on the index this
     * screen shows.
     */
    private boolean isCurrentTrackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
    }
    
    /**
     * False while the cache is unbound; this decides whether the cancel-download entries appear.
     */
    private boolean isQueuedOrDownloading(final String file) {
        boolean result = false;
        if (this.audioCache != null) {
            final CacheStatus status = this.audioCache.getStatus(file);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Looser than isCurrentTrackActive: the service only has to hold this playlist, on any track;
     * stop and rewind use it.
     */
    private boolean isServicePlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    /**
     * A null or empty file never matches, even when getCurrentFile itself returns "".
     */
    final boolean isCurrentFile(final String file) {
        return file != null && file.length() > 0 && file.equals(this.getCurrentFile());
    }
    
    /**
     * Acts only when the shown track is the one playing. The cache is marked PAUSED before PAUSE
     * is sent, so a status lookup already reports PAUSED when the service replies.
     */
    final void pausePlayback() {
        if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex) {
            if (this.audioCache != null) {
                this.audioCache.setStatus(this.getCurrentFile(), CacheStatus.PAUSED);
            }
            this.startService(new Intent("com.mivorio.dev137114.app134164.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
        }
    }
    
    /**
     * Looks the status view up lazily; without it the text is dropped.
     */
    final void setStatusText(final String text) {
        if (this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(text);
        }
    }
    
    /**
     * Returns 0 when there is no seek bar; the value becomes the SEEK_TO start position of every
     * play request.
     */
    private int getSeekProgress() {
        return this.getSeekBar() != null ? this.seekBar.getProgress() : 0;
    }
    
    /**
     * Does nothing while the cache is unbound, leaving the previous status text in place.
     */
    final void showCacheStatus(final String file) {
        if (this.audioCache != null) {
            this.updateStatusText(this.audioCache.getStatus(file));
        }
    }
    
    /**
     * Returns "" when there is no playlist or no item at trackIndex; receivers compare broadcast
     * URIs against this value.
     */
    final String getCurrentFile() {
        final AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
        return item != null ? item.getUri() : "";
    }
    
    /**
     * Only a positive stored position is applied; zero or an unbound cache leaves the bar and
     * label as they were.
     */
    final void restoreProgress(final String file) {
        if (this.audioCache != null) {
            final int progress = this.audioCache.getProgress(file);
            if (progress > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(progress);
                this.setCurrentTime(FormatUtils.formatDurationMillis(progress));
            }
        }
    }
    
    /**
     * STOPPED and READY clear the line; every other status shows its label.
     */
    void updateStatusText(final CacheStatus status) {
        if (this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                this.statusText.setText(status.getLabel(this));
            }
            else {
                this.statusText.setText("");
            }
        }
    }
    
    /**
     * Nothing happens unless the playlist holds trackIndex. Local files, bundled assets and live
     * streams play directly; other items go through the cache and then play from it, stream, or
     * start a download, depending on the cache state and mode.
     */
    void playWithMode(final PlaybackMode mode) {
        if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
            if (this.audioService != null) {
                // The service is given this playlist and player type before any PLAY intent, so
                // the TRACK_INDEX in that intent refers to this playlist.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.setPlayerType(2);
                this.audioService.setContinuousPlay(true);
            }
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            if (item != null) {
                // Items that are not local, asset or live reach the cache branches only when
                // downloadable.
                if (!item.isLocalFile() && !item.isAsset() && !item.isLiveStream()) {
                    if (!item.isLiveStream() && item.isDownloadable()) {
                        if (this.audioCache != null) {
                            if (this.audioCache.isCached(item.getUri())) {
                                final Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", this.trackIndex);
                                intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
                                // The start position comes from the seek bar and is also stored in
                                // the cache, so a later restore puts the bar at the point playback
                                // started from.
                                final int seekProgress = this.getSeekProgress();
                                intent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekProgress);
                                this.audioCache.setSize(item.getUri(), seekProgress);
                                // STREAMING is shown only when the service is already streaming
                                // this same file; otherwise a cached file shows PLAYING.
                                if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                    this.updateStatusText(CacheStatus.STREAMING);
                                }
                                else {
                                    this.updateStatusText(CacheStatus.PLAYING);
                                }
                                this.startAndBindService(intent);
                            }
                            else if (mode == PlaybackMode.STREAM) {
                                final Intent streamIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                streamIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", this.trackIndex);
                                streamIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
                                final int streamSeekProgress = this.getSeekProgress();
                                streamIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", streamSeekProgress);
                                this.audioCache.setSize(item.getUri(), streamSeekProgress);
                                // STREAMING is shown unless the service is already playing this
                                // very file from the cache.
                                if (this.audioService == null || !this.isCurrentFile(this.audioService.getCurrentItem().getUri()) || !this.audioService.isPlayingFromCache()) {
                                    this.updateStatusText(CacheStatus.STREAMING);
                                }
                                else {
                                    this.updateStatusText(CacheStatus.PLAYING);
                                }
                                this.startAndBindService(streamIntent);
                            }
                            else if (this.canDownload(item.getUri())) {
                                final String url = item.getUri();
                                if (url != null && url.length() > 0) {
                                    // Downloads need writable external storage; without it the
                                    // user is told and nothing is queued.
                                    if (StorageUtils.isExternalStorageWritable()) {
                                        this.audioCache.setSize(item.getUri(), this.getSeekProgress());
                                        // A false result from download means the request could not
                                        // start, reported with a toast.
                                        if (!this.audioCache.download(url, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        else {
                            // With the cache unbound a remote item can neither stream nor
                            // download, so the user gets a toast and nothing plays.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    // Local, bundled and live items play directly. The cache may be unbound here, so
                    // the position is only stored when it exists.
                    final Intent directIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    directIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", this.trackIndex);
                    directIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
                    final int directSeekProgress = this.getSeekProgress();
                    directIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", directSeekProgress);
                    if (this.audioCache != null) {
                        this.audioCache.setSize(item.getUri(), directSeekProgress);
                    }
                    this.updateStatusText(CacheStatus.PLAYING);
                    this.startAndBindService(directIntent);
                }
            }
        }
    }
    
    /**
     * The play and pause buttons swap. A click on the container runs whichever action matches the
     * button shown.
     */
    void setPlayPauseVisibility(final boolean playing) {
        // Views are looked up on first use; any that are missing are skipped rather than failing.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.buttonsView.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * An index with no item leaves everything, including trackIndex, unchanged. Otherwise the
     * item's fields fill the views, cache state restores status and position, and the bound
     * service's current state overrides the display last.
     */
    void showTrack(final int index) {
        if (this.playlist != null) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                this.trackIndex = index;
                final String title = item.getTitle();
                final String description = item.getDescription();
                String dateText;
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    // A date that DateParser cannot read is shown as the raw string.
                    final Date date = DateParser.parse(item.getPubDate());
                    final Date now = new Date();
                    if (date != null) {
                        // The date is expressed relative to now, with 60000 ms, one minute, as the
                        // smallest unit.
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
                    }
                    else {
                        dateText = item.getPubDate();
                    }
                }
                else {
                    dateText = "";
                }
                final TextView titleText = (TextView)this.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                final TextView trackText = (TextView)this.findViewById(R.id.track_text);
                if (this.trackIndex != -1 && this.playlist != null) {
                    // Shown one-based: index 0 in a 12-item playlist gives x_of_y with 1 and 12.
                    final String trackPosition = this.getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackPosition);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                else if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }
                final TextView dateView = (TextView)this.findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(dateText);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                else if (dateView != null) {
                    dateView.setVisibility(View.GONE);
                }
                final TextView descriptionText = (TextView)this.findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // Only a null description gets the placeholder; an empty string is shown as it
                    // is.
                    if (description != null) {
                        descriptionText.setText(description);
                    }
                    else {
                        descriptionText.setText(this.getString(R.string.no_description));
                    }
                }
                final TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
                final View artistLine = this.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.findViewById(R.id.artist_text);
                // The artist text is always empty, so the artist row stays hidden.
                if ("".length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText("");
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // Cache status and the saved position are shown first; the service state below may
                // replace both.
                this.showCacheStatus(item.getUri());
                if (item.getDuration() > 0) {
                    this.setTotalTime(FormatUtils.formatDuration(item.getDuration()));
                    if (this.getSeekBar() != null) {
                        // Item durations are multiplied by 1000 so the bar uses the same
                        // millisecond scale as positions, for example 95 becomes 95000.
                        this.seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                this.restoreProgress(item.getUri());
                this.updateGotoMenuItem();
                this.updateMenuItems();
                // These branches match the STATE_CHANGED handling in AudioServiceReceiver, so a
                // newly shown track looks the same as one updated by a broadcast.
                if (this.audioService != null) {
                    this.setPlayPauseVisibility(this.audioService.isPlaying());
                    final PlaybackState state = this.audioService.getPlaybackState();
                    if (state == PlaybackState.Playing) {
                        this.syncProgress();
                        this.startProgressTicker();
                        this.updateStatusText(this.getStatusOr(this.getCurrentFile(), CacheStatus.PLAYING));
                    }
                    else if (state == PlaybackState.Paused) {
                        this.stopProgressTicker();
                        this.updateStatusText(CacheStatus.PAUSED);
                    }
                    else if (state == PlaybackState.Stopped) {
                        // Stopped resets the position to 0 and shows the time steadily.
                        this.resetProgress();
                        this.startProgressTicker();
                        this.updateStatusText(this.getStatusOr(this.getCurrentFile(), CacheStatus.STOPPED));
                    }
                    else if (state == PlaybackState.Preparing) {
                        this.startProgressTicker();
                        if (this.playlist != null) {
                            final AudioItem current = this.playlist.getItem(this.trackIndex);
                            if (current != null && current.isDownloadable() && (this.audioCache == null || !this.audioCache.isCached(current.getUri()))) {
                                this.setStatusText(this.getString(R.string.buffering));
                            }
                        }
                    }
                }
                AnalyticsHelper.sendEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.podcastId) + ")", "Show Track", title);
            }
        }
    }
    
    /**
     * The service is always started so it keeps running apart from this activity's binding;
     * binding is requested only when not already bound.
     */
    void startAndBindService(final Intent intent) {
        this.startService(intent);
        if (!this.audioBound) {
            this.audioBindRequested = true;
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        // Already bound, so the display can be synced at once.
        this.syncProgress();
    }
    
    /**
     * Shows the time label steadily; the blink ticker runs only while paused. Does nothing until
     * currentTimeText has been looked up.
     */
    final void startProgressTicker() {
        if (this.progressTicker != null && this.currentTimeText != null) {
            this.progressTicker.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Paused: the time label blinks.
     */
    final void stopProgressTicker() {
        if (this.progressTicker != null) {
            this.progressTicker.start();
        }
    }
    
    /**
     * Looks the label up lazily; with no label the text is dropped.
     */
    final void setCurrentTime(final String text) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(text);
        }
    }
    
    private void setTotalTime(final String text) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(text);
        }
    }
    
    /**
     * Sets the bar and label to zero; a missing bar still gets the "0:00" label.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }
    
    /**
     * The bar is looked up afresh on every call, since onStop drops the cached reference. Service
     * position and duration are used only while the shown track is prepared and active; otherwise
     * the cache's saved position is shown.
     */
    final void syncProgress() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            final boolean active = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
            if (this.audioService.isPrepared() && active) {
                // The service's duration replaces the max that showTrack derived from the item.
                this.seekBar.setMax(this.audioService.getDuration());
                final int position = this.audioService.getPosition();
                if (position > 0) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(FormatUtils.formatDurationMillis(position));
                }
                else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }
                final int duration = this.audioService.getDuration();
                if (duration > 0) {
                    this.setTotalTime(FormatUtils.formatDurationMillis(duration));
                }
                else {
                    this.setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, progressRunnable is posted one second later; when paused or
                    // stopped nothing is posted.
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            }
            else {
                // Without prepared, active playback the bar shows where this track was left, as
                // stored in the cache.
                AudioItem item;
                if (this.playlist != null) {
                    item = this.playlist.getItem(this.trackIndex);
                }
                else {
                    item = null;
                }
                if (this.audioCache != null && item != null) {
                    final int progress = this.audioCache.getProgress(item.getUri());
                    if (progress > 0) {
                        this.seekBar.setProgress(progress);
                        this.setCurrentTime(FormatUtils.formatDurationMillis(progress));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                else {
                    // With no cache or item the bar goes to zero but the time label is left
                    // untouched.
                    this.seekBar.setProgress(0);
                }
            }
            // A new SeekListener is attached on every sync, replacing the previous one.
            this.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            // The pause button shows only when the service is playing and it is this track.
            this.setPlayPauseVisibility(this.audioService.isPlaying() && active);
        }
    }
    
    /**
     * The item is hidden when no service is bound, no track is shown, the service holds another
     * playlist, or the shown track already is the current one. The menu is invalidated only when
     * visibility actually flips.
     */
    final void updateGotoMenuItem() {
        if (this.gotoCurrentTrackItem != null) {
            final boolean visible = this.gotoCurrentTrackItem.isVisible();
            boolean shouldShow = true;
            if (this.audioService == null || this.trackIndex == -1 || !this.isServicePlayingPlaylist() || (this.playlist != null && this.playlist.getCurrentTrackIndex() == this.trackIndex)) {
                shouldShow = false;
            }
            if (visible != shouldShow) {
                this.gotoCurrentTrackItem.setVisible(shouldShow);
                this.invalidateOptionsMenu();
            }
        }
    }
    
    /**
     * Each item's wanted visibility is compared with its current one, and the options menu is
     * invalidated only if at least one changed, avoiding a rebuild on every broadcast.
     */
    final void updateMenuItems() {
        boolean changed = false;
        if (this.audioCache != null && this.playlist != null) {
            final String currentFile = this.getCurrentFile();
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            final boolean notCached = item != null && item.isDownloadable() && !this.audioCache.isCached(currentFile);
            if (this.downloadItem != null) {
                final boolean visible = this.downloadItem.isVisible();
                // Download shows for a downloadable, uncached file that canDownload allows.
                final boolean shouldShow = notCached && this.canDownload(currentFile);
                if (visible != shouldShow) {
                    this.downloadItem.setVisible(shouldShow);
                    changed = true;
                }
            }
            if (this.cancelDownloadItem != null) {
                final boolean visible = this.cancelDownloadItem.isVisible();
                // Here only DOWNLOADING shows cancel; onPrepareOptionsMenu also counts QUEUED.
                final boolean shouldShow = notCached && this.audioCache != null && this.audioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING;
                if (visible != shouldShow) {
                    this.cancelDownloadItem.setVisible(shouldShow);
                    changed = true;
                }
            }
            if (this.deleteItem != null) {
                final boolean visible = this.deleteItem.isVisible();
                // Delete needs a downloadable item whose file is in the cache.
                final boolean shouldShow = item != null && item.isDownloadable() && this.audioCache.isCached(currentFile);
                if (visible != shouldShow) {
                    this.deleteItem.setVisible(shouldShow);
                    changed = true;
                }
            }
        }
        else {
            // Without a bound cache or a playlist none of the three items can act, so all are
            // hidden.
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            }
            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            this.invalidateOptionsMenu();
        }
    }
    
    /**
     * Records the back press with LifecycleTracker before finishing.
     */
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        this.finish();
    }
    
    /**
     * Ids 11 to 19 are the ones added by onCreateContextMenu; any other id goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            // Download and play: with the cache bound, download gets true as its last argument
            // where item 12 passes false, the same split as the AUTOPLAY extra in the two fallback
            // intents.
            case 11: {
                if (this.audioCache != null) {
                    this.audioCache.download(this.getCurrentFile(), false, true);
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", this.getCurrentFile());
                    intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
                    this.startService(intent);
                }
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13038");
                break;
            }
            // Plain download; when the cache is unbound the request goes to AudioCacheService with
            // AUTOPLAY false.
            case 12: {
                if (this.audioCache != null) {
                    this.audioCache.download(this.getCurrentFile(), false, false);
                    break;
                }
                final Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", this.getCurrentFile());
                intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                this.startService(intent);
                break;
            }
            // Cancelling needs the bound cache; unbound, nothing is sent.
            case 13: {
                if (this.audioCache != null) {
                    this.audioCache.cancel(this.getCurrentFile());
                }
                break;
            }
            // Streams regardless of the playback-mode preference.
            case 14: {
                this.playWithMode(PlaybackMode.STREAM);
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13038");
                break;
            }
            // Plays using the preference read in onStart, which may mean downloading first.
            case 15: {
                this.playWithMode(this.playMode);
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13038");
                break;
            }
            case 16: {
                if (this.isCurrentTrackActive()) {
                    this.pausePlayback();
                }
                break;
            }
            case 17: {
                if (this.isServicePlayingPlaylist()) {
                    this.startService(new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            }
            // Rewinds the service to 0 and stores 0 for the playlist's current item, which can
            // differ from the shown track; the bar is reset only when the shown track is the
            // active one.
            case 18: {
                if (this.isServicePlayingPlaylist()) {
                    this.audioService.seekTo(0);
                    if (this.audioCache != null && this.playlist != null) {
                        final AudioItem current = this.playlist.getCurrentItem();
                        if (current != null) {
                            this.audioCache.setSize(current.getUri(), 0);
                        }
                    }
                    if (this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            }
            // Deletes from the cache directly when bound, otherwise by sending DELETE to
            // AudioCacheService.
            case 19: {
                if (this.audioCache != null) {
                    this.audioCache.delete(this.getCurrentFile());
                    break;
                }
                final Intent deleteIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", this.getCurrentFile());
                this.startService(deleteIntent);
                break;
            }
            default: {
                handled = super.onContextItemSelected(menuItem);
                break;
            }
        }
        return handled;
    }
    
    /**
     * Builds the layout, wires the buttons and action bar, then chooses a track from saved state
     * or the launching intent.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.podcast_episode_podcast13038);
        AnalyticsHelper.initialize(this);
        final TextView statusView = (TextView)this.findViewById(R.id.status_text);
        if (statusView != null) {
            try {
                // Color.parseColor throws IllegalArgumentException for an unparseable string.
                statusView.setTextColor(Color.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ex) {
                // Keep the default text colour if the colour cannot be parsed.
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // The play and pause buttons and the button container all open the same context menu
            // on long press.
            this.registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }
        // The podcast index is resolved once; it selects the action bar title below and the
        // analytics label in showTrack.
        if (this.podcastId == -1) {
            this.podcastId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev137114.app134164.Podcast13038");
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, true, Podcast13038_Episode.themeProvider.shouldUseHomeAsUp(this, "classic"));
            if (this.podcastId >= 0) {
                ActionBarHelper.setTitle(supportActionBar, ActionBarHelper.getActivityTitle(this, this.podcastId));
            }
            else {
                ActionBarHelper.setTitle(supportActionBar, this.getString(R.string.app_name));
            }
        }
        final View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        if (bundle != null) {
            // Restores the index saved in onSaveInstanceState, or 0 if the key is absent.
            this.trackIndex = bundle.getInt("Track");
            // playlist is only filled in onStart or onNewIntent, so this showTrack runs only when
            // a playlist is already held; otherwise onStart shows the restored index.
            if (this.playlist != null && this.trackIndex != -1) {
                this.showTrack(this.trackIndex);
            }
        }
        // With a playlist but no track, the playlist is reloaded and the intent's TRACK_INDEX
        // shown; -1 matches no item, so nothing changes.
        if (this.playlist != null && this.trackIndex == -1) {
            final Intent intent = this.getIntent();
            if (intent != null) {
                final int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast13038_PlaylistManager.getCurrentPlaylist();
                this.showTrack(selectedTrack);
            }
        }
        LifecycleTracker.onCreate();
        this.setVolumeControlStream(3);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        if (contextMenu != null) {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            if (this.audioCache != null && this.playlist != null) {
                final AudioItem item = this.playlist.getItem(this.trackIndex);
                // Downloadable but uncached: download, cancel and stream options are offered along
                // with pause and stop.
                if (item != null && item.isDownloadable() && !this.audioCache.isCached(this.getCurrentFile())) {
                    if (Podcast13038_Episode.debugEnabled && this.canDownload(this.getCurrentFile())) {
                        addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
                    }
                    if (this.isQueuedOrDownloading(this.getCurrentFile())) {
                        addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    final String currentFile = this.getCurrentFile();
                    CacheStatus status;
                    // Streaming is offered only when the file is not already streaming,
                    // downloading, downloaded, playing or paused.
                    final boolean canStream = this.audioCache != null && (status = this.audioCache.getStatus(currentFile)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                    if (canStream) {
                        addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
                    }
                    if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }
                    if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (this.audioService != null) {
                    if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                    }
                    if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }
                    if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                    addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                }
                // Rewind reads the cached seekBar field, which is null after onStop until a lookup
                // fills it again.
                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete appears for any cached file, whether or not the item is downloadable.
                if (this.audioCache.isCached(this.getCurrentFile())) {
                    addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog id 0 is built and prepared by DialogFactory; other ids go to the superclass.
        switch (id) {
            case 0: {
                return DialogFactory.createDialog(this);
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if (this.shareEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    final String activityTitle = this.getTitle().toString();
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(this.trackIndex);
                        if (audioItem != null) {
                            String title = audioItem.getTitle();
                            final String author = audioItem.getAuthor();
                            final String album = audioItem.getAlbum();
                            final String pubDate = audioItem.getPubDate();
                            final boolean hasAuthor = author != null && author.length() > 0;
                            final boolean hasAlbum = album != null && album.length() > 0;
                            final boolean hasDate = pubDate != null && pubDate.length() > 0;
                            // Author, album and date are added in parentheses after the title. For
                            // example, title "Ep 5", author "Ann" and album "Show" with no date
                            // give "Ep 5 (Ann, Show)", followed by a space and the item's URI.
                            if (hasAuthor || hasAlbum || hasDate) {
                                String text = title + " (";
                                if (hasAuthor) {
                                    text = text + author;
                                    if (hasAlbum) {
                                        text = text + ", " + album;
                                    }
                                    if (hasDate) {
                                        final Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            text = text + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                                        }
                                    }
                                }
                                else if (hasAlbum) {
                                    text = text + album;
                                    if (hasDate) {
                                        final Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            text = text + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                                        }
                                    }
                                }
                                if (hasDate) {
                                    final Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        text = text + DateUtils.formatDateTime(this, date.getTime(), 524304);
                                    }
                                }
                                title = text + ")";
                            }
                            // When the playlist is set but holds no item at trackIndex, the share
                            // text stays "".
                            shareText = title + " " + audioItem.getUri();
                        }
                    }
                    else {
                        // Without a playlist the activity title is shared instead.
                        shareText = activityTitle;
                    }
                    final Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, shareText));
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else {
            // With sharing off the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addCommonMenuItems(supportMenuInflater, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The artwork drawables are dropped so the view holds no image after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        if (this.artwork != null) {
            this.artwork.setImageDrawable(null);
            this.artwork.setBackgroundDrawable(null);
            this.artwork = null;
        }
    }
    
    /**
     * A new launch intent switches the playlist only when the manager returns one, then shows the
     * requested track; -1 keeps the current track.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            final Playlist newPlaylist = Podcast13038_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }
            final int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (selectedTrack != -1) {
                this.showTrack(selectedTrack);
            }
        }
    }
    
    /**
     * Menu actions mirror the context-menu cases; unknown ids go first to ActionBarHelper, then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.delete: {
                if (this.audioCache != null) {
                    this.audioCache.delete(this.getCurrentFile());
                    break;
                }
                final Intent deleteIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", this.getCurrentFile());
                this.startService(deleteIntent);
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    // -1 means the playlist has no current track, reported with a toast instead.
                    final int currentIndex = this.playlist.getCurrentTrackIndex();
                    if (currentIndex != -1) {
                        this.showTrack(currentIndex);
                        break;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    break;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.download: {
                if (this.audioCache != null) {
                    this.audioCache.download(this.getCurrentFile(), false, false);
                    break;
                }
                final Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", this.getCurrentFile());
                intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                this.startService(intent);
                break;
            }
            case R.id.cancel_download: {
                if (this.audioCache != null) {
                    this.audioCache.cancel(this.getCurrentFile());
                }
                break;
            }
            // Same steps as context item 18.
            case R.id.rewind: {
                if (this.isServicePlayingPlaylist()) {
                    this.audioService.seekTo(0);
                    if (this.audioCache != null && this.playlist != null) {
                        final AudioItem current = this.playlist.getCurrentItem();
                        if (current != null) {
                            this.audioCache.setSize(current.getUri(), 0);
                        }
                    }
                    if (this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.stop: {
                if (this.isServicePlayingPlaylist()) {
                    this.startService(new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            default: {
                // Handled stays true when ActionBarHelper accepts the item.
                if (!ActionBarHelper.handleMenuItem(this, menuItem)) {
                    handled = super.onOptionsItemSelected(menuItem);
                }
                break;
            }
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }
    
    /**
     * Runs on every menu preparation and sets visibility outright, unlike updateMenuItems, which
     * compares first.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (this.gotoCurrentTrackItem != null) {
            if (this.playlist != null && this.audioService != null) {
                final boolean sameQueue = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int currentIndex = this.playlist.getCurrentTrackIndex();
                // Goto shows only when the service holds this playlist and its current track
                // differs from the shown one, for example current 3 while showing 1.
                this.gotoCurrentTrackItem.setVisible(sameQueue && currentIndex != -1 && currentIndex != this.trackIndex);
            }
            else {
                this.gotoCurrentTrackItem.setVisible(false);
            }
        }
        if (Podcast13038_Episode.debugEnabled && this.audioCache != null && this.playlist != null) {
            final String currentFile = this.getCurrentFile();
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            final boolean notCached = item != null && item.isDownloadable() && !this.audioCache.isCached(currentFile);
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(notCached && this.canDownload(currentFile));
            }
            if (this.cancelDownloadItem != null) {
                // Cancel shows for QUEUED as well as DOWNLOADING files here.
                this.cancelDownloadItem.setVisible(notCached && this.isQueuedOrDownloading(currentFile));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(item != null && item.isDownloadable() && this.audioCache.isCached(currentFile));
            }
        }
        else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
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
    
    /**
     * trackIndex is stored under "Track", which onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("Track", this.trackIndex);
    }
    
    /**
     * Loads the playlist and shows a track, reads the play mode, binds both services and registers
     * the receivers. The bound and requested flags, and the null checks on the receivers, keep
     * each from being done twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        if (this.playlist == null) {
            this.playlist = Podcast13038_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast13038_PlaylistManager.getCurrentPlaylist();
        }
        if (this.playlist != null) {
            // A kept trackIndex wins over the intent; a fresh start uses the intent's TRACK_INDEX
            // if it is not -1.
            if (this.trackIndex != -1) {
                this.showTrack(this.trackIndex);
            }
            else {
                final Intent intent = this.getIntent();
                if (intent != null) {
                    final int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    if (selectedTrack != -1) {
                        this.showTrack(selectedTrack);
                    }
                }
            }
        }
        // The preference is read on each start, so a change made in PodcastPreferences applies on
        // return.
        this.playMode = PodcastPreferences.getPlaybackMode(this);
        if (!this.audioBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            final Intent startIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
            // Binding uses a START intent with player type 2; bindService alone does not send the
            // intent as a command.
            this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            this.bindService(new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // The receivers are created and registered once per start and set back to null in onStop,
        // so the next start registers them again.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast13038_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.fileDownloaderReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED");
            intentFilter2.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
            intentFilter2.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED");
            intentFilter2.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new Podcast13038_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null) {
                this.registerReceiver(this.fileDownloaderReceiver, intentFilter2);
            }
        }
        if (this.audioCacheReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
            intentFilter3.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
            intentFilter3.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING");
            intentFilter3.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter3.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter3.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
            intentFilter3.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
            intentFilter3.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast13038_Episode$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, intentFilter3);
            }
        }
        // Syncs after binding has been requested; with the service still unbound this only resets
        // the bar.
        this.syncProgress();
        AnalyticsHelper.trackActivityView(this, "Podcast Episode");
    }
    
    /**
     * Saves the cache directly or through a SAVE_CACHE intent, unbinds both services, unregisters
     * the receivers and drops the cached status and seek-bar views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.audioCache != null) {
            // This is the file name whose LOADED broadcast makes the cache receiver refresh the
            // menu.
            this.audioCache.saveCache("Podcast13038_cache.dat");
        }
        else {
            final Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", "Podcast13038_cache.dat");
            this.startService(intent);
        }
        // The service fields are nulled together with the flags so nothing calls an unbound
        // service after stop.
        if (this.audioBound) {
            this.unbindService(this.audioServiceConnection);
            this.audioBound = false;
            this.audioBindRequested = false;
            this.audioService = null;
        }
        if (this.cacheBound) {
            this.unbindService(this.audioCacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.audioCache = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        // The views are dropped so later lookups find them afresh, as syncProgress does.
        this.statusText = null;
        this.seekBar = null;
        LifecycleTracker.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }
}
