/*
 * Drives one MediaPlayerController through Stopped, Preparing, Playing and Paused. playCurrent
 * resets the player and sets its source, onPrepared starts playback, completion advances or stops,
 * and an error stops. Every state change goes through setState, which mirrors the state into the
 * playlist and the audio cache and broadcasts it. While playing, a one-second handler tick
 * broadcasts the position and, every tenth tick, rereads a live stream's title. The foreground
 * notification and audio focus are taken when playback starts and given back on stop; the cache
 * binding lasts until onDestroy.
 */
package com.mivorio.dev137114.app134164;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of one playlist, started with the actions below and bound by the screens
 * (LocalBinder). An item plays by kind: an asset from the playlist's folder, a remote file from
 * the audio cache when it is cached there and the cache is enabled, otherwise by its URL; a live
 * stream's now-playing text is its in-stream title (StreamTitleTask). With continuous play set the
 * next track follows on completion by the playlist's repeat and shuffle modes.
 *
 * Actions: …audio.action.START (PLAYER_TYPE), PLAY (TRACK_INDEX, PLAYER_TYPE, SEEK_TO ms), PAUSE,
 * STOP, SKIP (next), REWIND (previous). Broadcasts (category DEFAULT): …broadcast.STATE_CHANGED
 * (STATE = PlaybackState name, PLAYER_TYPE, CURRENT_ITEM), POSITION_CHANGED (SEEK_POSITION ms,
 * FILE = the item's uri), NOW_PLAYING_TEXT_CHANGED (NOW_PLAYING_TEXT), TRACK_CHANGED (TRACK_INDEX),
 * ERROR (ERROR_MESSAGE).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, StreamInfoListener {
    static final String ACTION = "com.mivorio.dev137114.app134164.audio.action.";
    static final String BROADCAST = "com.mivorio.dev137114.app134164.broadcast.";
    static final String EXTRA = "com.mivorio.dev137114.app134164.extra.";
    /** Seconds between two reads of a live stream's title. */
    private static final int TITLE_PERIOD = 10;

    /**
     * Starts as Stopped; only setState assigns it, so the playlist, the cache and the broadcasts
     * stay in step.
     */
    PlaybackState state = PlaybackState.Stopped;
    MediaPlayerController player;
    /**
     * Stays NoFocusNoDuck until a request succeeds; stop resets it.
     */
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper focusHelper;
    private Playlist playlist;
    /** The item the player holds, or null. */
    private AudioItem loadedItem;
    private int playerType;
    private boolean cacheEnabled;
    private boolean continuousPlay;
    /**
     * Set in playCurrent only when the item plays by its URL, and cleared on stop.
     */
    private boolean streaming;
    /**
     * A seek in ms to apply when playback starts; -1 means none, and startPlayback also skips 0.
     */
    private int pendingSeek = -1;
    private String nowPlayingText = "";
    private AudioCacheService cache;
    private ServiceConnection cacheConnection;
    private StreamTitleTask titleTask;
    /**
     * Counts ticks for the life of the service and is never reset, so the title period runs across
     * tracks.
     */
    private int ticks;
    /**
     * Created on the thread that creates the service, the main thread, so tick and its broadcasts
     * run there.
     */
    private final Handler handler = new Handler();
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerController();
        // Keeps the CPU awake while playing with the screen off; this needs the WAKE_LOCK
        // permission.
        player.player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        focusHelper = new AudioFocusHelper(this);
    }

    @Override
    public void onDestroy() {
        // stop resets the player, so it runs before release; the player must not be used after
        // release.
        stop();
        player.release();
        onReleased();
        if (cacheConnection != null) {
            unbindService(cacheConnection);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and does nothing.
        String action = intent == null ? null : intent.getAction();
        // START only records the player type; it plays nothing.
        if ((ACTION + "START").equals(action)) {
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        } else if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            rewind();
        }
        // With NOT_STICKY, a killed process does not bring the service back until it is started
        // again.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getSkipAction() {
        return ACTION + "SKIP";
    }

    public String getRewindAction() {
        return ACTION + "REWIND";
    }

    public String getNextAction() {
        return getSkipAction();
    }

    public String getPreviousAction() {
        return getRewindAction();
    }

    /** The player type reported in STATE_CHANGED and by getMode(): 2 podcasts, 3 radio, 1 soundboard. */
    int getMediaKind() {
        return playerType;
    }

    /** A subclass's media mode; this service reads none. */
    int getMediaMode() {
        return 0;
    }

    /** Plays TRACK_INDEX (-1: the current track, else the first), resuming it when it is loaded. */
    void play(Intent intent) {
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // For example, TRACK_INDEX -1 with current index 3 plays track 3; with no current track
        // (-1), Math.max gives 0, the first.
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        if (!playlist.isValidIndex(index)) {
            index = Math.max(playlist.getCurrentTrackIndex(), 0);
        }
        int seekTo = intent.getIntExtra(EXTRA + "SEEK_TO", -1);
        playlist.setCurrentIndex(index);
        // The player is kept only when something is loaded and it is the requested track;
        // otherwise the track loads from scratch.
        if (state != PlaybackState.Stopped && playlist.getItem(index).isSameItem(loadedItem)) {
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            // This resumes a pause, or a Playing state whose player isn't running. While
            // Preparing, only the seek is recorded, and onPrepared starts playback.
            if (state == PlaybackState.Paused || (state == PlaybackState.Playing && !player.isPlaying())) {
                setState(PlaybackState.Playing);
                updateNotification(nowPlayingText);
                startPlayback();
            }
        } else {
            playCurrent(seekTo);
        }
    }

    /**
     * Order matters: the title task and ticker stop and the player resets before a new source is
     * set. The old track's cache status is put back while loadedItem still names it.
     */
    private void playCurrent(int seekTo) {
        AudioItem item = playlist.getCurrentItem();
        cancelTitleTask();
        handler.removeCallbacks(ticker);
        player.reset();
        // Replaying the same item keeps its cache status, since setState sets it again.
        if (loadedItem != null && !loadedItem.isSameItem(item)) {
            putBackCacheStatus(loadedItem.getUri());
        }
        loadedItem = item;
        pendingSeek = seekTo;
        streaming = false;
        nowPlayingText = item.getTitle();
        try {
            if (item.isAsset()) {
                // Asset uris are relative to the playlist's folder; for example, folder "audio"
                // and uri "a.mp3" open "audio/a.mp3".
                AssetFileDescriptor afd = getAssets().openFd(playlist.getAudioFolder() + "/" + item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer lets the caller close the descriptor once setDataSource has
                // returned.
                afd.close();
            } else if (item.isLocalFile()) {
                player.setDataSource(Uri.parse(item.getUri()).getPath());
            } else if (cacheEnabled && cache != null && cache.isCached(item.getUri())
                    && new File(cache.getPath(item.getUri())).exists()) {
                // A cached entry is used only when its file still exists; otherwise the URL is
                // played.
                player.setDataSource(cache.getPath(item.getUri()));
            } else {
                player.setDataSource(item.getUri());
                // Everything else, including a live stream, plays from its URL and counts as
                // streaming.
                streaming = true;
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IOException | RuntimeException e) {
            // After a bad source, nothing stays loaded and no TRACK_CHANGED is sent; only the
            // error is broadcast.
            loadedItem = null;
            setState(PlaybackState.Stopped);
            broadcastError(getString(R.string.unable_to_play, item.getTitle()));
            return;
        }
        // Preparing is broadcast before prepareAsync, so listeners see it before onPrepared's
        // Playing.
        setState(PlaybackState.Preparing);
        onTrackChanged(item.getUri());
        player.prepareAsync();
        if (item.isLiveStream()) {
            // The first title read starts at once; tick repeats it every TITLE_PERIOD seconds.
            readStreamTitle();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(PlaybackState.Playing);
        // The notification starts with the item's title; onInfoReceived replaces it for a live
        // stream.
        updateNotification(getTitle());
        startPlayback();
    }

    void startPlayback() {
        // Focus is requested on every start or resume; when the request is refused, audioFocus is
        // unchanged and playback still starts.
        requestFocus();
        // A pending seek of 0 is skipped because a fresh track starts at 0 anyway.
        if (pendingSeek > 0 && player.isActionAllowed(PlayerCommand.SEEK_TO)) {
            player.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        player.start();
        // Removing the ticker first keeps a single tick chain when playback restarts.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /** Sends the position every second while playing, and rereads a live stream's title. */
    private void tick() {
        if (state == PlaybackState.Playing) {
            onTrackChangedAt(getCurrentItem().getUri(), getPosition());
            // Only ticks counted while playing advance ticks. For example, ticks 10, 20 and 30
            // refresh a live stream's title, unless the previous read is still running.
            if (++ticks % TITLE_PERIOD == 0 && getCurrentItem().isLiveStream()
                    && (titleTask == null || titleTask.getStatus() == AsyncTask.Status.FINISHED)) {
                readStreamTitle();
            }
            // The chain ends by itself once the state leaves Playing; pause, stop and completion
            // also remove it.
            handler.postDelayed(ticker, 1000);
        }
    }

    private void readStreamTitle() {
        titleTask = new StreamTitleTask(this, 15000);
        titleTask.execute(loadedItem.getUri());
    }

    private void cancelTitleTask() {
        if (titleTask != null) {
            titleTask.cancel(true);
            titleTask = null;
        }
    }

    /** A live stream's title, or else its station name, becomes the now-playing text. */
    @Override
    public void onInfoReceived(String title, String name) {
        // For example, an empty title with station name "X" shows "X"; nothing is sent when both
        // are empty or the text is unchanged.
        String text = title.length() > 0 ? title : name;
        if (state != PlaybackState.Stopped && text.length() > 0 && !text.equals(nowPlayingText)) {
            nowPlayingText = text;
            sendNowPlayingText();
            updateNotification(text);
        }
    }

    /** Pauses; leaveForeground lets the system stop the service while it is paused. */
    void pause(boolean leaveForeground) {
        // Only a playing, pausable player pauses; in any other state, nothing happens.
        if (state == PlaybackState.Playing && player.isActionAllowed(PlayerCommand.PAUSE)) {
            player.pause();
            handler.removeCallbacks(ticker);
            setState(PlaybackState.Paused);
            // The final position is broadcast when playback pauses.
            onTrackChangedAt(getCurrentItem().getUri(), getPosition());
            onPaused();
            if (leaveForeground) {
                // false keeps the notification on screen while the service leaves the foreground.
                stopForeground(false);
            }
        }
    }

    /**
     * Does nothing when already Stopped, so onError followed by onDestroy stops only once.
     */
    void stop() {
        if (state != PlaybackState.Stopped) {
            cancelTitleTask();
            handler.removeCallbacks(ticker);
            player.reset();
            loadedItem = null;
            streaming = false;
            setState(PlaybackState.Stopped);
            onStopped();
            // true also removes the notification.
            stopForeground(true);
            focusHelper.abandonFocus();
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    void skip() {
        // When the playlist can't move, nothing changes and the current track continues.
        if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
            playCurrent(-1);
        }
    }

    void rewind() {
        if (playlist != null && playlist.moveToPrevious()) {
            playCurrent(-1);
        }
    }

    /** Plays the intent's data URL as a one-track playlist. */
    void playUrl(Intent intent) {
        // A null data URL does nothing. The old track isn't stopped first; play sees a different
        // item, and playCurrent resets the player.
        String url = intent.getDataString();
        if (url != null) {
            Playlist single = new Playlist();
            single.id = url;
            single.items.add(new AudioItem(url, url, "", TrackType.REMOTE));
            setPlaylist(single);
            play(new Intent().putExtra(EXTRA + "TRACK_INDEX", 0));
        }
    }

    void pauseIfPlaying() {
        if (state == PlaybackState.Playing) {
            pause(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (state == PlaybackState.Paused) {
            play(intent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(ticker);
        onCompleted();
        // Without continuous play, or when the playlist can't advance, playback stops and the
        // notification goes away.
        if (continuousPlay && playlist != null && playlist.moveToNext(AdvanceReason.AUTOMATIC)) {
            playCurrent(-1);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String title = getTitle();
        stop();
        broadcastError(getString(R.string.unable_to_play, title));
        // True tells MediaPlayer the error is handled, so onCompletion isn't called as well.
        return true;
    }

    void requestFocus() {
        if (focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            audioFocus = AudioFocus.Focused;
        }
    }

    /** Ducks while another app may speak over it, and pauses when it loses the focus. */
    void onFocusChanged(int change) {
        // For example, CAN_DUCK sets the volume to 0.2 and GAIN restores 1.0. Any other loss
        // pauses but keeps the notification; regaining focus doesn't resume a pause.
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AudioFocus.Focused;
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            audioFocus = AudioFocus.NoFocusCanDuck;
        } else {
            audioFocus = AudioFocus.NoFocusNoDuck;
            pause(false);
        }
        float volume = audioFocus == AudioFocus.NoFocusCanDuck ? 0.2f : 1f;
        if (player.isActionAllowed(PlayerCommand.SET_VOLUME)) {
            player.setVolume(volume, volume);
        }
    }

    /**
     * Sets the state, writes it into the playlist and, for a track the audio cache holds, into its
     * cache status (put back when it stops), and broadcasts STATE_CHANGED.
     */
    void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        // Without a playlist, the empty item's "" uri is used.
        String uri = getCurrentItem().getUri();
        if (newState == PlaybackState.Stopped) {
            putBackCacheStatus(uri);
        } else if (cache != null && uri != null && cache.contains(uri) && newState != PlaybackState.Preparing) {
            // Preparing leaves the cache status as it is. Paused maps to PAUSED, and Playing maps
            // to STREAMING or PLAYING by how the track is sourced.
            cache.setStatus(uri, newState == PlaybackState.Paused ? CacheStatus.PAUSED
                    : streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
        }
        Intent intent = broadcast("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", getMediaKind());
        // The item is parcelled; it is the empty item when there is no playlist.
        intent.putExtra(EXTRA + "CURRENT_ITEM", getCurrentItem());
        sendBroadcast(intent);
    }

    /** A track that the player leaves or stops shows Downloaded when its file is cached, else nothing. */
    private void putBackCacheStatus(String uri) {
        if (cache != null && uri != null && cache.contains(uri)) {
            cache.setStatus(uri, cache.isCached(uri) ? CacheStatus.DOWNLOADED : CacheStatus.STOPPED);
        }
    }

    /** Shows the text in the ongoing notification that keeps the service in the foreground. */
    void updateNotification(String text) {
        Intent open = playlist != null && playlist.getOwnerClassName().length() > 0
                ? new Intent().setClassName(this, playlist.getOwnerClassName())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent and replaces its intent on
        // each update.
        PendingIntent pending = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setContentIntent(pending)
                .setOngoing(true).build();
        // Id 1 is reused, so each update replaces the one notification rather than adding another.
        startForeground(1, notification);
    }

    /** Called when a track starts preparing: broadcasts TRACK_CHANGED and the now-playing text. */
    protected void onTrackChanged(String uri) {
        Intent intent = broadcast("TRACK_CHANGED");
        // Listeners get the playlist index; the uri argument isn't sent.
        intent.putExtra(EXTRA + "TRACK_INDEX", getTrackIndex());
        sendBroadcast(intent);
        sendNowPlayingText();
    }

    /** Called with the position of the track while it plays, after a seek and on pause. */
    protected void onTrackChangedAt(String uri, long position) {
        Intent intent = broadcast("POSITION_CHANGED");
        // The long is cast to int, which holds positions up to about 24 days in ms.
        intent.putExtra(EXTRA + "SEEK_POSITION", (int) position);
        intent.putExtra(EXTRA + "FILE", uri);
        sendBroadcast(intent);
    }

    /** Hooks for subclasses, called after the service paused, stopped, completed a track, released. */
    protected void onPaused() {
    }

    protected void onStopped() {
    }

    protected void onCompleted() {
    }

    protected void onReleased() {
    }

    private void sendNowPlayingText() {
        Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText);
        sendBroadcast(intent);
    }

    private void broadcastError(String message) {
        Intent intent = broadcast("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private Intent broadcast(String name) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setPlayerType(int type) {
        playerType = type;
    }

    public int getMode() {
        return getMediaKind();
    }

    /**
     * Whether a remote item may play from the audio cache; the screens pass their download switch.
     * Enabling it binds AudioCacheService.
     */
    public void setCacheEnabled(boolean enabled) {
        // Disabling only clears the flag; the binding stays until onDestroy.
        cacheEnabled = enabled;
        // The connection is made once, so enabling twice binds once.
        if (enabled && cacheConnection == null) {
            cacheConnection = new ServiceConnection() {
                @Override
                @SuppressWarnings("unchecked")
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // cache stays null until the bind completes, so tracks started before then
                    // play by URL.
                    cache = ((LocalBinder<AudioCacheService>) binder).getReference();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    cache = null;
                }
            };
            // BIND_AUTO_CREATE creates AudioCacheService when it isn't running.
            bindService(new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
    }

    /** Whether a completed track is followed by the next one (podcasts yes, radio stations no). */
    public void setContinuousPlay(boolean continuous) {
        continuousPlay = continuous;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPrepared() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** Whether the current track plays by its URL, not from a file on the device. */
    public boolean isStreaming() {
        return state != PlaybackState.Stopped && streaming;
    }

    /** Whether the current track plays from a file on the device: an asset, a local or a cached file. */
    public boolean isPlayingFromCache() {
        return state != PlaybackState.Stopped && !streaming;
    }

    public boolean hasCurrentTrack() {
        return state != PlaybackState.Stopped;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public int getTrackIndex() {
        return playlist != null ? playlist.getCurrentTrackIndex() : -1;
    }

    /** The current item, or AudioItem.empty(); never null. */
    public AudioItem getCurrentItem() {
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        return item != null ? item : AudioItem.empty();
    }

    String getTitle() {
        return getCurrentItem().getTitle();
    }

    /** The position in ms, or -1 when no track is loaded. */
    public int getPosition() {
        // Preparing and Stopped both report -1.
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void seekTo(int ms) {
        // The seek is broadcast at once as the new position.
        if (player.isActionAllowed(PlayerCommand.SEEK_TO)) {
            player.seekTo(ms);
            onTrackChangedAt(getCurrentItem().getUri(), ms);
        } else if (state == PlaybackState.Preparing) {
            pendingSeek = ms;
        }
    }

    public ShuffleMode getShuffleMode() {
        // Without a playlist, the defaults are SEQUENTIAL and OFF.
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        // Without a playlist, the mode is dropped.
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }
}
