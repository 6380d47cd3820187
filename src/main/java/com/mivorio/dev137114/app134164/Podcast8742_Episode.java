/*
 * Shows one episode of a podcast playlist and lets the user play, stream, pause, rewind, download
 * or delete it. The activity binds to two local services: an audio service for playback and a
 * cache service for download status and saved positions. Both references are set in
 * ServiceConnection callbacks, are null until bound and are cleared again in onStop. Three
 * broadcast receivers feed service events back into helpers such as setStatus, updateProgress and
 * updateMenuItems. Most actions fall back to sending an Intent when the cache service is not
 * bound. loadTrack is the central path: it sets currentTrack and redraws the text, status,
 * progress, menus and controls from it.
 */
package com.mivorio.dev137114.app134164;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast8742_Episode extends SherlockActivity {

    /**
     * Gates the download entries in the context menu and the options menu; nothing in this class
     * assigns it.
     */
    private static boolean enableDownloads = true;

    /**
     * Shared by all instances and consulted in onCreate when the action bar is set up.
     */
    private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();

    /**
     * View references are found with findViewById on first use and then kept. statusText and
     * seekBar are cleared in onStop so they are looked up again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private ImageView backgroundImage;
    private TextView statusText;
    TextView timeCurrentText;
    private TextView timeTotalText;
    SeekBar seekBar;
    ProgressBar downloadProgress;

    /**
     * Set just before bindService and reset only in onStop after a successful bind. Together with
     * audioServiceBound, it stops onStart from binding a second time while the connection callback
     * is still pending.
     */
    private boolean audioServiceBinding;
    /**
     * Set by AudioServiceConnection2 once it gets a non-null service reference, and cleared on
     * disconnect and in onStop.
     */
    boolean audioServiceBound;
    AudioService audioService;

    /**
     * Same pending-bind guard as audioServiceBinding, for the cache service.
     */
    private boolean cacheServiceBinding;
    /**
     * Set by CacheServiceConnection as soon as it connects, even if the reference it gets is null.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    /**
     * Stays -1 until onCreate resolves the activity index. A negative index after that makes the
     * action bar title fall back to app_name.
     */
    int podcastId = -1;

    /**
     * Comes from Podcast8742_PlaylistManager or is adopted from the audio service on connect. It
     * may be swapped for the service's own object when both describe the same playlist.
     */
    Playlist playlist;
    /**
     * Index into playlist of the shown track. -1 means no track is shown; the value is saved under
     * "Track" when the activity state is saved.
     */
    int currentTrack = -1;

    /**
     * Stays false, so onCreateOptionsMenu removes the share item instead of filling in its share
     * intent.
     */
    private boolean showShareAction = false;
    /**
     * Mode used by the plain play entry (15). It is reloaded from PodcastPreferences in every
     * onStart.
     */
    PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * Captured in onCreateOptionsMenu. Until the menu exists they are null, and updateGotoMenu,
     * updateMenuItems and onPrepareOptionsMenu skip them.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    // UI handler
    final Handler handler = new Handler();

    /**
     * setPlayingControls swaps these two listeners on the buttons area, so a tap there pauses
     * while playing and plays otherwise.
     */
    private PlayClickListener3 playClickListener = new PlayClickListener3(this);

    private PauseClickListener3 pauseClickListener = new PauseClickListener3(this);

    /**
     * Both connections write the service references and bound flags back into this activity.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * Repeatedly runs TickerCallback to blink the current-time label while paused. It is
     * controlled only through startTicker and stopTicker.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new TickerCallback(this));

    /**
     * Posted by updateProgress, one second ahead, while the service is playing the shown track.
     */
    Runnable positionUpdater = new PositionUpdater2(this);

    /**
     * Created and registered in onStart, and unregistered and set back to null in onStop; null
     * means not registered.
     */
    private Podcast8742_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast8742_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast8742_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Null when the layout has no seek bar, which every caller checks before using the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Prefers the cache service's status for the URI and falls back to defaultStatus when that
     * service is unbound or reports NONE. For example, a DOWNLOADED track that is playing keeps
     * showing DOWNLOADED, while a track with no cache entry shows the default PLAYING.
     */
    final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(uri);
        }
        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }
        return status;
    }

    /**
     * Makes trackIndex the shown track and rebuilds the screen from it. With no playlist, or an
     * index that has no item, it returns before currentTrack or any view changes.
     */
    private void loadTrack(int trackIndex) {
        if (playlist == null) return;
        AudioItem track = playlist.getItem(trackIndex);
        if (track == null) return;
        currentTrack = trackIndex;
        String title = track.getTitle();
        String description = track.getDescription();
        String date = "";
        if (track.getPubDate() != null && track.getPubDate().length() > 0) {
            // A date that DateParser cannot read is shown as the raw feed text. A parsed one
            // becomes a span relative to now, with minute resolution and abbreviated month.
            Date pubDate = DateParser.parse(track.getPubDate());
            Date now = new Date();
            if (pubDate != null) {
                date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = track.getPubDate();
            }
        }
        TextView textView;
        textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) textView.setText(title);
        textView = (TextView) findViewById(R.id.track_text);
        // The position is shown 1-based, so index 0 of a 12-item playlist reads as 1 of 12 through
        // the x_of_y string.
        if (currentTrack != -1 && playlist != null) {
            String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
            if (textView != null) {
                textView.setText(trackText);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (textView != null) {
                textView.setText(date);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        textView = (TextView) findViewById(R.id.description_text);
        if (textView != null) {
            // A null description shows the no_description string; an empty one is shown as it is.
            if (description != null) {
                textView.setText(description);
            } else {
                textView.setText(getString(R.string.no_description));
            }
        }
        String artist = "";
        boolean hasArtist = artist.length() > 0;
        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistDetails = (TextView) findViewById(R.id.artist_text);
        if (hasArtist) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistDetails != null) {
                artistDetails.setText(artist);
                artistDetails.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistDetails != null) {
                artistDetails.setVisibility(View.GONE);
            }
        }
        final String url = track.getUri();
        // The status comes from the cache service, so it stays unchanged while that service is
        // unbound. CacheServiceConnection calls updateStatus again once it connects.
        updateStatus(url);
        if (track.getDuration() > 0) {
            setTotalTimeText(FormatUtils.formatDuration(track.getDuration()));
            if (getSeekBar() != null) {
                // Track durations are in seconds here while the seek bar counts milliseconds, so a
                // duration of 300 gives a max of 300000. A duration of 0 or less leaves both the
                // max and the total label unchanged.
                seekBar.setMax(track.getDuration() * 1000);
            }
        }
        // Puts back the position the cache service holds for this URL, but only when it is above
        // 0.
        restoreProgress(url);
        updateGotoMenu();
        updateMenuItems();
        // With the audio service bound, the controls and status go through the same per-state
        // steps as applyPlaybackState. The buttons follow isPlaying() rather than the state value.
        if (audioService != null) {
            setPlayingControls(audioService.isPlaying());
            PlaybackState playbackState = audioService.getPlaybackState();
            if (playbackState == PlaybackState.Playing) {
                updateProgress();
                stopTicker();
                CacheStatus status = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
                setStatus(status);
            } else if (playbackState == PlaybackState.Paused) {
                startTicker();
                setStatus(CacheStatus.PAUSED);
            } else if (playbackState == PlaybackState.Stopped) {
                resetProgress();
                stopTicker();
                CacheStatus status = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
                setStatus(status);
            } else if (playbackState == PlaybackState.Preparing) {
                stopTicker();
                if (playlist != null) {
                    AudioItem currentTrack = playlist.getItem(this.currentTrack);
                    // Buffering is shown only for a downloadable track with no cached copy, or
                    // when the cache service is unbound and caching cannot be checked.
                    if (currentTrack != null
                            && currentTrack.isDownloadable()
                            && (audioCacheService == null || !audioCacheService.isCached(currentTrack.getUri()))) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }

        // The event is labelled with the activity title for podcastId and carries the track title.
        AnalyticsHelper.sendEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, podcastId) + ")", "Show Track", title);
    }

    /**
     * Starts the service first, so it keeps running independently of the binding, and binds only
     * if not yet bound. When already bound, the connection callback will not fire again, so the
     * progress is refreshed here instead.
     */
    private void startAudioService(Intent audioServiceIntent) {
        startService(audioServiceIntent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(audioServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        } else {
            updateProgress();
        }
    }

    /**
     * Adds the entry only if the id is not already in the menu, so repeated calls leave one entry
     * per id.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int itemString) {
        android.view.MenuItem menuItem = menu.findItem(itemId);
        if (menuItem == null) {
            menu.add(0, itemId, 0, itemString);
        }
    }

    /**
     * The static helpers from here on give the receiver and connection classes package-level
     * access to this activity's private members.
     */
    static void showTrack(Podcast8742_Episode episode, int trackIndex) {
        episode.loadTrack(trackIndex);
    }

    /**
     * The bar is looked up lazily and hidden once progress reaches max: 400 of 400 hides it, and
     * 399 of 400 shows it.
     */
    static void updateDownloadProgress(Podcast8742_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startAudio(Podcast8742_Episode episode, Intent audioServiceIntent) {
        episode.startAudioService(audioServiceIntent);
    }

    /**
     * Only Playing counts as playing for the buttons. Paused starts the blinking label, Stopped
     * rewinds the bar to 0, and Preparing may show buffering; any other state only sets the
     * buttons.
     */
    static void applyPlaybackState(Podcast8742_Episode episode, PlaybackState playbackState) {
        episode.setPlayingControls(playbackState == PlaybackState.Playing);
        if (playbackState == PlaybackState.Playing) {
            // Reads position and duration from the service and schedules the next position update
            // while playing.
            episode.updateProgress();
            episode.stopTicker();
            CacheStatus status = episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING);
            episode.setStatus(status);
        } else if (playbackState == PlaybackState.Paused) {
            episode.startTicker();
            episode.setStatus(CacheStatus.PAUSED);
        } else if (playbackState == PlaybackState.Stopped) {
            episode.resetProgress();
            episode.stopTicker();
            CacheStatus status = episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED);
            episode.setStatus(status);
        } else if (playbackState == PlaybackState.Preparing) {
            episode.stopTicker();
            if (episode.playlist != null) {
                AudioItem currentTrack = episode.playlist.getItem(episode.currentTrack);
                if (currentTrack != null
                        && currentTrack.isDownloadable()
                        && (episode.audioCacheService == null || !episode.audioCacheService.isCached(currentTrack.getUri()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatus(Podcast8742_Episode episode, CacheStatus status) {
        episode.setStatus(status);
    }

    static void startPlayback(Podcast8742_Episode episode, PlaybackMode mode) {
        episode.playEpisode(mode);
    }

    /**
     * Stores the status, and the service position when the audio service is bound, in the cache
     * service. It does nothing while the cache service or playlist is missing, or when uri is
     * null.
     */
    static void saveStatus(Podcast8742_Episode episode, String uri, CacheStatus status) {
        if (uri != null && episode.audioCacheService != null && episode.playlist != null) {
            int seekTo;
            if (episode.audioService != null) {
                seekTo = episode.audioService.getPosition();
            } else {
                // -1 marks "no position available", so only the status is stored below.
                seekTo = -1;
            }
            if (seekTo != -1) {
                episode.audioCacheService.setSizeAndStatus(uri, seekTo, status);
            } else {
                episode.audioCacheService.setStatus(uri, status);
            }
        }
    }

    /**
     * Looks up the status view lazily and writes the status label into it.
     */
    private void setStatus(CacheStatus status) {

        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            // STOPPED and READY are shown as blank text rather than a label.
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Starts the shown track in one of three ways. Local, asset and live items are played
     * directly. Downloadable items are played if cached, or streamed in STREAM mode. Otherwise a
     * download is started. Nothing happens without a playlist and a valid currentTrack.
     */
    private void playEpisode(PlaybackMode mode) {
        if (playlist == null || !playlist.isValidIndex(currentTrack)) return;
        // The service gets this screen's playlist before the PLAY intent, so TRACK_INDEX refers to
        // an index in it.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
            audioService.setContinuousPlay(true);
        }
        final AudioItem track = playlist.getItem(currentTrack);
        if (track == null) return;
        Intent audioServiceIntent;
        if (track.isLocalFile() || track.isAsset() || track.isLiveStream()) {
            audioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
                    getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
            audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
            // Playback starts from the seek bar position in milliseconds. The same position is
            // handed to the cache service for the URL.
            int startPosition = getProgressPosition();
            audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", startPosition);
            if (audioCacheService != null) {
                audioCacheService.setSize(track.getUri(), startPosition);
            }
            setStatus(CacheStatus.PLAYING);
            startAudioService(audioServiceIntent);
        } else if (!track.isLiveStream() && track.isDownloadable()) {
            if (audioCacheService != null) {
                if (audioCacheService.isCached(track.getUri())) {
                    audioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
                            getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
                    int startPosition = getProgressPosition();
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", startPosition);
                    audioCacheService.setSize(track.getUri(), startPosition);
                    // A cached track is labelled STREAMING when the service is already streaming
                    // this URL, and PLAYING otherwise.
                    if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                        setStatus(CacheStatus.STREAMING);
                    } else {
                        setStatus(CacheStatus.PLAYING);
                    }
                    startAudioService(audioServiceIntent);
                } else if (mode == PlaybackMode.STREAM) {
                    audioServiceIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
                            getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
                    int startPosition = getProgressPosition();
                    audioServiceIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", startPosition);
                    audioCacheService.setSize(track.getUri(), startPosition);
                    // The reverse of the cached case: an uncached track is labelled PLAYING only
                    // when the service already plays this URL from the cache.
                    if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isPlayingFromCache()) {
                        setStatus(CacheStatus.PLAYING);
                    } else {
                        setStatus(CacheStatus.STREAMING);
                    }
                    startAudioService(audioServiceIntent);
                } else if (isDownloadable(track.getUri())) {
                    String downloadUri = track.getUri();
                    if (downloadUri != null && downloadUri.length() > 0) {
                        if (StorageUtils.isExternalStorageWritable()) {
                            audioCacheService.setSize(track.getUri(), getProgressPosition());
                            // Uses the same arguments as the download-and-play context entry (11).
                            // A false return means the download did not start and is reported with
                            // a toast.
                            if (!audioCacheService.download(downloadUri, false, true)) {
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Every branch for a downloadable track needs the cache service, so without it the
                // user only gets a toast.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons and points the buttons area at the matching
     * listener, so a tap there does the opposite of the current state.
     */
    private void setPlayingControls(boolean isPlaying) {

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            if (isPlaying) {
                buttonsView.setOnClickListener(pauseClickListener);
            } else {
                buttonsView.setOnClickListener(playClickListener);
            }
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * False while the cache service is unbound. Otherwise it is true for any status except QUEUED,
     * DOWNLOADING, DOWNLOADED or PLAYING, so NONE, ERROR or CANCELLED allow a new download.
     */
    private boolean isDownloadable(String uri) {
        boolean isDownloadable = false;
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(uri);
            isDownloadable = status != CacheStatus.QUEUED
                    && status != CacheStatus.DOWNLOADING
                    && status != CacheStatus.DOWNLOADED
                    && status != CacheStatus.PLAYING;
        }
        return isDownloadable;
    }

    /**
     * True when the service holds this same playlist, on any track. isPlayingCurrent additionally
     * needs the service's track index to equal currentTrack.
     */
    private boolean isCurrentPlaying() {
        boolean isCurrentPlaying =
                audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist());
        return isCurrentPlaying;
    }

    /**
     * Used by the context menu to offer cancel while a download waits in the queue or is running.
     */
    private boolean isQueuedOrDownloading(String uri) {
        boolean isQueuedOrDownloading = false;
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(uri);
            isQueuedOrDownloading = status == CacheStatus.QUEUED
                    || status == CacheStatus.DOWNLOADING;
        }
        return isQueuedOrDownloading;
    }

    /**
     * Looks the bar up lazily like updateDownloadProgress and hides it, whatever its progress.
     */
    static void hideDownloadProgress(Podcast8742_Episode episode) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    private boolean isPlayingCurrent() {
        boolean isPlayingCurrent =
                audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && audioService.getTrackIndex() == currentTrack;
        return isPlayingCurrent;
    }

    /**
     * Rejects null and empty URIs, so the "" that getCurrentUrl returns with no track never counts
     * as a match.
     */
    final boolean isCurrentUrl(String url) {
        return url != null
                && url.length() > 0
                && url.equals(getCurrentUrl());
    }

    /**
     * Acts only when the service is on this playlist and on the shown track. PAUSED is stored in
     * the cache before the PAUSE intent goes out.
     */
    final void pausePlayback() {
        boolean isPlayingCurrent =
                audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && audioService.getTrackIndex() == currentTrack;
        if (isPlayingCurrent) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev137114.app134164.audio.action.PAUSE", null,
                    getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class));
        }
    }

    /**
     * Writes raw text, such as an error message or byte counts, where setStatus would write a
     * status label.
     */
    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * The seek bar position in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getProgressPosition() {
        int position = 0;
        if (getSeekBar() != null) {
            position = seekBar.getProgress();
        }
        return position;
    }

    /**
     * Does nothing while the cache service is unbound, so the previous status text stays on
     * screen.
     */
    final void updateStatus(String uri) {
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(uri);
            setStatus(status);
        }
    }

    /**
     * Returns "" when there is no playlist, or no track at currentTrack (such as -1).
     */
    final String getCurrentUrl() {
        return playlist != null && playlist.getItem(currentTrack) != null
                ? playlist.getItem(currentTrack).getUri()
                : "";
    }

    /**
     * A saved position of 0 or less leaves the bar and time label as they are.
     */
    final void restoreProgress(String uri) {
        if (audioCacheService != null) {
            int progressWhenStopped = audioCacheService.getProgress(uri);
            if (progressWhenStopped > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progressWhenStopped);
                    setCurrentTimeText(FormatUtils.formatDurationMillis(progressWhenStopped));
                }
            }
        }
    }

    /**
     * Shows the item when the service plays this playlist and its current index differs from the
     * shown track, for example track 2 shown while index 5 plays. The menu is invalidated only
     * when the visibility actually changes.
     */
    final void updateGotoMenu() {
        if (gotoCurrentItem != null) {
            boolean isVisible = gotoCurrentItem.isVisible();
            boolean isCurrentTrack;
            isCurrentTrack = audioService != null
                    && currentTrack != -1
                    && isCurrentPlaying()
                    && !(playlist != null && playlist.getCurrentTrackIndex() == currentTrack);
            if (isVisible != isCurrentTrack) {
                gotoCurrentItem.setVisible(isCurrentTrack);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (timeTotalText == null) {
            timeTotalText = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalText != null) {
            timeTotalText.setText(text);
        }
    }

    /**
     * Brings the download, cancel and delete items in line with the shown track's cache state, and
     * rebuilds the menu only if some visibility flipped.
     */
    final void updateMenuItems() {
        boolean isVisibilityChanged = false;
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentUrl();

            AudioItem currentTrack = playlist.getItem(this.currentTrack);

            // hasMedia means downloadable with no cached copy. The download and cancel items need
            // it, while the delete item needs a cached copy.
            boolean hasMedia = currentTrack != null
                    && currentTrack.isDownloadable()
                    && !audioCacheService.isCached(uri);

            // Set visibility of download menu item
            if (downloadItem != null) {
                boolean isDownloadItemVisible = downloadItem.isVisible();
                boolean showDownloadItem = hasMedia && isDownloadable(uri);
                if (isDownloadItemVisible != showDownloadItem) {
                    isVisibilityChanged = true;
                    downloadItem.setVisible(showDownloadItem);
                }
            }

            // Set visibility of cancel download menu item
            if (cancelDownloadItem != null) {
                boolean isCancelDownloadItemVisible =
                        cancelDownloadItem.isVisible();
                // Only the DOWNLOADING status shows the cancel item here.
                boolean showCancelDownloadItem = hasMedia
                        && (audioCacheService != null
                        && audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
                if (isCancelDownloadItemVisible != showCancelDownloadItem) {
                    isVisibilityChanged = true;
                    cancelDownloadItem.setVisible(showCancelDownloadItem);
                }
            }

            // Set visibility of delete menu item
            if (deleteItem != null) {
                boolean isDeleteItemVisible = deleteItem.isVisible();
                boolean showDeleteItem = currentTrack != null && currentTrack.isDownloadable()
                        && audioCacheService.isCached(getCurrentUrl());
                if (isDeleteItemVisible != showDeleteItem) {
                    isVisibilityChanged = true;
                    deleteItem.setVisible(showDeleteItem);
                }
            }
        } else {
            // Without the cache service or the playlist, all three items are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                isVisibilityChanged = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                isVisibilityChanged = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                isVisibilityChanged = true;
                deleteItem.setVisible(false);
            }
        }
        // One invalidation covers any number of changed items.
        if (isVisibilityChanged) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String text) {
        if (timeCurrentText == null) {
            timeCurrentText = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentText != null) {
            timeCurrentText.setText(text);
        }
    }

    /**
     * Rewinds the bar and the time label to zero without touching the service or the cache.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Fills the seek bar from the service when it is prepared and on the shown track, and from the
     * saved cache position otherwise. Nothing beyond the seek bar lookup happens while the audio
     * service is unbound or the layout has no seek bar.
     */
    final void updateProgress() {
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                boolean isCurrentTrack =
                        playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.getTrackIndex() == currentTrack;
                // The service's duration and position are in milliseconds, the same unit the bar
                // uses.
                if (audioService.isPrepared() && isCurrentTrack) {
                    seekBar.setMax(audioService.getDuration());
                    int currentPosition = audioService.getPosition();
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatDurationMillis(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime > 0) {
                        setTotalTimeText(FormatUtils.formatDurationMillis(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Schedules PositionUpdater2 one second later, and only while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    // Service not prepared, or busy with another track: show the position saved
                    // for the shown track, or 0 when there is none.
                    AudioItem track;
                    if (playlist != null) {
                        track = playlist.getItem(currentTrack);
                    } else {
                        track = null;
                    }
                    if (audioCacheService != null && track != null) {
                        int progressWhenStopped =
                                audioCacheService.getProgress(track.getUri());
                        if (progressWhenStopped > 0) {
                            seekBar.setProgress(progressWhenStopped);
                            setCurrentTimeText(FormatUtils.formatDurationMillis(progressWhenStopped));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    } else {
                        // Without a cache service or a track, the time label is left as it was and
                        // only the bar is zeroed.
                        seekBar.setProgress(0);
                    }
                }

                // A new listener is attached on every call; it reads the screen's state at the
                // time of each drag.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                // Pause is shown only when the service is playing the shown track.
                setPlayingControls(audioService.isPlaying() && isCurrentTrack);
            }
        }
    }

    /**
     * Starting the ticker makes the current-time label blink, used while playback is paused.
     */
    final void startTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Stops only when the label view exists, then forces it visible, since TickerCallback may have
     * left it INVISIBLE.
     */
    final void stopTicker() {
        if (progressTicker != null) {
            if (timeCurrentText != null) {
                progressTicker.stop();
                timeCurrentText.setVisibility(View.VISIBLE);
            }
        }
    }

    static void showPlayButton(Podcast8742_Episode episode) {
        episode.setPlayingControls(false);
    }

    /**
     * Reports the back press to LifecycleTracker before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        finish();
    }

    /**
     * The ids are those added in onCreateContextMenu: 11 download and play, 12 download, 13
     * cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 11:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, true);
                } else {
                    // With the cache service unbound, the download is requested by Intent instead.
                    // AUTOPLAY is set to true, the extra the cache receiver checks before it
                    // starts playback.
                    Intent service =
                            new Intent(
                                    "com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    com.mivorio.dev137114.app134164.AudioCacheService.class);
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.FROM_URI",
                            getCurrentUrl());
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
                    startService(service);
                }
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast8742");
                break;
            case 14:
                playEpisode(PlaybackMode.STREAM);
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast8742");
                break;
            case 15:
                // Play uses the mode from preferences, so an uncached track is streamed or
                // downloaded depending on it.
                playEpisode(playbackMode);
                AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast8742");
                break;
            case 16:
                if (isPlayingCurrent()) {
                    pausePlayback();
                }
                break;
            case 17:
                if (isCurrentPlaying()) {
                    startService(new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null,
                            getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class));
                }
                break;
            case 19:
                if (audioCacheService != null) {
                    // Deletion is confirmed later by the DELETED broadcast, which the cache
                    // receiver turns into a status text and a toast.
                    audioCacheService.delete(getCurrentUrl());
                } else {
                    Intent service =
                            new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    com.mivorio.dev137114.app134164.AudioCacheService.class);
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.FROM_URI",
                            getCurrentUrl());
                    startService(service);
                }
                break;
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    Intent service =
                            new Intent(
                                    "com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    com.mivorio.dev137114.app134164.AudioCacheService.class);
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.FROM_URI",
                            getCurrentUrl());
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                    startService(service);
                }
                break;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancel(getCurrentUrl());
                }
                break;
            case 18:
                if (isCurrentPlaying()) {
                    // The service is rewound whenever it holds this playlist. The stored position
                    // goes to the playlist's current item, and the bar is reset only when that is
                    // the shown track.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            audioCacheService.setSize(track.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrent()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast8742);

        AnalyticsHelper.initialize(this);

        // Color.parseColor throws IllegalArgumentException on a malformed string; the exception is
        // caught so the default color stays.
        TextView textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            try {
                textView.setTextColor(Color.parseColor("#bebebe"));
            } catch (IllegalArgumentException ignored) {
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long presses on the play, pause and buttons views open the context menu built by
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = this.findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Resolved once; the title below uses it when it is 0 or more.
        if (podcastId == -1) {
            podcastId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev137114.app134164.Podcast8742");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // The action bar is set up with the theme flag from themeProvider before the title is
            // set.
            ActionBarHelper.setupActionBar(actionBar, true, themeProvider.shouldUseHomeAsUp(this, "classic"));
            if (podcastId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, podcastId));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Restores the index saved under "Track" by onSaveInstanceState. loadTrack runs here only
        // if a playlist is already set; onStart loads the track otherwise.
        if (savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && this.currentTrack != -1) {
                loadTrack(currentTrack);
            }
        }

        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast8742_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        LifecycleTracker.onCreate();

        // While this screen is in front, the volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the entries from the cache and playback state, and adds nothing while the cache
     * service or the playlist is missing. Uncached downloadable tracks get download, cancel,
     * stream, pause and stop choices. Other tracks get play, pause and stop according to the
     * service state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null && playlist != null) {
                AudioItem currentTrack = playlist.getItem(this.currentTrack);
                if (currentTrack != null
                        && currentTrack.isDownloadable()
                        && !audioCacheService.isCached(getCurrentUrl())) {
                    // Download entries need enableDownloads and a status that isDownloadable
                    // accepts.
                    if (enableDownloads && isDownloadable(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    String uri = getCurrentUrl();
                    CacheStatus status;
                    // Stream is offered only when the status is none of STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING or PAUSED. The assignment inside the condition reads the
                    // status once.
                    boolean isStreamable = audioCacheService != null
                            && (status = audioCacheService.getStatus(uri)) != CacheStatus.STREAMING
                            && status != CacheStatus.DOWNLOADING
                            && status != CacheStatus.DOWNLOADED
                            && status != CacheStatus.PLAYING
                            && status != CacheStatus.PAUSED;
                    if (isStreamable) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    if (isPlayingCurrent() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrent() && (audioService.isPlaying()
                            || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    // Play is offered unless the service is already playing the shown track.
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrent() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrent() && (audioService.isPlaying()
                            || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isPlayingCurrent() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                // Rewind appears only when the bar has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete is offered for any cached URL, whichever branch above ran.
                if (audioCacheService.isCached(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case 0:
                // Dialog id 0 is built by DialogFactory and filled in by onPrepareDialog.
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
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // References kept for updateGotoMenu, updateMenuItems and onPrepareOptionsMenu, which
        // toggle these items later.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // The share text is built from the shown track's title, album, artist and date, followed
        // by its URI. For example, title "Ep 5" with only artist "Host" gives "Ep 5 (Host) "
        // followed by the URI. With no playlist, the activity title is used.
        if (showShareAction) {
            com.actionbarsherlock.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    String subject = "";
                    String activityTitle = this.getTitle().toString();
                    if (playlist != null) {
                        final AudioItem currentTrack = playlist.getItem(this.currentTrack);
                        if (currentTrack != null) {
                            subject = currentTrack.getTitle();
                            String album = currentTrack.getAlbum();
                            String artist = currentTrack.getArtist();
                            String date = currentTrack.getPubDate();
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;
                            if (hasAlbum || hasArtist || hasDate) {
                                subject += " (";
                                if (hasAlbum) {
                                    subject += album;
                                    if (hasArtist) {
                                        subject += ", " + artist;
                                    }
                                    if (hasDate) {
                                        Date date1 = DateParser.parse(date);
                                        if (date1 != null) {
                                            subject += ", " + DateUtils.formatDateTime(this, date1.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else {
                                    if (hasArtist) {
                                        subject += artist;
                                        if (hasDate) {
                                            Date date1 = DateParser.parse(date);
                                            if (date1 != null) {
                                                subject += ", " + DateUtils.formatDateTime(this, date1.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                            }
                                        }
                                    }
                                }
                                if (hasDate) {
                                    Date date1 = DateParser.parse(date);
                                    if (date1 != null) {
                                        subject += DateUtils.formatDateTime(this, date1.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                subject += ")";
                            }
                            subject += " ";
                            subject += currentTrack.getUri();
                        }
                    } else {
                        subject = activityTitle;
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
                    actionProvider.setShareIntent(share);
                }
            }
        } else {
            //Remove share button
            menu.removeItem(R.id.share);
        }

        // Items common to all screens are added after this screen's own menu.
        ActionBarHelper.addCommonMenuItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        //Clean-up of background image
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Keeps the previous playlist when the manager has none, and reloads the screen only when
     * TRACK_INDEX is present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist newPlaylist = Podcast8742_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.stop:
                // Stop is sent only when the service holds this playlist, whatever track it is on.
                if (isCurrentPlaying()) {
                    startService(new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null,
                            getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class));
                }
                break;
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    Intent service =
                            new Intent(
                                    "com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    com.mivorio.dev137114.app134164.AudioCacheService.class);
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.FROM_URI",
                            getCurrentUrl());
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                    startService(service);
                }
                break;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancel(getCurrentUrl());
                }
                break;
            // Jumps the screen to the playlist's current index. It shows a toast instead when that
            // index is -1 or when there is no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentPlayingTrack = playlist.getCurrentTrackIndex();
                    if (currentPlayingTrack != -1) {
                        loadTrack(currentPlayingTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                if (isCurrentPlaying()) {
                    // Same rewind steps as context entry 18.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            audioCacheService.setSize(track.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrent()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                break;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUrl());
                } else {
                    Intent service =
                            new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    com.mivorio.dev137114.app134164.AudioCacheService.class);
                    service.putExtra(
                            "com.mivorio.dev137114.app134164.extra.FROM_URI",
                            getCurrentUrl());
                    startService(service);
                }
                break;
            default:
                // Unhandled ids go to ActionBarHelper and then to the superclass; the result is
                // false only when both decline.
                if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                    result = false;
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    /**
     * Unlike updateMenuItems, this sets every item's visibility on each call and also checks
     * enableDownloads.
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentPlaylistPosition = playlist.getCurrentTrackIndex();
                // For example, with index 5 playing and track 2 shown, the item is visible; an
                // index of -1 or 2 hides it.
                boolean isVisible = isCurrentPlaying
                        && currentPlaylistPosition != -1
                        && currentPlaylistPosition != currentTrack;
                gotoCurrentItem.setVisible(isVisible);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        if (enableDownloads && audioCacheService != null && playlist != null) {
            String uri = getCurrentUrl();
            AudioItem currentTrack = playlist.getItem(this.currentTrack);
            boolean hasMedia = currentTrack != null
                    && currentTrack.isDownloadable()
                    && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                boolean showDownloadItem = hasMedia && isDownloadable(uri);
                downloadItem.setVisible(showDownloadItem);
            }
            if (cancelDownloadItem != null) {
                // Here cancel is shown for QUEUED as well as DOWNLOADING.
                boolean showCancelDownloadItem = hasMedia && isQueuedOrDownloading(uri);
                cancelDownloadItem.setVisible(showCancelDownloadItem);
            }
            if (deleteItem != null) {
                boolean showDeleteItem = currentTrack != null && currentTrack.isDownloadable()
                        && audioCacheService.isCached(getCurrentUrl());
                deleteItem.setVisible(showDeleteItem);
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the key that onCreate reads back; -1 is saved when no track is shown.
        savedInstanceState.putInt("Track", currentTrack);
    }

    /**
     * Loads the shown track, or the one in TRACK_INDEX, and then binds both services and registers
     * the three receivers. Each step is guarded by flags or null checks, so a second onStart
     * without an onStop in between binds and registers nothing twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);

        if (playlist == null) {
            playlist = Podcast8742_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast8742_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (currentTrack != -1) {
                loadTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }

        // Refreshed on each start so a change made in PodcastPreferences takes effect on return.
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent audioServiceIntent =
                    new Intent("com.mivorio.dev137114.app134164.audio.action.START", null,
                            getApplicationContext(), com.mivorio.dev137114.app134164.AudioService.class);
            // Player type 2 is the same value every PLAY intent from this screen carries and that
            // the audio receiver checks.
            audioServiceIntent.putExtra(
                    "com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
            bindService(audioServiceIntent, audioServiceConnection,
                    BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent cacheServiceIntent =
                    new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null,
                            getApplicationContext(), com.mivorio.dev137114.app134164.AudioCacheService.class);
            bindService(cacheServiceIntent, cacheServiceConnection,
                    BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.broadcast.ERROR");
            // The filters include CATEGORY_DEFAULT alongside their actions.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast8742_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast8742_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
            filter.addAction(
                    "com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast8742_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Runs before either bind completes, so with no service yet it only looks up the seek bar.
        // AudioServiceConnection2 calls it again after connecting.
        updateProgress();

        // Records the screen view under the name "Podcast Episode".
        AnalyticsHelper.trackActivityView(this, "Podcast Episode");
    }

    /**
     * Saves the cache file first, directly or through a SAVE_CACHE intent. It then unbinds both
     * services, unregisters the receivers and forgets the status and seek bar views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (audioCacheService != null) {
            // Same file name that CacheServiceConnection passes to setItem.
            audioCacheService.saveCache("Podcast8742_cache.dat");
        } else {
            Intent service =
                    new Intent("com.mivorio.dev137114.app134164.AudioCache.action.SAVE_CACHE",
                            null, getApplicationContext(),
                            com.mivorio.dev137114.app134164.AudioCacheService.class);
            service.putExtra(
                    "com.mivorio.dev137114.app134164.extra.FILENAME",
                    "Podcast8742_cache.dat");
            startService(service);
        }

        // Clearing the pending-bind flag as well lets the next onStart bind again.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Forces a fresh lookup after restart, because updateProgress and getSeekBar reuse
        // non-null references.
        statusText = null;
        seekBar = null;

        LifecycleTracker.onStop(this);

        AnalyticsHelper.onActivityStop(this);
    }


    /**
     * Binds this screen to the audio service and reconciles its playlist with the one the service
     * already holds. (AudioServiceConnection2 is also a name Podcast13038_Episode once used.)
     */
    static final class AudioServiceConnection2 implements ServiceConnection {
        final Podcast8742_Episode episode;

        AudioServiceConnection2(Podcast8742_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a LocalBinder from the same process, so getReference gives the service
            // object itself.
            LocalBinder<AudioService> binder = (LocalBinder<AudioService>) service;
            episode.audioService = binder.getReference();
            // With a null reference, audioServiceBound stays false and nothing else is changed.
            if (episode.audioService == null) {
                return;
            }
            episode.audioServiceBound = true;
            // The first progress fill that onStart could not do, because the service was not yet
            // bound.
            episode.updateProgress();
            Playlist playlist = episode.audioService.getPlaylist();
            if (episode.playlist != null) {
                // An empty or absent service playlist takes this screen's playlist, together with
                // player type 2.
                if (playlist == null || playlist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.setPlayerType(2);
                } else if (episode.playlist.isSamePlaylist(playlist)) {
                    // One object on both sides, so index and state changes are seen by both.
                    episode.playlist = playlist;
                } else {
                    // The service's playlist is left alone while it is preparing, playing or paused.
                    PlaybackState state = playlist.getPlaybackState();
                    if (state != PlaybackState.Preparing && state != PlaybackState.Playing
                            && state != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.setPlayerType(2);
                    }
                }
                // The goto item and the download items depend on the service's playlist, so the
                // menu is rebuilt.
                episode.invalidateOptionsMenu();
                // Paused on the shown track: the time label blinks.
                if (episode.playlist.getCurrentTrackIndex() == episode.currentTrack
                        && episode.audioService.getPlaybackState() == PlaybackState.Paused) {
                    AudioItem current = episode.playlist.getCurrentItem();
                    if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.startTicker();
                    }
                }
            } else if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
                // Without a playlist of its own, the screen adopts one that this class started.
                String className = episode.getClass().getName();
                // The playlist is adopted only if this class is its owner or the class name
                // contains its activity prefix.
                if (className.equals(playlist.getOwnerClassName())
                        || className.contains(playlist.getActivityPrefix())) {
                    episode.playlist = playlist;
                    // The shown track becomes the service playlist's current index.
                    showTrack(episode, playlist.getCurrentTrackIndex());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the helpers that check audioService skip their
            // service-dependent steps.
            episode.audioServiceBound = false;
            episode.audioService = null;
        }
    }

    /**
     * Binds this screen to the cache service and restores the saved position of the shown track.
     * (Radio1179 calls another class by this name.)
     */
    static final class CacheServiceConnection implements ServiceConnection {
        final Podcast8742_Episode episode;

        CacheServiceConnection(Podcast8742_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder<AudioCacheService> binder = (LocalBinder<AudioCacheService>) service;
            // cacheServiceBound is set even when the reference is null; the later steps need a
            // non-null one.
            episode.audioCacheService = binder.getReference();
            episode.cacheServiceBound = true;
            if (episode.audioCacheService != null) {
                // Points the cache at this screen's file, the same name onStop saves and the cache
                // receiver's LOADED branch checks.
                episode.audioCacheService.setItem("Podcast8742_cache.dat");
                if (episode.playlist != null) {
                    AudioItem item = episode.playlist.getItem(episode.currentTrack);
                    if (item != null) {
                        episode.updateStatus(item.getUri());
                        // A live position from the service on this very track wins over the saved one.
                        boolean isSameTrack = episode.audioService != null
                                && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                                && episode.audioService.getTrackIndex() == episode.currentTrack;
                        if (!isSameTrack) {
                            // The saved position is restored only when the audio service is not on
                            // this very track.
                            episode.restoreProgress(item.getUri());
                        }
                    }
                    // Refreshes the menu items now that the cache status can be read.
                    episode.updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the reference sends later actions to their Intent fallbacks.
            episode.cacheServiceBound = false;
            episode.audioCacheService = null;
        }
    }

    /**
     * Toggles the current-time label each run to make it blink while paused.
     */
    static final class TickerCallback implements Runnable {
        final Podcast8742_Episode episode;
        /**
         * Starts false, so the first run hides the label, the second shows it, and so on.
         */
        private boolean visible;

        TickerCallback(Podcast8742_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void run() {
            if (episode.timeCurrentText != null) {
                // The label keeps its space while INVISIBLE, so the layout does not shift as it
                // blinks.
                episode.timeCurrentText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                visible = !visible;
            }
        }
    }

    /**
     * Routes user drags on the seek bar to the service for the playing track, and stores the
     * position in the cache either way. (The top-level SeekBarListener belongs to
     * Podcast13037_Episode.)
     */
    static final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        final Podcast8742_Episode episode;

        SeekBarListener(Podcast8742_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user act. Programmatic setProgress calls from updateProgress and
            // the receivers pass fromUser as false.
            if (fromUser && episode.audioService != null) {
                boolean isCurrent = episode.playlist != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrack;
                if (isCurrent) {
                    // The service seeks only when it is on this playlist and on the shown track.
                    // Otherwise the drag just moves the bar.
                    episode.audioService.seekTo(progress);
                }
                episode.setCurrentTimeText(FormatUtils.formatDurationMillis(progress));
                if (episode.audioCacheService != null) {
                    // The dragged position is handed to the cache service for the shown URL in
                    // either case, so a later play starts from it.
                    episode.audioCacheService.setSize(episode.getCurrentUrl(), progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
