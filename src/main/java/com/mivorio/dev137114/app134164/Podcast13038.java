/*
 * Podcast13038 is the list screen for a playlist of audio tracks. It loads or builds the playlist,
 * shows it through a PlaylistAdapter2, and drives an AudioService and an AudioCacheService from
 * buttons, options items and per-track context menus. When the track arrays count as expandable,
 * onCreate asks Podcast13038_PlaylistManager for a saved playlist and the receivers apply the
 * answer; otherwise the playlist is built from the arrays at once. onStart binds both services and
 * registers four receivers, and onStop saves the playlist and undoes each of those steps, so the
 * service fields and receivers are live only between those two calls. Playback commands reach the
 * service as intents through startService, while the playlist and player type are set directly on
 * the bound service object.
 */
package com.mivorio.dev137114.app134164;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast13038 extends SherlockListActivity
        implements
            View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it whether the action bar shows home-as-up.
     */
    private static HomeAsUpHelper themeResolver = new HomeAsUpHelper();

    /**
     * -1 means not resolved yet. onCreate fills it from ActionBarHelper.getActivityIndex, and it
     * then selects the theme and the title used in the share text.
     */
    int themeMode = -1;

    /**
     * Static, so it applies to every instance at once. It gates the download entries in the
     * context menu, and updateServicePlaylist passes it to the service through setCacheEnabled.
     */
    static boolean downloadEnabled = true;
    /**
     * Holds the refresh menu item only while the options menu keeps it; while it is null,
     * showRefreshProgress defers the spinner instead of showing it.
     */
    private MenuItem refreshMenuItem;
    /**
     * True for expandable playlists, so onCreateOptionsMenu keeps the refresh item. It is saved
     * and restored across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when the spinner was requested before the refresh item existed; onCreateOptionsMenu
     * shows the spinner once it finds the item.
     */
    private boolean showRefreshProgress;
    /**
     * While true, the next bindListAdapter call that has both a playlist and a service may start
     * track 0. onCreate clears it, and bindListAdapter clears it once it has acted on it.
     */
    boolean pendingResume;
    /**
     * Added to list row positions to get playlist indexes in the click and context menu handlers.
     */
    private int listOffset;
    /**
     * The screen's playlist. It is null until onCreate builds it or the playlist manager receiver
     * installs one, so callers test it before use.
     */
    Playlist playlist;
    /**
     * List scroll state. onSaveInstanceState saves it, onRestoreInstanceState reads it back, and
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;

    /**
     * Builds the text shared from the action bar. If the service has a current track, the text is
     * the listening_to string with the now-playing text (unless that equals no_track), followed by
     * a space and the item URI. For example, now-playing "Episode 4" and URI "ep4.mp3" give
     * listening_to for "Episode 4", then " ep4.mp3". Without a current service track, the
     * playlist's current item goes through describeTrack.
     */
    private Intent buildShareIntent() {
        String status = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String playlistTitle = audioService.getNowPlayingText();
            if (playlistTitle != null && playlistTitle.length() > 0
                    && !playlistTitle.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, playlistTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (status.length() > 0)
                    status += " ";

                status += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            status = describeTrack(playlist.getCurrentItem());
        }

        // This fallback is reached when the service branch found neither a usable now-playing text
        // nor a current item, or when neither branch ran; it names the screen title instead.
        if (status.length() == 0) {
            status = getString(R.string.listening_to,
                    ActionBarHelper.getActivityTitle(this, themeMode));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);

        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // LifecycleTracker is told before the default handling finishes the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons. Play, pause and stop go to the bound service as
     * intents and do nothing while it is unbound. Prev and next go to the service only when it
     * plays this list; otherwise they move the playlist's own cursor and redraw the rows. Shuffle
     * and repeat cycle through their modes and announce the new mode in a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                // The playlist and player type are set on the service object before the PLAY
                // intent is sent, so the intent's track index is read against this list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(2);

                    Intent i = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // Without a playlist the intent asks for track 0.
                    i.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentTrackIndex() : 0);
                    i.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE",
                            2);
                    startService(i);

                    AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast13038");
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            else if (viewId == R.id.prev) {
                // isPlayingThisPlaylist being true also guarantees that audioService is non-null
                // here.
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    // Only the list's current index moves, and the adapter redraws to show it;
                    // nothing plays until the play button or a row is used.
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
            }
            else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // This is a toggle: SEQUENTIAL becomes SHUFFLE, and every other mode, SHUFFLE
                // included, becomes SEQUENTIAL.
                ShuffleMode order = getPlayOrder();
                if (order == ShuffleMode.SEQUENTIAL)
                    order = ShuffleMode.SHUFFLE;
                else
                    order = ShuffleMode.SEQUENTIAL;
                CharSequence text;
                if (order == ShuffleMode.SHUFFLE)
                    text = getString(R.string.audio_shuffle_is_on);
                else
                    text = getString(R.string.audio_shuffle_is_off);
                setPlayOrder(order, text);
            }
            else if (viewId == R.id.indicator_repeat_box) {
                CharSequence text;
                // The mode cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // cycle starts from OFF, so the first tap picks ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        text = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, (String) text);
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        text = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, (String) text);
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        text = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, (String) text);
                        break;
                }
            }

        }
    }

    CacheEntry listAdapterBinding;

    /**
     * Carries out the context menu entries built in onCreateContextMenu. Each entry's item id is
     * its row and its group id is the action. Groups 14 (stream) and 15 (play) both play the row,
     * 11 and 12 download with or without autoplay, 13 cancels a download, 16 to 18 pause, stop or
     * rewind, and 19 deletes the cached copy. Unknown groups and items with id -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        final int index = item.getItemId();

        if (index != -1) {
            handled = true;
            // The row index plus listOffset gives the playlist index; for example, row 3 with an
            // offset of 0 is track 3.
            final int position = index + listOffset;

            switch (item.getGroupId()) {
                // The ringtone, notification and alarm entries act only when their enable flags
                // are true. setTrackAsRingtone then checks storage, the index and the track type.
                case 1:
                    if (ringtoneEnabled)
                        setTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationEnabled)
                        setTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmEnabled)
                        setTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    // This shares the chosen row rather than the current track, using the same
                    // describeTrack text and fallback as the action bar share.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            final AudioItem trackItem = playlist.getItem(position);
                            if (trackItem != null) {

                                String status = describeTrack(trackItem);

                                if (status.length() == 0) {
                                    status = getString(R.string.listening_to,
                                            ActionBarHelper.getActivityTitle(this, themeMode));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, status);
                            }
                            else
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                // Stores the item in trackInfoItem and opens dialog 3, whose onPrepareDialog
                // starts the asynchronous load of the track's details.
                case 6:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            final boolean trackIsStreaming = trackItem.getTrackType().isLiveStream();
                            trackInfoItem = trackItem;
                            showDialog(3);
                        }
                    }

                    break;

                // Download and play works only for downloadable items that are not live streams. A
                // bound cache service is called directly. Otherwise a DOWNLOAD intent with
                // AUTOPLAY true starts the cache service, and its later DOWNLOADED or
                // ALREADY_IN_CACHE broadcast lets the cache receiver start playback.
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable()) {
                            if (!trackItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(trackItem.getUri(), false, true);
                                }
                                else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
                                    startService(intent);
                                }

                                AnalyticsHelper.sendEvent("Podcast",
                                        "Play",
                                        "Podcast13038");
                            }
                        }
                    }
                    break;

                // Download only makes the same checks as group 11 but sends AUTOPLAY false, so the
                // finished download does not start playback.
                case 12:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable()) {
                            if (!trackItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null)
                                    audioCacheService
                                            .download(trackItem.getUri(), false, false);
                                else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service; without one this choice has no effect.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            final AudioItem trackItem = playlist.getItem(position);
                            if (trackItem != null)
                                audioCacheService.cancel(trackItem.getUri());
                        }
                    }
                    break;

                // Stream and play both go through playTrackAt, which resumes the row from the
                // progress the cache service has stored for it.
                case 14:
                    playTrackAt(position);
                    AnalyticsHelper.sendEvent("Podcast",
                            "Play",
                            "Podcast13038");

                    break;

                case 15:
                    playTrackAt(position);
                    AnalyticsHelper.sendEvent("Podcast",
                            "Play",
                            "Podcast13038");

                    break;

                // Pause, stop and rewind act on the player only when the service plays this list
                // and the row is its current track; otherwise pause and stop do nothing.
                case 16:
                    if (this.audioService != null && playlist != null) {
                        boolean rewose = false;
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            rewose = true;

                        if (rewose) {
                            audioService.setPlayerType(2);
                            audioService.setContinuousPlay(true);

                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;

                case 17:
                    if (this.audioService != null && playlist != null) {
                        boolean rewose = false;
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            rewose = true;

                        if (rewose) {
                            audioService.setPlayerType(2);
                            audioService.setContinuousPlay(true);

                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;

                // For the playing track, rewind seeks the player to 0 and calls setSize(uri, 0) on
                // the cache service. For any other row it only makes that setSize call, and only
                // when the cache service is bound. The rows are redrawn only when something was
                // done.
                case 18:
                    if (this.audioService != null && playlist != null) {
                        boolean rewose = false;
                        boolean handledRewind = false;
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            rewose = true;

                        if (rewose) {
                            audioService.setPlayerType(2);
                            audioService.setContinuousPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setSize(playlist.getItemUri(position), 0);
                            handledRewind = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getItemUri(position), 0);
                                handledRewind = true;
                            }
                        }
                        if (handledRewind) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Delete goes to the bound cache service or, while it is unbound, to a DELETE
                // intent. The resulting DELETED broadcast makes the cache receiver show a toast.
                case 19:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            if (audioCacheService != null)
                                audioCacheService.delete(trackItem.getUri());
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev137114.app134164.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI",
                                        trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
            handled = super.onContextItemSelected(item);

        return handled;
    }

    /**
     * Sets the screen up in a fixed order. It sets the layout and action bar and registers the
     * context menu. It then restores the track-info and refresh state from savedInstanceState, and
     * only then decides how to get the playlist. If the playlist manager is already loading, it
     * only fixes the refresh flags and spinner. Otherwise it asks the manager for an expandable
     * playlist, or builds a plain one from the track arrays and binds it at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        AnalyticsHelper.initialize(this);

        // Resolved only while still -1.
        if (themeMode == -1)
            themeMode = ActionBarHelper.getActivityIndex(this);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar,
                    false,
                    themeResolver.shouldUseHomeAsUp(this,
                            "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeMode);

        }

        boolean gettingTrackInfo = false;

        final ListView listView;
        listView = getListView();
        registerForContextMenu(listView);

        final View background = findViewById(R.id.background_frosting);
        if (background != null)
            background.setBackgroundColor(0x7f333333);

        // Restored before the playlist logic below, because the track-info flags choose the
        // maximum age sent to the manager and the refresh flags decide whether the refresh item
        // appears.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            final String lh7 = "got mLastBad7Html: " + lastBadHtml;
            // A saved item means a track-info load was under way when the activity was destroyed;
            // it forces a maximum age of 0 below.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                gettingTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last status or error text back into the title view.
            if (statusText != null)
                setTrackTitle(statusText);

            showRefreshProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared here, so bindListAdapter does not start playback on its own unless something
        // sets the flag later.
        pendingResume = false;

        // While the manager is already loading, the receivers deliver the result. Only a fresh
        // start computes the refresh flag here, since after recreation it was restored above.
        if (Podcast13038_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast13038_track_types,
                        R.array.Podcast13038_track_files);
            }

            // The spinner appears only when the running work is an expansion, and
            // showRefreshProgress defers it if the menu is not built yet.
            final boolean loadingPlaylist = Podcast13038_PlaylistManager
                    .isExpanding(this);
            if (loadingPlaylist)
                showRefreshProgress();
        }
        else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast13038_track_types,
                    R.array.Podcast13038_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms. That limit is sent unless the
                // track-info dialog was showing or loading, in which case 0 is sent instead.
                final long DAY_MILLIS = 1000 * 60 * 60 * 24;
                long maxAge = 0;
                if (showingTrackInfo || gettingTrackInfo)
                    maxAge = 0;
                else
                    maxAge = DAY_MILLIS;

                // The playlist manager receiver handles PLAYLIST_LOADED by installing the
                // manager's current playlist, and PLAYLIST_NOT_LOADED by calling expandPlaylist.
                final Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Podcast13038_PlaylistManager.class);

                intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME",
                        "Podcast13038_playlist.json");
                intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);

                startService(intent);
            }
            else {
                // A playlist that is not expandable is built from the four track arrays with
                // repeat OFF and the order from getPlayOrder, and is bound to the list straight
                // away.
                playlist = new PlaylistBuilder(this).setFolder("Podcast13038/podcast_playlist_134164_137114_13038")
                        .setTracks(this,
                                R.array.Podcast13038_track_files,
                                R.array.Podcast13038_track_titles,
                                R.array.Podcast13038_track_descriptions,
                                R.array.Podcast13038_track_types)
                        .setSource(PlaylistSource.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName("com.mivorio.dev137114.app134164.Podcast13038_Episode")
                        .build();

                bindListAdapter(listView);
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentLayout);

        LifecycleTracker.onCreate();

        LifecycleTracker.register(this);

        // Records the display rotation at creation; displayRotation stays -1 if no display is
        // returned.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Attaches the current playlist to the list view. The first call creates a PlaylistAdapter2;
     * later calls only put the new playlist, and the cache service when it is bound, into the
     * existing adapter. It then restores the scroll position that saveListPosition stored. If
     * pendingResume is set and both a playlist and a service exist, it decides whether to start
     * track 0.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter2(this,
                        playlist,
                        audioCacheService,
                        R.layout.podcast_list_row_podcast13038));
            }
            else {
                PlaylistAdapter2 adapter = (PlaylistAdapter2) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                        adapter.setCacheService(audioCacheService);
                }
            }

            // Both values default to 0, so with nothing saved the list opens at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingResume && playlist != null && audioService != null) {
                boolean resumePlayback = false;
                boolean listIsPlaying = playlist
                        .isSamePlaylist(audioService.getPlaylist());

                // For example, a paused service on this same list is left alone, while a paused
                // service on another list, or a stopped service, leads to playTrackAt(0).
                if (audioService.isStopped()
                        || (audioService.isPaused() && listIsPlaying == false))
                    resumePlayback = true;
                if (resumePlayback)
                    playTrackAt(0);

                pendingResume = false;
            }
        }
    }

    /**
     * Builds the per-track context menu. Each entry stores the row as its item id and an action
     * code as its group, which onContextItemSelected reads back. With a bound cache service,
     * tracks that need no download (not downloadable, local or already cached) get play controls
     * and delete. Other tracks get download, cancel, stream and play controls depending on their
     * cache status.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        final AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The menu info is cast to AdapterContextMenuInfo, which ListView supplies for its rows.
        final int index = i.position;
        final int position = index + listOffset;

        boolean showPlayOptions = false;
        boolean playingThisPlaylist = false;

        // Rows outside the playlist get no header and no entries.
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null)
                menu.setHeaderTitle(trackItem.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null) {
                if (trackItem == null || trackItem.isDownloadable() == false
                        || trackItem.isLocalFile() || audioCacheService.isCached(trackItem.getUri())) {

                    if (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()))
                        playingThisPlaylist = true;

                    // Play options apply only when the service plays this list and this row is its
                    // current track.
                    if (playingThisPlaylist && playlist.isCurrentIndex(position))
                        showPlayOptions = true;

                    final PlaybackState state = playlist.getPlaybackState();
                    // Play is offered unless this row is the current track and is already playing.
                    // Pause is offered only while playing or preparing, and stop unless stopped;
                    // both use the playlist's playback state.
                    if (showPlayOptions == false
                            || state != PlaybackState.Playing)
                        menu.add(15, i.position, 0,
                                R.string.audio_context_menu_play);

                    if (showPlayOptions) {
                        if (state == PlaybackState.Playing
                                || state == PlaybackState.Preparing)
                            menu.add(16, i.position, 0,
                                    R.string.audio_context_menu_pause);

                        if (state != PlaybackState.Stopped)
                            menu.add(17, i.position, 0,
                                    R.string.audio_context_menu_stop);

                        // Rewind is offered for the current track once the player is past position
                        // 0, and for any other row once the cache service reports progress above
                        // 0.
                        if (audioService != null
                                && audioService.getPosition() > 0) {
                            menu.add(18, i.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(trackItem.getUri()) > 0)
                        menu.add(18, i.position, 0,
                                R.string.audio_context_menu_rewind);

                    // Delete appears only for tracks that are actually in the cache.
                    if (trackItem != null && audioCacheService.isCached(trackItem.getUri())) {
                        menu.add(19, i.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
                else {
                    // Download entries need downloads enabled and a status that is not queued,
                    // downloading, downloaded or playing. Download and play is also hidden while
                    // the track streams.
                    if (downloadEnabled) {
                        boolean isDownloadable = false;
                        String itemUri;
                        itemUri = trackItem.getUri();

                        boolean isQueued = false;
                        boolean isDownloading = false;
                        CacheStatus status = null;
                        if (audioCacheService != null) {
                            status = audioCacheService.getStatus(itemUri);
                            isQueued = status == CacheStatus.QUEUED;
                            isDownloading = status == CacheStatus.DOWNLOADING;
                        }
                        // For example, a null status (a URI the cache has no record of) or
                        // STREAMING leaves isDownloadable true, while QUEUED or DOWNLOADED makes
                        // it false.
                        isDownloadable = audioCacheService != null
                                && !isQueued && !isDownloading
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;

                        if (isDownloadable) {
                            if (audioCacheService.getStatus(trackItem.getUri()) != CacheStatus.STREAMING)
                                menu.add(11,
                                        i.position,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            menu.add(12, i.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    String itemUri;
                    itemUri = trackItem.getUri();

                    CacheStatus status = null;
                    boolean isDownloading = false;
                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(itemUri);
                        isDownloading = status == CacheStatus.DOWNLOADING;
                    }
                    // Cancel appears only during an active download.
                    if (isDownloading) {
                        menu.add(13, i.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    boolean buffering = false;
                    boolean isDownloaded = false;
                    boolean isPlaying = false;
                    boolean cacheable = false;
                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(itemUri);

                        buffering = status == CacheStatus.STREAMING;
                        isDownloading = status == CacheStatus.DOWNLOADING;
                        isDownloaded = status == CacheStatus.DOWNLOADED;
                        isPlaying = status == CacheStatus.PLAYING;
                        // Stream is offered only when the track is not streaming, downloading,
                        // downloaded or playing.
                        cacheable = !buffering && !isDownloading
                                && !isDownloaded && !isPlaying;
                    }

                    if (cacheable)
                        menu.add(14,
                                i.position,
                                0,
                                R.string.audio_context_menu_stream);

                    if (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()))
                        playingThisPlaylist = true;

                    if (playingThisPlaylist && playlist.isCurrentIndex(position))
                        showPlayOptions = true;

                    // In this branch, pause and stop follow the service's isPlaying and isPaused
                    // instead of the playlist state used for tracks that need no download.
                    // showPlayOptions being true implies audioService is non-null.
                    if (showPlayOptions && audioService.isPlaying())
                        menu.add(16, i.position, 0,
                                R.string.audio_context_menu_pause);

                    if (showPlayOptions
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, i.position, 0,
                                R.string.audio_context_menu_stop);

                        if (audioService != null
                                && audioService.getPosition() > 0) {
                            menu.add(18,
                                    i.position,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(trackItem.getUri()) > 0)
                        menu.add(18, i.position, 0,
                                R.string.audio_context_menu_rewind);
                }
            }

            // Share is added for every valid row while shareEnabled is true, whether or not the
            // cache service is bound.
            if (shareEnabled)
                menu.add(4, i.position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Creates dialogs by id. Id 0 comes from DialogFactory. Id 2 is the track info view with an OK
     * button and a cancel listener. Id 3 is an indeterminate progress dialog whose cancel listener
     * is a CancelTaskListener. Other ids go to the superclass. Their contents are filled each time
     * they are shown, in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case 0:
                dialog = DialogFactory.createDialog(this);
                break;

            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its child views later.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new NegativeClickListener(this))
                        .setOnCancelListener(new DismissListener(this))
                        .create();
                break;

            case 3:
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener(new CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        MenuItem item;

        // The share action provider is used only while shareActionEnabled is true, which it is not
        // at start; otherwise the share item is removed. The provider's intent is built once, from
        // the state when the menu is created.
        if (shareActionEnabled) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider action = (ShareActionProvider) item
                        .getActionProvider();
                if (action != null) {
                    action.setShareHistoryFileName("share_history.xml");
                    action.setShareIntent(buildShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        ActionBarHelper.addCommonMenuItems(inflater,
                menu);

        // The refresh item is kept only when needRefreshAction is true. Finding it here lets a
        // spinner deferred by showRefreshProgress appear now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress)
                showRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task, drops the item and service references, and clears the
     * artwork view's drawables so they are not kept after the activity is destroyed. Both services
     * were already unbound in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * Opens Podcast13038_Episode for the tapped row. The playlist is published through
     * Podcast13038_PlaylistManager.setCurrentPlaylist before the launch, and the intent itself
     * carries only the index. LifecycleTracker runs the PlaybackStarter when it is ready.
     */
    @Override
    protected void onListItemClick(ListView l,
            View v,
            int position,
            long id) {
        final int intentPosition = position + listOffset;
        // A negative index is skipped. CLEAR_TOP clears the activities above an episode screen
        // that is already on the back stack, instead of stacking another one.
        if (intentPosition >= 0) {
            Intent intent = new Intent(this, Podcast13038_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra(
                    "TRACK_INDEX",
                    intentPosition);
            Podcast13038_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.runWhenReady(this,
                    new PlaybackStarter(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the screen's own menu items; anything left unhandled goes to ActionBarHelper and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.stop:

                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }

                handled = true;
                break;

            case R.id.preferences:

                intent = new Intent(this, PodcastPreferences.class);

                startActivity(intent);
                handled = true;
                break;

            case R.id.refresh:

                // The scroll position is saved before expanding, because the refreshed list is
                // rebound and bindListAdapter restores that saved position.
                saveListPosition();
                expandPlaylist();

                AnalyticsHelper.sendEvent("Podcast", "Refresh",
                        "Podcast13038");
                AnalyticsHelper.logEvent("Podcast", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                handled = true;

                startActivity(buildShareIntent());
                break;

            // The shuffle and repeat items count as handled only when a playlist exists, and they
            // pass null text, so no toast is shown.
            case R.id.shuffle_mode_on:
                if (playlist != null) {
                    setPlayOrder(ShuffleMode.SHUFFLE, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                if (playlist != null) {
                    setPlayOrder(ShuffleMode.SEQUENTIAL, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // Jumps to the current track only when the service plays this list and the list has a
            // current index; otherwise no_current_track is shown.
            case R.id.goto_current_track:
                handled = true;

                int currentIndex = -1;
                boolean isCurrentList = false;
                if (playlist != null && audioService != null) {
                    isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                    currentIndex = playlist.getCurrentTrackIndex();

                    if (isCurrentList && currentIndex != -1) {
                        Intent episodeIntent = new Intent(this, Podcast13038_Episode.class);

                        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        episodeIntent.putExtra(
                                "TRACK_INDEX",
                                currentIndex);

                        Podcast13038_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(episodeIntent);
                    }
                    else
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG)
                                .show();
                }
                else
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG)
                            .show();

                break;

        }

        if (handled == false) {
            handled = ActionBarHelper.handleMenuItem(this, item);
            if (handled == false)
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the scroll position and playback state on every pause, and resets retainingInstance,
     * which onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills dialogs each time they are shown. For dialog 2, each detail row (artist, album, year,
     * trackInfoShoutcast, description) shows its heading, line and text when the value is
     * non-empty and hides all three otherwise; the title falls back to track_has_no_title. For
     * dialog 3, it starts the loader that fits trackInfoItem: an HTML fetch for live streams, an
     * asset file descriptor for asset tracks, or a metadata task on the URI for the rest.
     */
    @Override
    protected void onPrepareDialog(int id,
            Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while showingTrackInfo is true and the inflated view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView view = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (view != null) {
                            // The ScrollRunnable is posted to the scroll view instead of run now,
                            // so it runs after the current message, once the new text has been
                            // laid out.
                            view.post(new ScrollRunnable(this, view));
                        }
                    }
                }
                else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A stream URL equal to lastBadHtml skips the HTML fetch, and the dialog goes
                    // ahead with empty metadata.
                    if (isDifferentFromLastHtml(item.getUri())) {
                        trackInfoItem = item;

                        final TrackLoadListener listener = new TrackLoadListener(this, item);

                        HtmlLoadTask htmlTask = new HtmlLoadTask(listener);
                        // The running task is kept in trackInfoLoadTask so onDestroy can cancel
                        // it.
                        trackInfoLoadTask = htmlTask;
                        htmlTask.execute(new String[]{item.getUri()});

                    }
                    else
                        loadTrackInfoAsync(item, StreamMetadata.empty());
                }
                else {
                    trackInfoItem = item;
                    final MetadataCallback callback = new MetadataCallback(this, item);

                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        trackInfoLoadTask = assetTask;

                        try {
                            String path = item.getUri();
                            // Asset paths are relative to the playlist's audio folder; for
                            // example, folder "a" and URI "ep.mp3" open "a/ep.mp3". A null or
                            // empty folder leaves the URI as it is.
                            final String assetDir = playlist != null ? playlist.getAudioFolder() : null;
                            if (assetDir != null && !(assetDir.equals("")))
                                path = assetDir + "/" + path;

                            assetTask
                                    .execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and
                            // TrackInfoErrorTask is posted to the UI handler.
                            e.printStackTrace();
                            trackInfoLoadTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null)
                                uiHandler.post(new TrackInfoErrorTask(this,
                                        item));
                        }
                    }
                    else {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        trackInfoLoadTask = metadataTask;
                        metadataTask.execute(new String[]{item.getUri()});
                    }
                }

            }
            else {
                // With no item, UnableToastTask is posted and the error is logged as an analytics
                // event.
                if (uiHandler != null)
                    uiHandler.post(new UnableToastTask(this));

                AnalyticsHelper.logEvent("Podcast",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }
        }

        else if (id == 0)
            DialogFactory.prepareDialog(dialog);

    }

    /**
     * The jump-to-current item is visible only when the service plays this list and the list has a
     * current index, the same test that onOptionsItemSelected makes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem jumpItem = menu.findItem(R.id.goto_current_track);
        if (jumpItem != null) {
            boolean enableJump = false;
            int currentIndex = -1;
            boolean isCurrentList = false;
            if (playlist != null && audioService != null) {
                isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                currentIndex = playlist.getCurrentTrackIndex();

                if (isCurrentList && currentIndex != -1)
                    enableJump = true;
            }
            jumpItem.setVisible(enableJump);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // LifecycleTracker.onRestart is called only for expandable playlists.
        if (playlistExpandable)
            LifecycleTracker.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);

        listState = icicle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);

    }

    private boolean retainingInstance;

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the system asks to keep state across recreation; the next onPause resets it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back: the list scroll state, any pending
     * track-info item, the track-info texts and scroll offset, the refresh flags, expandability
     * and the status text. The keys written here must match the keys read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        final AudioItem item = trackInfoItem;
        if (item != null)
            outState.putParcelable("GettingTrackInfo", item);

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is written only while the dialog is showing; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Rebinds and re-registers what onStop released. It reads the playback mode and binds
     * AudioService through startAudioService. It binds AudioCacheService unless it is already
     * bound or a bind is pending. Each of the four receivers is registered only while its field is
     * null.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeMode);

        streamMode = PodcastPreferences
                .getPlaybackMode(this);

        startAudioService();

        // cacheServiceBinding stops a second bind while the first is still in progress; onStop
        // resets both flags when it unbinds.
        if (cacheServiceBound == false && cacheServiceBinding == false) {
            cacheServiceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev137114.app134164.AudioCache.action.START",
                    null,
                    this,
                    AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // The receiver fields also serve as registration flags: null means not registered, and
            // onStop sets each back to null after unregistering it.
            audioCacheReceiver = new Podcast13038$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
                registerAppReceiver(audioCacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast13038$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerAppReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast13038$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerAppReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter
                    .addAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast13038$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerAppReceiver(playlistReceiver, filter);
        }
        AnalyticsHelper.trackActivityView(this, "Podcast");
    }

    /**
     * From API 33 (TIRAMISU) the receivers are registered with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps do not reach them. Earlier releases use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Undoes onStart in order. It saves an expandable playlist unless a save is already under way,
     * cancels the cache load task, and unbinds the audio service. It detaches the cache service
     * from the adapter before unbinding it, unregisters every receiver, and clears the views that
     * the receivers write to.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (Podcast13038_PlaylistManager.isSaving(this) == false)
                savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache service reference before the unbind, so it no longer
            // holds the service once the connection is released.
            adapter.setCacheService((CacheEntry) null);
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // setTrackTitle looks trackTitleView up again after this. progressBar stays null, so the
        // audio receiver skips position updates until the field is set again.
        trackTitleView = null;
        progressBar = null;

        hideRefreshProgress();

        LifecycleTracker.onStop(this);

        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Volatile, so a write on one thread is seen on others. It holds the stream URL that
     * isDifferentFromLastHtml compares against, and it survives recreation through the saved
     * state.
     */
    volatile String lastBadHtml;

    /**
     * Track-info texts shown by dialog 2. They are filled by applyStreamMetadata or the loaders,
     * and saved and restored across recreation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

	/**
	 * Item whose details are being loaded; loadTrackInfoAsync and the asset failure path set it
	 * back to null.
	 */
	AudioItem trackInfoItem;

	/**
	 * The running loader, cancelled in onDestroy.
	 */
	TrackInfoLoader trackInfoLoadTask;

	/**
	 * True while dialog 2 shows track info; it gates filling the dialog and saving its scroll
	 * offset.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;

	int trackInfoScrollY;

	/**
	 * Enable flags for the context menu actions. The ringtone, notification and alarm flags start
	 * false, so their groups do nothing until a flag is set.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * Chooses between a ShareActionProvider on the share item and removing the share item from the
	 * menu.
	 */
	private boolean shareActionEnabled = false;

	/**
	 * True when the track arrays count as expandable. It decides whether the playlist manager is
	 * used, whether the refresh item shows, and whether onStop saves the list.
	 */
	private boolean playlistExpandable;

	/**
	 * One reusable short toast, so quick taps on shuffle or repeat replace its text instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

    /**
     * False whenever either the service or the playlist is missing; otherwise the answer comes
     * from Playlist.isSamePlaylist with the service's list.
     */
    final boolean isPlayingThisPlaylist() {
        if (audioService != null && playlist != null)
            return playlist.isSamePlaylist(audioService.getPlaylist());
        else
            return false;
    }

    /**
     * Builds the share text for one item: the title, then the album, artist and date in
     * parentheses where present, then the URI. For example, title "Ep 1", artist "Host", no album
     * or date and URI "ep1.mp3" give "Ep 1 (Host) ep1.mp3". Without a title only the URI is used,
     * and a null item or empty URI gives empty text. The result is always wrapped in the
     * listening_to string.
     */
    private String describeTrack(AudioItem trackItem) {
        String trackName = "";
        if ((trackItem) != null) {
            trackName = trackItem.getTitle();

            if (trackName != null && trackName.length() > 0) {
                String album = trackItem.getAlbum();
                String artist = trackItem.getArtist();
                String date = trackItem.getPubDate();

                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasDate = false;
                if (album != null && album.length() > 0)
                    hasAlbum = true;
                if (artist != null && artist.length() > 0)
                    hasArtist = true;
                if (date != null && date.length() > 0)
                    hasDate = true;

                if (hasAlbum || hasArtist || hasDate) {
                    trackName += " (";
                    if (hasAlbum) {
                        trackName += album;
                        if (hasArtist)
                            trackName += ", " + artist;
                        if (hasDate) {
                            // DateParser turns the item's date string into a Date, which DateUtils
                            // formats as an abbreviated date in the device's locale.
                            String date2 = DateUtils
                                    .formatDateTime(this,
                                            DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);

                            trackName += ", " + date2;
                        }
                    }
                    else if (hasArtist) {
                        trackName += artist;
                        if (hasDate) {
                            String date2 = DateUtils
                                    .formatDateTime(this,
                                            DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);

                            trackName += ", " + date2;
                        }
                    }
                    else if (hasDate) {
                        String date2 = DateUtils
                                .formatDateTime(this,
                                        DateParser.parse(date).getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);

                        trackName += date2;
                    }
                    trackName += ")";
                }
                trackName += (trackName.length() > 0 ? " " : "") + trackItem.getUri();
            }
            else {
                String source = trackItem.getUri();
                if (source != null && source.length() > 0)
                    trackName = trackItem.getUri();
                else
                    trackName = "";
            }
        }

        return getString(R.string.listening_to, trackName);
    }

    /**
     * Asks Podcast13038_PlaylistManager to rebuild the playlist from the four track arrays and
     * save it to the JSON file afterwards. A playlist with the right folder, order and repeat mode
     * but no tracks set is published first through setCurrentPlaylist. The spinner then shows
     * until the EXPANDED or ERROR_EXPANDING broadcast hides it. The local playlist hides the field
     * of the same name, and the field is left as it was until the receiver installs the result.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast13038_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this).setFolder("Podcast13038/podcast_playlist_134164_137114_13038")
                .setSource(PlaylistSource.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName("com.mivorio.dev137114.app134164.Podcast13038_Episode")
                .build();
        if (playlist != null) {

            Podcast13038_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(
                    "com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast13038_track_files);
            intent.putExtra(
                    "com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast13038_track_titles);
            intent.putExtra(
                    "com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast13038_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast13038_track_types);
            intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME",
                    "Podcast13038_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();

        }
        else {
            // If the builder gave null, the user is told and the current list is bound again.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            ListView listView = getListView();
            bindListAdapter(listView);
        }
    }

    /**
     * The playlist's shuffle mode takes first place, then the service's, then SEQUENTIAL when
     * neither exists.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getShuffleMode();
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset, which bindListAdapter reads back. For
     * example, row 12 scrolled 30 px past the top saves listIndex 12 and listTop -30. When a
     * playlist exists it also stores the playback state name and the current track index. commit
     * writes the values before returning.
     */
    void saveListPosition() {
        final int index = getListView().getFirstVisiblePosition();

        int top;
        final View topView = getListView().getChildAt(0);

        top = topView == null ? 0 : topView.getTop();

        SharedPreferences preferences;
        preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlaybackState()
                                    .name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /** Sets the play order of this list, which the service shares while it plays it. */
    private void setPlayOrder(ShuffleMode order, CharSequence text) {
        // Only the playlist's mode changes here; the options menu passes null text, which shows no
        // toast.
        if (playlist != null)
            playlist.setShuffleMode(order);
        if (text != null) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Sets the repeat mode on both the service and the playlist, and stores its name under
     * REPEAT_MODE in the com.mivorio.dev137114.app134164.SoundBoardActivity preferences file. A
     * toast follows only when there is non-empty text.
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137114.app134164.SoundBoardActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            if (text != null && text.length() > 0) {
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache path
     * for that URI.
     */
    boolean hasCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * A null URL is never counted as different. Any other URL is different unless it equals
     * lastBadHtml; a null lastBadHtml makes every non-null URL different.
     */
    boolean isDifferentFromLastHtml(String url) {
        boolean isDifferent = false;

        if (url != null && !url.equals(lastBadHtml))
            isDifferent = true;

        return isDifferent;
    }

    /**
     * Ends the current load by clearing the task and item, then posts a TrackInfoRunnable with the
     * item and metadata to the UI handler.
     */
    void loadTrackInfoAsync(AudioItem trackItem, StreamMetadata metadata) {
        trackInfoLoadTask = null;
        trackInfoItem = null;
        if (uiHandler != null)
            uiHandler.post(new TrackInfoRunnable(this, trackItem, metadata));
    }

    /**
     * Fills the track-info texts for a stream. With real metadata, the song title goes two line
     * breaks below the item title, and trackInfoShoutcast lists online status, current and unique
     * listeners, peak, maximum and bitrate, one per line. With null or StreamMetadata.empty(),
     * matched by reference, only the item title is used. In every case artist, album and year are
     * set to empty and the description is taken from the item.
     */
    void applyStreamMetadata(AudioItem trackItem, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = trackItem.getTitle() + newline + newline + metadata.getSongTitle();
            else
                trackInfoTitle = trackItem.getTitle();

            // Any stream status other than 0 reads as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = trackItem.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.getDescription();
    }

    // Hands the list to the service, keeping the service's current track
    // when it is already playing the same list.
    void updateServicePlaylist(Playlist playlist) {
        // When the service holds a different list object that isSamePlaylist counts as the same
        // playlist, the new list takes the service's position. That is the service list's index if
        // it still names the item being played, else that item's place in the new list, found by
        // item first and then by URI. For example, index 2 in the service list names item X but
        // the service plays Y, which is track 5 here, so the current index becomes 5. A service
        // list for another playlist returns early and leaves the service untouched.
        if (audioService != null && playlist != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                if (!currentList.isSameInstance((Object) this.playlist)) {
                    if (!currentList.isSamePlaylist(playlist))
                        return;

                    int trackIndex = currentList.getCurrentTrackIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(
                                    currentList.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            trackIndex = playlist.indexOfItem(currentItem);
                            if (trackIndex == -1)
                                trackIndex = playlist.indexOfUri(currentItem.getUri());
                        }
                        else
                            trackIndex = -1;
                    }
                    // An item that was not found leaves trackIndex at -1; when isValidIndex
                    // rejects it, the new list keeps its own index.
                    if (playlist.isValidIndex(trackIndex))
                        playlist.setCurrentIndex(trackIndex);
                }

                playlist.setPlaybackState(audioService.getPlaybackState());
            }
            // The service gets the download switch with the list, as the service connection hands it on.
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
            audioService.setCacheEnabled(downloadEnabled);
        }
    }

    /**
     * Starts the given row. It sets the playlist index, hands the list to the service with
     * continuous play, and sends PLAY with the index. When the cache service is bound, the intent
     * also carries SEEK_TO with the stored progress. When the service object exists but is not
     * marked bound, it also binds with the same intent.
     */
    private void playTrackAt(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        // The item is read from the list adapter, so the position must be valid for the adapter as
        // well as for the playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
            audioService.setContinuousPlay(true);

            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", position);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getProgress(item.getUri());
                // A progress of 0 is sent as well; only negative values are left out.
                if (seekTo >= 0)
                    i.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
            }
            startService(i);

            // Cleared so that setTrackTitle looks the title view up again.
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(i, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Connection callbacks for the audio and cache services, created with the activity and used
     * for every bind and unbind here.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection(this);

    private ServiceConnection cacheConnection = new PlaylistCacheConnection(this);

    /**
     * Started by the cache receiver on the LOADED broadcast and cancelled in onStop.
     */
    CacheRefreshTask cacheLoadTask;

    private ProgressTicker cacheStatusListener = new ProgressTicker(new PlaylistBlinkTask(this));

    private Podcast13038$AudioCacheServiceReceiver audioCacheReceiver;

    private Podcast13038$AudioServiceReceiver audioServiceReceiver;

    private Podcast13038$SetRingtoneReceiver ringtoneReceiver;

    private Podcast13038$PlaylistManagerReceiver playlistReceiver;

    /**
     * Created when the activity is constructed, so it posts to that thread's looper; the
     * track-info code posts its UI work through it.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    boolean playbackFlag = false;

    /**
     * Overwritten in onStart from PodcastPreferences.getPlaybackMode.
     */
    private PlaybackMode streamMode = PlaybackMode.STREAM;

    /**
     * Audio service binding.
     */
    boolean serviceBound = false;

    /**
     * Set when a bind is requested and cleared in onStop with serviceBound; it keeps
     * startAudioService and playTrackAt from sending a second bind.
     */
    private boolean bindPending = false;

    boolean cacheServiceBound;

    /**
     * Marks a cache bind request sent by onStart; onStop clears it together with
     * cacheServiceBound.
     */
    private boolean cacheServiceBinding;

    /**
     * Bound service objects; they are null while not connected, and the code here tests them
     * before use.
     */
    AudioService audioService;

    AudioCacheService audioCacheService;

    /**
     * Sends one track to SetRingtoneService as a ringtone, notification or alarm sound. It needs
     * mounted external storage, a playlist, a valid index and an item that is not a live stream. A
     * device without a phone radio cannot take a ringtone but can still take the other two types.
     * Each failure shows its own toast, naming the sound type where relevant.
     */
    private void setTrackAsRingtone(int position, int type) {
        final String extStorage = Environment
                .getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // noPhone is false when no TelephonyManager is returned, so such a device
                        // is treated as having a phone.
                        final boolean noPhone = telephonyManager != null
                                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;

                        if (!noPhone || type != RingtoneManager.TYPE_RINGTONE) {
                            final Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getAudioFolder());
                            intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_TYPE",
                                    type);

                            startService(intent);
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(
                                this,
                                (CharSequence) getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    (CharSequence) getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Seek bar written by the audio receiver on position changes; onStop sets it to null.
     */
    SeekBar progressBar;

    TextView currentTimeView;

    private TextView trackTitleView;

    Runnable pendingRunnable = new PlaylistProgressUpdater(this);

    private ImageView artView;

    /**
     * Last text passed to setTrackTitle; it is saved across recreation and shown again in
     * onCreate.
     */
    private String statusText;

    /**
     * Looks the view up on first use and caches it; if the layout has no such view, the call does
     * nothing.
     */
    void updateCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    void setTrackTitle(String title) {
        // The text is stored first, so it is saved even when the layout has no title view.
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * If the refresh item exists, the spinner replaces it now. Otherwise the request is
     * remembered, and onCreateOptionsMenu shows the spinner once the item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        }
        else
            showRefreshProgress = true;
    }

    /**
     * Clears both the spinner and any deferred request for it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        showRefreshProgress = false;
    }

    /**
     * Publishes the current playlist through setCurrentPlaylist and asks the playlist manager to
     * save it to Podcast13038_playlist.json; the intent itself carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent(
                "com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast13038_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME",
                "Podcast13038_playlist.json");
        Podcast13038_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    final void startAudioService() {
        // Binds to AudioService at most once at a time. The bindPending check stops repeat calls
        // from onStart or the cache receiver from sending another bind while one is outstanding.
        if (serviceBound == false && bindPending == false) {
            bindPending = true;
            Intent intent = new Intent(
                    "com.mivorio.dev137114.app134164.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            intent
                    .putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE",
                            2);

            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }
}
