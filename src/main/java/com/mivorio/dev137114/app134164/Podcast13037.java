/*
 * Shows a podcast episode list and controls playback through a bound AudioService and downloads
 * through a bound AudioCacheService. onCreate either builds the playlist at once from four
 * parallel resource arrays or, when the arrays mark it expandable, starts the playlist manager
 * service and waits for its broadcasts. onStart binds both services and registers four broadcast
 * receivers; onStop undoes all of it and saves an expandable playlist. Context and options menu
 * choices become intents to those services. Track info runs as a progress dialog, then a
 * background loader, then a details dialog, with its fields kept in the instance state bundle
 * across recreation.
 */
package com.mivorio.dev137114.app134164;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Podcast13037 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Static, so one value is shared by every instance. onCreateContextMenu offers the download and
   * download-and-play items only while it is true.
   */
  static boolean downloadAllowed = true;
  /**
   * -1 means not resolved yet; onCreate replaces it with ActionBarHelper.getActivityIndex, and the
   * result themes the action bar and supplies the activity title used in share text.
   */
  int themeId = -1;
  private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();
  
  /**
   * Read again from PodcastPreferences on every onStart, so a change made on the preferences
   * screen is picked up when the user returns.
   */
  private PlaybackMode repeatMode = PlaybackMode.STREAM;
  /**
   * A single Toast reused by setShuffleMode and setRepeatMode, so quick repeated taps replace the
   * text on screen instead of queueing several toasts.
   */
  private Toast toast = null;
  
  /**
   * While false, onCreateOptionsMenu removes the share action from the options menu.
   */
  private boolean shareMenuEnabled = false;
  /**
   * Gates both the share item added in onCreateContextMenu and its handler in
   * onContextItemSelected.
   */
  private boolean shareEnabled = true;
  /**
   * Null until it is built in onCreate or delivered by the playlist manager, so nearly every
   * method checks it before use.
   */
  Playlist playlist;
  
  /**
   * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared so
   * a later resume does not jump back to it.
   */
  private Parcelable listState;

  /**
   * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog: 0 is the generic dialog,
   * 2 the track details, 3 the progress dialog shown while details load.
   */
  private static final int DIALOG_DEFAULT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  /**
   * Inflated once in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
   * scroll position.
   */
  private View trackInfoView;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * The item whose details are being fetched; non-null means a fetch is pending. It is saved under
   * "GettingTrackInfo", and onCreate treats its presence as a reason to reload.
   */
  AudioItem trackInfoItem;
  /**
   * The running details loader, cancelled in onDestroy; the callbacks and showTrackInfo set it
   * back to null when loading finishes.
   */
  TrackInfoLoader trackInfoLoader;
  /**
   * The texts shown in dialog 2; a null or empty value hides that section's heading, divider and
   * text in onPrepareDialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll of the details dialog, saved while it is showing and reapplied after layout by
   * ScrollRestoreRunnable.
   */
  int trackInfoScrollY;
  
  /**
   * onStart binds the cache service only while both flags are false; cacheBinding marks a bind
   * already requested, and onStop clears both after unbinding.
   */
  boolean cacheBound = false;
  private boolean cacheBinding = false;
  
  /**
   * Looked up lazily by setTrackTitle. onStop and playTrackAt set it to null so the next call
   * finds the view again.
   */
  private TextView trackTitleView;
  SeekBar progressBar;
  TextView timeCurrentView;
  
  /**
   * True when the resource arrays mark the list as needing the playlist manager. It decides the
   * load path in onCreate, whether a refresh action exists, and whether onStop saves the playlist;
   * it is kept in the saved state.
   */
  private boolean playlistExpandable;
  
  private ImageView frostingImage;
  
  /**
   * True while the details dialog should be on screen. The OK and cancel listeners clear it, and
   * when it is restored as true onCreate asks the manager for a load with zero max age.
   */
  boolean showingTrackInfo;
  /**
   * Address of the last stream whose page load failed; isDifferentFromLastBad compares against it.
   * Being volatile, a write made on another thread is seen by the UI thread.
   */
  volatile String lastBadHtml;
  /**
   * Cancelled and set to null in onStop.
   */
  TrackInfoTask trackInfoTask;
  CacheEntry playlistListener;
  
  /**
   * Refresh menu item whose action view is swapped for a spinner; null before the menu exists or
   * when the refresh item was removed.
   */
  private MenuItem refreshItem;
  /**
   * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can start the
   * spinner once refreshItem is known.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
   * expandable and kept in the saved state.
   */
  private boolean needRefreshAction;
  
  /**
   * Last text passed to setTrackTitle, saved and applied again in onCreate so the title survives
   * recreation.
   */
  private String statusText;
  
  /**
   * Set in onRetainNonConfigurationInstance and cleared in the next onPause, so it is true only
   * during a configuration change.
   */
  private boolean retainingInstance;
  
  /**
   * All three start false, so context groups 1, 2 and 3 do nothing in onContextItemSelected unless
   * one of them is set.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;

  /**
   * Added to every list position to get a playlist index in the context menus and item clicks.
   * With its default of 0, list row 3 maps to playlist index 3.
   */
  private int positionOffset;

  /**
   * onCreate resets it; while true, updateListAdapter may start track 0 once and then clears it.
   */
  boolean needsSeekRestore;
  
  boolean busy = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    
    // Analytics is set up before any later event calls in this class.
    AnalyticsHelper.initialize(this);
    
    // The theme index is resolved only when it is still unset, so a value already in the field is
    // kept.
    if (themeId == -1) themeId = ActionBarHelper.getActivityIndex(this);
    
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The home-as-up choice comes from the shared HomeAsUpHelper for the "classic" style; the
      // theme is applied only when the action bar exists.
      ActionBarHelper.setupActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    
    ListView list = getListView();
    // A long press on a row now calls onCreateContextMenu with that row's AdapterContextMenuInfo.
    registerForContextMenu(list);
        
    View frost = findViewById(R.id.background_frosting);
    if (frost != null) {
        frost.setBackgroundColor(2134061875);
    }
    
    Bundle state = savedInstanceState;
    boolean savedTrackInfoItem = false;
    // Reads the keys written by onSaveInstanceState; a key renamed on one side without the other
    // silently falls back to null, false or 0.
    if (state != null) {
      showingTrackInfo = state.getBoolean("ShowingTrackInfo");
      lastBadHtml = state.getString("LastBad7Html");
      String s = "got mLastBad7Html: " + lastBadHtml;
      
      trackInfoItem = state.getParcelable("GettingTrackInfo");
      // A pending fetch, or a dialog that was showing, both count as saved track info, and either
      // one forces a zero max age for the playlist load below.
      if (trackInfoItem != null) {
        savedTrackInfoItem = true;
      } else {
        savedTrackInfoItem = showingTrackInfo;
      }
      trackInfoTitle = state.getString("TrackInfoTitle");
      trackInfoAlbum = state.getString("TrackInfoAlbum");
      trackInfoArtist = state.getString("TrackInfoArtist");
      trackInfoYear = state.getString("TrackInfoYear");
      trackInfoShoutcast = state.getString("TrackInfoShoutcast");
      trackInfoDescription = state.getString("TrackInfoDescription");
      trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
      statusText = state.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = state.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = state.getBoolean("NeedRefreshAction");
      playlistExpandable = state.getBoolean("PlaylistIsExpandable");
    }
    
    needsSeekRestore = false;
    
    // When the manager is already loading, a second LOAD is not sent; the else branch only
    // restores flags and the spinner.
    if (!Podcast13037_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Podcast13037_track_types, R.array.Podcast13037_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // MAX_AGE_MILLISECS is 24*60*60*1000 = 86,400,000 ms, one day. It drops to 0 when the
        // activity comes back with track info showing or pending.
        long maxAge = 24 * 60 * 60 * 1000;
        if (showingTrackInfo || savedTrackInfoItem) {
          maxAge = 0;
        }
        Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.action.LOAD",
            null, this, Podcast13037_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast13037_playlist.json");
        intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        // The loaded playlist comes back through the PLAYLIST_LOADED family of broadcasts, which
        // playlistReceiver handles once onStart has registered it.
        startService(intent);
      } else {
        // Non-expandable lists are built right away from the parallel file, title, description and
        // type arrays, with repeat off, and the adapter is attached at once. On a fresh instance
        // both playlist and audioService are still null here, so getShuffleMode gives SEQUENTIAL.
        PlaylistBuilder pb = new PlaylistBuilder(this);
        playlist = pb
            .setFolder("Podcast13037/podcast_playlist_134164_137114_13037")
            .setTracks(this,
              R.array.Podcast13037_track_files,
              R.array.Podcast13037_track_titles,
              R.array.Podcast13037_track_descriptions,
              R.array.Podcast13037_track_types)
            .setSource(PlaylistSource.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityClassName("com.mivorio.dev137114.app134164.Podcast13037_Episode")
            .build();
        updateListAdapter(list);
      }
    } else {
      // Only a fresh start recomputes expandability; a restored instance keeps the values read
      // from the bundle.
      if (state == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Podcast13037_track_types, R.array.Podcast13037_track_files);
        needRefreshAction = playlistExpandable;
      }
      
      if (Podcast13037_PlaylistManager.isExpanding(this)) {
        // The menu usually does not exist yet during onCreate, so this only sets
        // startProgressWhenReady and onCreateOptionsMenu starts the spinner later.
        showRefreshProgress();
      }
    }

    // Makes the hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    findViewById(R.id.contentLayout);
    
    LifecycleTracker.onCreate();
    LifecycleTracker.register(this);
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    // Records the display rotation at creation in lastRotation, which starts at -1.
    if (display != null) {
      lastRotation  = display.getRotation();
    }
  }
  
  @Override
  protected void onDestroy() {
    // Cancels any details loader and drops the service, item and image references, so the
    // destroyed activity keeps none of them.
    LifecycleTracker.onDestroy(this);
    super.onDestroy();
    AudioService p = audioService;
    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    trackInfoItem = null;
    audioService = null;
    if (frostingImage != null) {
      frostingImage.setImageDrawable(null);
      frostingImage.setBackgroundDrawable(null);
      frostingImage = null;
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // The framework's saved scroll state is applied only on the first resume after a restore.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleTracker.onResume(this);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    listState = state.getParcelable("listState");
  }
  
  @Override
  protected void onPause() {
    LifecycleTracker.onPause(this);
    super.onPause(); 
    // Writes the first visible row and its pixel offset to preferences so updateListAdapter can
    // restore the scroll even after the process ends.
    saveListState();
    retainingInstance = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list scroll is stored both in the bundle and in listState.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll is read only while it is showing and its ScrollView can be found;
    // otherwise no scroll key is written and onCreate falls back to 0.
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View view = trackInfoView.findViewById(R.id.scrollview);
        if (view != null) {
          trackInfoScrollY = view.getScrollY();
          outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change; onPause clears it
    // again.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleTracker.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    // Steps run in order: theme, playback mode, audio bind, cache bind, then the receivers, so
    // callbacks that arrive can already use the services once they connect.
    repeatMode = PodcastPreferences.getPlaybackMode(this);
    startAudioService();
    
    // The binding flag stops a second bindService call while the first connection is still
    // pending.
    if (!cacheBound && !cacheBinding) {
      cacheBinding = true;
      Intent cacheIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START",
          null, this, AudioCacheService.class);
      bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
    }
    
    // Each receiver is created and registered only when its field is null; onStop unregisters it
    // and sets the field back to null, so a start–stop pair registers each one exactly once.
    if (cacheReceiver == null) {
      IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Podcast13037$AudioCacheServiceReceiver(this);
      if (cacheReceiver != null) {
        registerReceiver(cacheReceiver, broadcastFilter);
      }
    }
    
    // The audio receiver listens for state, now-playing text, position, track change and error
    // broadcasts from the playback service.
    if (audioReceiver == null) {
      IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Podcast13037$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, broadcastFilter);
      }
    }
    
    if (ringtoneReceiver == null) {
      IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Podcast13037$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, broadcastFilter);
      }
    }
    
    // The playlist receiver gets the manager's load, save, expand and error results, including the
    // list that onCreate asked to load.
    if (playlistReceiver == null) {
      IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_LOADED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      broadcastFilter.addAction("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.broadcast.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Podcast13037$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, broadcastFilter);
      }
    }
    AnalyticsHelper.trackActivityView(this, "Podcast");
  }
  
  @Override
  protected void onStop() {
    super.onStop();

    // An expandable playlist is saved when the screen stops, unless the manager is already saving
    // one.
    if (playlistExpandable) {
      if (!Podcast13037_PlaylistManager.isSaving(this)) {
        savePlaylist();
      }
    }
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    // Both audio flags are cleared after unbinding so the next onStart binds again.
    if (audioBound) {
      unbindService(audioConnection);
      audioBound = false;
      audioBinding = false;
    }
    PlaylistAdapter2 pa = (PlaylistAdapter2)getListAdapter();
    // The cache service is detached from the adapter before it is unbound, so the adapter is not
    // left holding a reference to a service this activity no longer binds.
    if (pa != null) {
      pa.setCacheService((CacheEntry) null);
    }
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBinding = false;
    }
    if (cacheReceiver != null) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    if (audioReceiver != null) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // View references are dropped so later code looks them up again from the current layout.
    trackTitleView = null;
    progressBar = null;
    // The spinner is removed and any pending spinner request cleared, since the menu may be
    // rebuilt before the next start.
    hideRefreshProgress();
    
    LifecycleTracker.onStop(this);
    AnalyticsHelper.onActivityStop(this);
  }
  
  final void startAudioService() {
    // Binds the playback service with player type 2, at most once while a bind is bound or
    // pending.
    if (!audioBound && !audioBinding) {
      audioBinding = true;
      Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.START",
          null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
  }
  
  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AudioItem audioItem;
    PlaybackState playbackState;
    AdapterView.AdapterContextMenuInfo info;
    int slot;
    boolean isCurrentTrack;
    
    // Each added item uses its group as the action code and its item id as the list position;
    // onContextItemSelected switches on the group and adds positionOffset to the id. Groups: 11
    // download and play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop,
    // 18 rewind, 19 delete, 4 share.
    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    slot = info.position;
    slot += positionOffset;
    if (playlist != null && playlist.isValidIndex(slot)) {
      audioItem = playlist.getItem(slot);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      // Without a bound cache service only the share item can be added.
      if (cacheService != null) {
        // This branch handles remote, downloadable items not yet in the cache; local files, cached
        // items and non-downloadable items take the play and delete branch below.
        if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile()
            && !cacheService.isCached(audioItem.getUri())) {
          // Handle download/download+play menu items
          if (downloadAllowed) {
            boolean able = false;
            String from = audioItem.getUri();
            CacheStatus status = cacheService.getStatus(from);
            // Downloading is offered unless the item is queued, downloading, downloaded or
            // playing. For example, a STREAMING item passes this test but skips download-and-play
            // below, so only "download" is shown.
            if (status != CacheStatus.QUEUED &&
                status != CacheStatus.DOWNLOADING &&
                status != CacheStatus.DOWNLOADED &&
                status != CacheStatus.PLAYING) {
              able = true;
            }
            if (able) {
              CacheStatus st = cacheService.getStatus(audioItem.getUri());
              if (st != CacheStatus.STREAMING) {
                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
              }
              menu.add(12, info.position, 0, R.string.audio_context_menu_download);
            }
          }
          // Handle cancel download menu
          {
            String from = audioItem.getUri();
            CacheStatus status = cacheService.getStatus(from);
            if (status == CacheStatus.DOWNLOADING) {
              menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
            }
          }
          // Handle streaming menu
          {
            String from = audioItem.getUri();
            CacheStatus status = cacheService.getStatus(from);
            // Streaming is offered unless the item is already streaming, downloading, downloaded
            // or playing.
            if (status != CacheStatus.STREAMING &&
                status != CacheStatus.DOWNLOADING &&
                status != CacheStatus.DOWNLOADED &&
                status != CacheStatus.PLAYING) {
              menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
            }
          }
          // Handle pause/resume and stop menu items
          isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(slot);
          if (isCurrentTrack && audioService.isPlaying()) {
              menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
          }
          // Stop appears while the current track is playing or paused. Rewind appears when the
          // service position is past 0, or, for any other track, when the cache has recorded
          // progress past 0.
          if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
            // Handle rewind menu
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
            }
          } else {
            // Handle rewind menu
            if (cacheService.getProgress(audioItem.getUri()) > 0) {
              menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
            }
          }
        } else {
          isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(slot);
          // This branch uses the playlist's own playback state rather than the service's flags.
          playbackState = playlist.getPlaybackState();
          // Handle play menu item
          if (!isCurrentTrack ||
              (playbackState != PlaybackState.Playing)) {
            menu.add(15,
                info.position, 0, R.string.audio_context_menu_play);
          }
          // Handle pause/resume and stop menu items
          if (isCurrentTrack) {
            if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
              menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
            }
            if (playbackState != PlaybackState.Stopped) {
              menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
            }
            // Handle rewind menu
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
            }
          } else {
            // Handle rewind menu
            if (cacheService.getProgress(audioItem.getUri()) > 0) {
              menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
            }
          } 
          // Handle delete menu item
          if (audioItem != null && cacheService.isCached(audioItem.getUri())) {
            menu.add(19,
                info.position, 0, R.string.audio_context_menu_delete);
          }
        }
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean rv = false;
    Intent intent = null;
    
    int menuId = item.getItemId();
    // An item id of -1 is not a row position, so it goes straight to the superclass.
    if (menuId != -1) {
      rv = true;
      // The item id holds the list position; adding positionOffset turns it into a playlist index.
      menuId += positionOffset;
      switch (item.getGroupId()) {
      case 15:
        playTrackAt(menuId);
        AnalyticsHelper.sendEvent("Podcast","Play", "Podcast13037");
        break;
      // Streaming starts playback the same way as play; the cache service decides how the remote
      // file is read.
      case 14:
        playTrackAt(menuId);
        AnalyticsHelper.sendEvent("Podcast","Play", "Podcast13037");
        break;
      // Download without playing. When the cache service is not bound, the same request goes out
      // as an intent, with AUTOPLAY matching the last argument of download.
      case 12:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null) {
            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, false);
              } else {
                Intent cacheIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", audioItem.getUri());
                cacheIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
                startService(cacheIntent);
              }
            }
          }
        }
        break;
      // Download and then play; same as group 12 but with AUTOPLAY true.
      case 11:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null) {
            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, true);
              } else {
                Intent cacheIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", audioItem.getUri());
                cacheIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
                startService(cacheIntent);
              }
              AnalyticsHelper.sendEvent("Podcast","Play", "Podcast13037");
            }
          }
        }
        break;
      // Cancelling needs the bound service; with no binding it does nothing.
      case 13:
        if (playlist != null && cacheService != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null) {
            cacheService.cancel(audioItem.getUri());
          }
        }
        break;
      case 19:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null) {
            if (cacheService != null) {
              cacheService.delete(audioItem.getUri());
            } else {
              Intent cacheIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", audioItem.getUri());
              startService(cacheIntent);
            }
          }
        }
        break;
      // Pause and stop act only when the chosen row is the current track of the service's
      // playlist, and send the service its own action string through startService.
      case 16:
        if (audioService != null &&
            playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
            playlist.isCurrentIndex(menuId)) {
          audioService.setPlayerType(2);
          audioService.setContinuousPlay(true);
          
          Intent audioIntent = new Intent(audioService.getPauseAction(),
              null, this, audioService.getClass());
          startService(audioIntent);
        }
        break;
      case 17:
        if (audioService != null &&
            playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
            playlist.isCurrentIndex(menuId)) {
          audioService.setPlayerType(2);
          audioService.setContinuousPlay(true);
          
          Intent audioIntent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());
          startService(audioIntent);
        }
        break;
      // Rewind on the current track seeks the player to 0 and resets its cache entry; on any other
      // track it only resets the cache entry. The adapter is then refreshed so the row redraws its
      // progress.
      case 18:
        if (audioService != null && playlist != null) {
          boolean rewound;
          if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(menuId)) {
            audioService.setPlayerType(2);
            audioService.setContinuousPlay(true);
            audioService.seekTo(0);
            if (cacheService != null) {
              cacheService.setSize(playlist.getItemUri(menuId), 0);
            }
            rewound = true;
          } else if (cacheService != null) {
            cacheService.setSize(playlist.getItemUri(menuId), 0);
            rewound = true;
          } else {
            rewound = false;
          }
          if (rewound) {
            BaseAdapter ad = (BaseAdapter)getListAdapter();
            if (ad != null) {
              ad.notifyDataSetChanged();
            }
          }
        }
        break;
      // Groups 1 to 3 pass the matching RingtoneManager type to setAsRingtone, each gated by its
      // enable flag.
      case 1:
        if (ringtoneEnabled) {
          setAsRingtone(menuId, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (notificationEnabled) {
          setAsRingtone(menuId, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (alarmEnabled) {
          setAsRingtone(menuId, RingtoneManager.TYPE_ALARM);
        }
        break;
      // Sharing builds a plain-text ACTION_SEND intent from the item's now-playing text, or shows
      // a toast when the playlist or item is missing.
      case 4:
        if (shareEnabled) {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuId);
            if (audioItem != null) {
              String text = getNowPlayingText(audioItem);
              if (text.length() == 0) {
                text = getString(R.string.listening_to,
                        ActionBarHelper.getActivityTitle(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, text);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item,
                         Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                       Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      // Group 6 only records the item and shows the progress dialog; onPrepareDialog starts the
      // actual loader.
      case 6:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null) {
            audioItem.getTrackType().isLiveStream();
            trackInfoItem = audioItem;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
        break;
      default:
        rv = super.onContextItemSelected(item);
        break;
      }
    } else {
      rv = super.onContextItemSelected(item);
    }
    return rv;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem menuItem = null;
    // "Go to current track" is visible only when the service plays this playlist and the playlist
    // has a current index other than -1.
    menuItem = menu.findItem(R.id.goto_current_track);
    if (menuItem != null) {
      if (playlist != null && audioService != null) {
        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        int pos = playlist.getCurrentTrackIndex();
        boolean fix = isPlaying && pos != -1;
        menuItem.setVisible(fix);
      } else {
        menuItem.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // The framework creates each id's dialog once and reuses it; onPrepareDialog refreshes the
    // contents on every show.
    switch (id) {
    case DIALOG_DEFAULT:
      dialog = DialogFactory.createDialog(this);
      break;
    case DIALOG_TRACK_INFO:
      {
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
        // can reach its widgets.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(Podcast13037.this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
                new TrackInfoOkListener(this))
            .setOnCancelListener(new TrackInfoCancelListener(this))
            .create();
      }
      break;
    case DIALOG_GETTING_TRACK_INFO:
      // An indeterminate spinner; its cancel listener decides what happens when the user backs out
      // during loading.
      ProgressDialog pd = new ProgressDialog(Podcast13037.this);
      dialog = pd;
      pd.setMessage(getString(R.string.getting_track_info));
      pd.setIndeterminate(true);
      pd.setOnCancelListener(new GettingTrackInfoCancelListener(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  boolean isDifferentFromLastBad(String addr) {
    // Returns false for a null address; otherwise true unless it equals lastBadHtml. For example,
    // with lastBadHtml null any non-null address gives true.
    boolean rv = false;
    if (addr != null) {
      rv = !addr.equals(lastBadHtml);
    }
    return rv;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog d) {
    super.onPrepareDialog(id, d);
    if (id == DIALOG_TRACK_INFO) {
      // The fields are filled only while showingTrackInfo is true; an empty title falls back to
      // the "no title" string.
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          final View v = trackInfoView;
          TextView tv;
          tv = (TextView)v.findViewById(R.id.title_text);
          if (tv != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              tv.setText(trackInfoTitle);
            } else {
              tv.setText(getString(R.string.track_has_no_title));
            }
          }
          View heading, line;
          tv = (TextView)v.findViewById(R.id.artist_text);
          heading = v.findViewById(R.id.artist_heading);
          line = v.findViewById(R.id.artist_line);
          // Each section (artist, album, year, status summary, description) shows its heading,
          // divider and text only when its string is non-empty, and hides all three otherwise.
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoArtist);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
          
          tv = (TextView)v.findViewById(R.id.album_text);
          heading = v.findViewById(R.id.album_heading);
          line = v.findViewById(R.id.album_line);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoAlbum);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
            
          tv = (TextView)v.findViewById(R.id.year_text);
          heading = v.findViewById(R.id.year_heading);
          line = v.findViewById(R.id.year_line);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoYear);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
            
          tv = (TextView)v.findViewById(R.id.shoutcast_text);
          heading = v.findViewById(R.id.shoutcast_heading);
          line = v.findViewById(R.id.shoutcast_line);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoShoutcast);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
            
          tv = (TextView)v.findViewById(R.id.description_text);
          heading = v.findViewById(R.id.description_heading);
          line = v.findViewById(R.id.description_line);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoDescription);
              tv.setVisibility(View.VISIBLE);
              ScrollView sv = (ScrollView)v.findViewById(R.id.scrollview);
              if (sv != null) {
                // Scroll is restored by posting, so it runs after the dialog has laid out its
                // content and the ScrollView has a height.
                sv.post(new ScrollRestoreRunnable(this, sv));
              }
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      AudioItem item = trackInfoItem;
      if (item != null) {
        // A live stream's details come from loading its page; a stream whose address matches the
        // last failed one skips loading and shows empty metadata.
        if (item.getTrackType().isLiveStream()) {
          // A stream address that failed last time is not loaded again.
          if (isDifferentFromLastBad(item.getUri())) {
            trackInfoItem = item;
            HtmlLoadCallback cb = new HtmlLoadCallback(this, item);
            HtmlLoadTask hlt = new HtmlLoadTask(cb);
            trackInfoLoader = hlt;
            hlt.execute(new String[] {item.getUri()});
          } else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        } else {
          trackInfoItem = item;
          TrackInfoCallback cb = new TrackInfoCallback(this, item);
          // Asset items open a file descriptor under the playlist's audio folder. For folder "f"
          // and address "a.mp3" the path is "f/a.mp3"; with a null or empty folder it is just
          // "a.mp3".
          if (item.isAsset()) {
            AssetTrackInfoTask til = new AssetTrackInfoTask(cb);
            trackInfoLoader = til;
            try {
              String addr = item.getUri();
              String root = playlist != null ? playlist.getAudioFolder() : null;
              String path = root != null && !"".equals(root) ? root + "/" + addr : addr;
              til.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoLoader = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new AssetErrorRunnable(this, item));
              }
            }
          } else {
            // Other files have their metadata read from the item's address in the background, and
            // TrackInfoCallback handles the result.
            MetadataLoadTask til = new MetadataLoadTask(cb);
            trackInfoLoader = til;
            til.execute(new String[] {item.getUri()});
          }
        }
      } else {
        // With no pending item, MissingTrackInfoRunnable is posted and the error is logged to
        // analytics.
        if (handler != null) {
          handler.post(new MissingTrackInfoRunnable(this));
        }
        AnalyticsHelper.logEvent("Podcast","Show Track Info", "Error (AudioItem null)");
      }
    } else if (id == DIALOG_DEFAULT) {
      DialogFactory.prepareDialog(d);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = false;
    Intent intent;
    
    switch (item.getItemId()) {
    // Shuffle and repeat choices from the options menu pass a null message, so no toast is shown;
    // they do nothing without a playlist.
    case R.id.shuffle_mode_on:
      if (playlist != null) {
        rv = true;
        setShuffleMode(ShuffleMode.SHUFFLE, null);
      }
      break;
    case R.id.shuffle_mode_off:
      if (playlist != null) {
        rv = true;
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
      }
      break;
    case R.id.repeat_mode_off:
      if (playlist != null) {
        rv = true;
        setRepeatMode(RepeatMode.OFF, null);
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        rv = true;
        setRepeatMode(RepeatMode.ONE_TRACK, null);
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        rv = true;
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
      }
      break;
    case R.id.preferences:
      rv = true;
      intent = new Intent(Podcast13037.this, PodcastPreferences.class);
      startActivity(intent);
      break;
    // The playlist is published through the manager's static setter before the episode screen
    // starts; TRACK_INDEX tells it which episode to open.
    case R.id.goto_current_track:
      if (playlist != null && audioService != null) {
        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
        int pos = playlist.getCurrentTrackIndex();
        if (playing && pos != -1) {
          intent = new Intent(this, Podcast13037_Episode.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("TRACK_INDEX", pos);
          Podcast13037_PlaylistManager.setCurrentPlaylist(playlist);
          startActivity(intent);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }
      rv = true;
      break;
    // Scroll is saved first so the list can return to the same place after the expanded playlist
    // arrives.
    case R.id.refresh:
      rv = true;
      saveListState();
      expandPlaylist();
      AnalyticsHelper.sendEvent("Podcast", "Refresh", "Podcast13037");
      AnalyticsHelper.logEvent("Podcast", "Refresh", null);
      break;
    case R.id.share:
      intent = createShareIntent();
      startActivity(intent);
      rv = true;
      break;
    case R.id.stop:
      if (audioService != null) {
        Intent audioIntent = new Intent(audioService.getStopAction(),
                                        null, this,
                                        audioService.getClass());
        startService(audioIntent);
      }
      rv = true;
      break;
    }
    // Items not handled here go to the shared ActionBarHelper handler first, then to the
    // superclass.
    if (!rv) {
      rv = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    return rv;
  }
  
  @Override
  protected void onListItemClick(ListView parent, View v, int position, long id) {
    // A negative index is ignored. Otherwise the episode screen intent is handed to
    // LifecycleTracker.runWhenReady, wrapped in a PlaybackStarter, rather than started directly.
    int index = position + positionOffset;
    if (index >= 0) {
      Intent intent;
      intent = new Intent(Podcast13037.this, Podcast13037_Episode.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("TRACK_INDEX", index);
      Podcast13037_PlaylistManager.setCurrentPlaylist(playlist);
      LifecycleTracker.runWhenReady(this,
          new PlaybackStarter(Podcast13037.this, intent));
    }
    
    super.onListItemClick(parent, v, position, id);
  }
  
  private String getNowPlayingText(AudioItem item) {
    String s = "";
    if (item != null) {
      String title = item.getTitle();
      // With a title, any album, artist and date go in parentheses after it, then the address. For
      // example, title "T", album "S", artist "R" and no date give "T (S, R) " followed by the
      // address. Without a title only the address is used, or "" when that is also missing.
      if (title != null && title.length() > 0) {
        String studio = item.getAlbum();
        String artist = item.getArtist();
        String date = item.getPubDate();
        boolean havestudio = studio != null && studio.length() > 0;
        boolean haveartist = artist != null && artist.length() > 0;
        boolean havedate = date != null && date.length() > 0;
        if (havestudio || haveartist || havedate) {
          title += " (";
          if (havestudio) {
            title += studio;
            if (haveartist) {
              title += ", " + artist;
            }
            if (havedate) {
              // Dates are parsed by DateParser and formatted with abbreviated names and the year.
              title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                  DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR);
            }
          } else if (haveartist) {
            title += artist;
            if (havedate) {
              title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                  DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR);
            }
          } else if (havedate) {
            title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
              DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR);
          }
          title += ")";
        }
        // The title is non-empty in this branch, so a space always separates it from the address.
        if (title.length() > 0) {
          title += " ";
        }
        s = title + item.getUri();
      } else {
        title = item.getUri();
        if (title != null && title.length() > 0) {
          s = item.getUri();
        } else {
          s = "";
        }
      }
    }
    return getString(R.string.listening_to, s);
  }
  
  void updateListAdapter(ListView list) {
    if (list != null) {
      // The first call creates the adapter; later calls swap in the current playlist and, when
      // bound, the cache service.
      if (getListAdapter() == null) {
        setListAdapter(
            new PlaylistAdapter2(this, playlist,
                                 cacheService, R.layout.podcast_list_row_podcast13037));
      } else {
        PlaylistAdapter2 ad = (PlaylistAdapter2)getListAdapter();
        if (ad != null) {
          ad.setPlaylist(playlist);
          if (cacheService != null) {
            ad.setCacheService(cacheService);
          }
        }
      }
      SharedPreferences state = getPreferences(MODE_PRIVATE);
      if (state != null) {
        // Restores the row and pixel offset written by saveListState; on first use both default to
        // 0, the top of the list.
        int index = state.getInt("listIndex", 0);
        int top = state.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // Runs once: starts track 0 when the service is stopped, or paused on a different playlist,
      // then clears the flag.
      if (needsSeekRestore && playlist != null && audioService != null) {
        boolean ours = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !ours)) {
          playTrackAt(0);
        }
        needsSeekRestore = false;
      }
    }
  }
  void playTrackAt(int position) {
    if (playlist != null) {
      // The position serves both as the playlist index and as the adapter position, and
      // getListAdapter must already be set.
      playlist.setCurrentIndex(position);
    }
    AudioItem au = (AudioItem)getListAdapter().getItem(position);
    if (au != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.setPlayerType(2);
        audioService.setContinuousPlay(true);
        Intent audioIntent = new Intent(audioService.getPlayAction(),
                                        null, this,
                                        audioService.getClass());
        audioIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", position);
        if (cacheService != null) {
          // A cached progress of 0 or more is sent as SEEK_TO, so a track left at 0 still gets an
          // explicit seek; a negative value sends none.
          int resumeAt = cacheService.getProgress(au.getUri());
          if (resumeAt >= 0) {
            audioIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", resumeAt);
          }
        }
        startService(audioIntent);
        trackTitleView = null;
        // If the service is not bound yet, the play intent is also used to bind it.
        if (!audioBound) {
          audioBinding = true;
          bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }
      }
    }
  }

  void showTrackInfo(AudioItem item, StreamMetadata md) {
    // Clears the pending state at once and posts the display to the main handler, so a loader
    // finishing on another thread does not touch the dialogs itself.
    trackInfoLoader = null;
    trackInfoItem = null;
    if (handler != null) {
      handler.post(new ShowTrackInfoRunnable(this, item, md));
    }
  }

  void setTrackInfo(AudioItem item, StreamMetadata md) {
    // StreamMetadata.empty() is compared by identity, so only that exact object counts as empty
    // metadata.
    if (md != null && md != StreamMetadata.empty()) {
      String newline = System.getProperty("line.separator");
      if (md.getSongTitle().length() > 0) {
        // A non-empty song title goes under the item title after two line separators.
        trackInfoTitle = item.getTitle() + newline + newline + md.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // Builds a five-line status summary: online or offline (any non-zero stream status counts as
      // online), current and unique listeners, peak, maximum, and bitrate.
      trackInfoShoutcast = new StringBuilder()
          .append(md.getStreamStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(newline)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(md.getCurrentListeners()), Integer.valueOf(md.getUniqueListeners())))
          .append(newline)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(md.getPeakListeners())))
          .append(newline)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(md.getMaxListeners())))
          .append(newline)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(md.getBitrate())))
          .toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked so those sections are hidden for streams.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  boolean isDownloaded(String uri) {
    // True only when a bound cache service maps the address to a path that exists on disk; a null
    // or empty address gives false.
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getPath(uri)).exists();
  }

  void setTrackTitle(String s) {
    // The text is stored even when the view is missing, so onSaveInstanceState can still keep it.
    statusText = s;
    if (trackTitleView == null) {
        trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(s);
    }
  }

  /** Sets the play order of this list, which the service shares while it plays it. */
  private void setShuffleMode(ShuffleMode mode, String message) {
    if (playlist != null) {
      playlist.setShuffleMode(mode);
    }
    // A null message changes the mode without showing a toast.
    if (message != null) {
      if (toast == null) {
        toast = Toast.makeText(Podcast13037.this, "", Toast.LENGTH_SHORT);
      }
      toast.setText(message);
      toast.show();
    }
  }

  private void setRepeatMode(RepeatMode mode, String message) {
    // Repeat mode is set on both the service and the playlist, then stored as the enum name under
    // "REPEAT_MODE" with a synchronous commit.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences settings =
        getSharedPreferences("com.mivorio.dev137114.app134164.SoundBoardActivity", MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor ed = settings.edit();
      if (ed != null) {
        ed.putString("REPEAT_MODE", mode.name());
        ed.commit();
      }
    }
    if (message != null && message.length() > 0) {
      if (message != null && message.length() > 0) {
        if (toast == null) {
          toast = Toast.makeText(Podcast13037.this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
          toast.setText(message);
          toast.show();
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);
    // The share provider gets an intent built now, so its text reflects the playing state at the
    // moment the menu was created.
    if (shareMenuEnabled) {
      MenuItem sharemi = menu.findItem(R.id.share);
      if (sharemi != null) {
        ShareActionProvider sap = (ShareActionProvider)sharemi.getActionProvider();
        if (sap != null) {
          sap.setShareHistoryFileName("share_history.xml");
          sap.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    ActionBarHelper.addCommonMenuItems(inflater, menu);
    
    // When a refresh action is needed, its item is kept for the spinner, and a spinner requested
    // earlier starts now.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    
    return super.onCreateOptionsMenu(menu);
  }
  
  void saveListState() {
    // Stores the first visible row and its top edge in pixels. For example, row 5 scrolled 40 px
    // up gives index 5 and top -40; an empty list gives top 0.
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    SharedPreferences state = getPreferences(MODE_PRIVATE);
    if (state != null) {
      SharedPreferences.Editor ed = state.edit();
      if (ed != null) {
        ed.putInt("listIndex", index);
        ed.putInt("listTop", top);
        if (playlist != null) {
          // The playback state name and current track index are stored next to the scroll
          // position.
          ed.putString("playerState", playlist.getPlaybackState().name());
          ed.putInt("currentTrack", playlist.getCurrentTrackIndex());
        }
        ed.commit();
      }
    }
  }
  private void showRefreshProgress() {
    // Without the menu item the request is only remembered, and onCreateOptionsMenu carries it out
    // later.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    } else {
      startProgressWhenReady = true;
    }
  }
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }
  
  final boolean isPlayingPlaylist() {
    // True only when the bound service's playlist counts as the same playlist as this screen's.
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }
  final ShuffleMode getShuffleMode() {
    ShuffleMode mode = null;
    if (mode == null) {
      // Order of precedence: the playlist's mode, then the service's, then SEQUENTIAL when neither
      // exists.
      if (playlist != null) {
        mode = playlist.getShuffleMode();
      } else {
        if (audioService != null) {
          mode = audioService.getShuffleMode();
        } else {
          mode = ShuffleMode.SEQUENTIAL;
        }
      }
    }
    return mode;
  }

  private Intent createShareIntent() {
    String text = "";
    // While the service has a current track, its now-playing text (unless it is the "no track"
    // string) is followed by the item's address; otherwise the playlist's current item is
    // described.
    if (audioService != null && audioService.hasCurrentTrack()) {
      String s = audioService.getNowPlayingText();
      if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, s);
        
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null) {
        if (text.length() > 0) {
          text += " ";
        }
        text += item.getUri();
      }
    } else {
      if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
        text = getNowPlayingText(playlist.getCurrentItem());
      }
    }
    // With nothing else to say, the text names the activity title.
    if (text.length() == 0) {
      text = getString(R.string.listening_to,
          ActionBarHelper.getActivityTitle(this, themeId));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }
  
  private void setAsRingtone(int index, int type) {
    String state = Environment.getExternalStorageState();
    // Setting a sound requires mounted external storage, a playlist, a valid index, and an item
    // that is not a live stream; each failure shows its own toast.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem cei = null;
        if (playlist.isValidIndex(index)) {
          cei = playlist.getItem(index);
        }
        if (cei != null) {
          if (cei.getTrackType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
          } else {
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // The device counts as having no phone only when the TelephonyManager exists and
            // reports PHONE_TYPE_NONE; notification and alarm sounds are still allowed then.
            boolean noPhone = tm != null &&
                tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
            if (noPhone && type == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              // The service receives the item, the audio folder and the type; its result comes
              // back as RINGTONE_SET or ERROR broadcasts to ringtoneReceiver.
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_ITEM", cei);
              intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
              intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                     Toast.LENGTH_LONG).show();
    }
  }
  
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
      // Only the three RingtoneManager types used by setAsRingtone are accepted.
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }

  void syncPlaylist(Playlist clientPlaylist) {
    if (audioService != null && clientPlaylist != null) {
      Playlist serverPlaylist = audioService.getPlaylist();
      if (serverPlaylist != null) {
        // When the service holds a different object for what counts as the same playlist, the
        // client copy takes the service's current index. A different playlist returns early, so it
        // is not adopted.
        if (!serverPlaylist.isSameInstance((Object) playlist)) {
          if (!serverPlaylist.isSamePlaylist(clientPlaylist)) {
            return;
          }
      
          int pos = serverPlaylist.getCurrentTrackIndex();
          // If the service's own index is -1 or does not point at the item it is playing, the item
          // is looked up in the client playlist, first as an item, then by address.
          if (pos == -1 || !AudioItem.isSameItem(serverPlaylist.getItem(pos), audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              pos = clientPlaylist.indexOfItem(item);
              if (pos == -1) {
                pos = clientPlaylist.indexOfUri(item.getUri());
              }
            } else {
              pos = -1;
            }
          }
          // An index that is still not valid (for example -1) leaves the client's current index
          // unchanged.
          if (clientPlaylist.isValidIndex(pos)) {
            clientPlaylist.setCurrentIndex(pos);
          }
        }
        clientPlaylist.setPlaybackState(audioService.getPlaybackState());
      }
      // The service then plays the client's copy. When the service had no playlist, the copy is
      // handed over without index or state syncing.
      audioService.setPlaylist(clientPlaylist);
      audioService.setPlayerType(2);
    }
  }
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Podcast13037_PlaylistManager.class);
    // An empty playlist shell with folder, modes and episode activity is published to the manager,
    // and the track arrays go as resource ids for the manager to fill in.
    Playlist p = new PlaylistBuilder(this)
            .setFolder("Podcast13037/podcast_playlist_134164_137114_13037")
            .setSource(PlaylistSource.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityClassName("com.mivorio.dev137114.app134164.Podcast13037_Episode")
            .build();
    if (p != null) {
      Podcast13037_PlaylistManager.setCurrentPlaylist(p);
      intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID",
              R.array.Podcast13037_track_files);
      intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Podcast13037_track_titles);
      intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Podcast13037_track_descriptions);
      intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Podcast13037_track_types);

      intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast13037_playlist.json");
      // The manager saves the expanded list to the same JSON file that onCreate loads, then the
      // spinner runs until its broadcast arrives.
      intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
                     Toast.LENGTH_LONG).show();
      // On failure the current adapter is applied again so the list stays as it was.
      updateListAdapter(getListView());
    }
  }

  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13037.PlaylistManager.action.SAVE", null,
        this, Podcast13037_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast13037_playlist.json");
    // The playlist is published first, so the manager has it to save when the SAVE intent is
    // handled.
    Podcast13037_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  /**
   * The connection objects keep a reference to this activity; bind and unbind calls must pass the
   * same instance.
   */
  private ServiceConnection audioConnection = new AudioConnection(this);
  private ServiceConnection cacheConnection = new CacheConnection(this);
  
  /**
   * Created with the thread that constructs the activity, the main thread, so runnables posted
   * from loaders run there.
   */
  private final Handler handler = new Handler();
  private Podcast13037$AudioServiceReceiver audioReceiver;
  private Podcast13037$AudioCacheServiceReceiver cacheReceiver;
  private Podcast13037$PlaylistManagerReceiver playlistReceiver;
  private Podcast13037$SetRingtoneReceiver ringtoneReceiver;

  /**
   * Same pattern as the cache flags: audioBinding marks a pending bind, and both are cleared in
   * onStop.
   */
  boolean audioBound = false;
  
  private boolean audioBinding = false;
  
  AudioCacheService cacheService;
  AudioService audioService;
  
  private ProgressTicker progressTimer = new ProgressTicker(new ProgressTimerCallback(this));
  
  Runnable stateUpdater = new ProgressTimerTask(this);

  /**
   * -1 until onCreate reads the display rotation.
   */
  private int lastRotation = -1;

  @Override
  public void onBackPressed() {
    LifecycleTracker.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // The lifecycle tracker is told about a restart only for expandable playlists.
    if (playlistExpandable) {
      LifecycleTracker.onRestart();
    }
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      Intent audioIntent;
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands this playlist to the service and starts from its current track index, or 0
          // when there is no playlist.
          audioService.setPlaylist(playlist);
          audioService.setPlayerType(2);
          audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int startFrom = (playlist != null) ? playlist.getCurrentTrackIndex() : 0;
          audioIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", startFrom);
          audioIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
          startService(audioIntent);
          AnalyticsHelper.sendEvent("Podcast","Play", "Podcast13037");
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(audioIntent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(audioIntent);
        }
      } else if (id == R.id.prev) {
        // While the service plays this playlist, previous and next go to the service; otherwise
        // only the local cursor moves and the list redraws.
        if (isPlayingPlaylist()) {
          audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(audioIntent);
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter ad = (BaseAdapter)getListAdapter();
          if (ad != null) {
            ad.notifyDataSetChanged();
          }        
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(audioIntent);
        } else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter ad = (BaseAdapter)getListAdapter();
          if (ad != null) {
            ad.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
        // state.
        if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
          ShuffleMode mode = ShuffleMode.SHUFFLE;
          setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
        } else {
          ShuffleMode mode = ShuffleMode.SEQUENTIAL;
          setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist
        // it counts as OFF, so the first tap selects ONE_TRACK.
        RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (mode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Fills the track info fields from an item's loaded media metadata and shows dialog 2. Nested:
   * Podcast 657 uses the same name for another owner.
   */
  static final class TrackInfoCallback implements MetadataListener {
    /**
     * The activity to update and the item whose details were requested.
     */
    final Podcast13037 podcast;
    final AudioItem item;

    TrackInfoCallback(Podcast13037 parent, AudioItem itemInfo) {
      podcast = parent;
      item = itemInfo;
    }

    /**
     * The progress dialog is removed rather than dismissed, so it is rebuilt for the next request.
     * A null metadata object gives empty artist, album and year, and the scroll resets to 0.
     * showingTrackInfo is set before showDialog, so a save during display keeps the dialog.
     */
    @Override
    public void onMetadataLoaded(MediaInfo metadata) {
      podcast.removeDialog(DIALOG_GETTING_TRACK_INFO);
      podcast.trackInfoLoader = null;
      podcast.trackInfoItem = null;
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
      podcast.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
      podcast.trackInfoYear = metadata != null ? metadata.getYear() : "";
      podcast.trackInfoShoutcast = "";
      podcast.trackInfoDescription = item.getDescription();
      podcast.trackInfoScrollY = 0;
      podcast.showingTrackInfo = true;
      podcast.showDialog(DIALOG_TRACK_INFO);
      AnalyticsHelper.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
  }

  /** The track info dialog's OK button: the dialog is not shown again on restore. */
  static final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Podcast13037 podcast;

    TrackInfoOkListener(Podcast13037 parent) {
      podcast = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Clearing the flag stops onCreate from asking for a fresh reload after recreation and stops
      // onPrepareDialog from refilling the fields.
      podcast.showingTrackInfo = false;
    }
  }

  /** Cancelling the track info dialog: it is not shown again on restore. */
  static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13037 podcast;

    TrackInfoCancelListener(Podcast13037 parent) {
      podcast = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      podcast.showingTrackInfo = false;
    }
  }
}
