package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves one playlist on a single worker thread, one queued
 * Intent at a time. Results go out as broadcasts in the default category. The last status is also
 * written to private preferences so other components can query it without binding.
 */
public class Podcast13039_PlaylistManager extends IntentService {
  /// Constants ///

  private static final String ACTION_LOAD = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.LOAD";
  /**
   * The action strings for this manager carry the Podcast13039 segment so they stay distinct from
   * the other managers in the app. The extra keys below do not, so they are shared between
   * managers.
   */
  private static final String ACTION_EXPAND = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.CANCEL";

  private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.ERROR";

  private static final String PlaylistManagerEXTRA_FILENAME = "com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME";
  private static final String PlaylistManagerEXTRA_STATUS = "com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS";
  private static final String PlaylistManagerEXTRA_PLAYLIST_ID = "com.mivorio.dev137114.app134164.PlaylistManager.extra.PLAYLIST_ID";
  private static final String PlaylistManagerEXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String PlaylistManagerEXTRA_FILES_RES_ID = "com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID";
  private static final String PlaylistManagerEXTRA_TITLES_RES_ID = "com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID";
  private static final String PlaylistManagerEXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String PlaylistManagerEXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String PlaylistManagerEXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Default stale limit for ACTION_LOAD: 24 * 60 * 60 * 1000 = 86400000 ms, one day.
   */
  private static final long PlaylistManager_MAX_AGE_MSECS = 86400000L;

  /**
   * Preferences file name, unique to this manager. readStatus and setStatus must use the same file
   * and key.
   */
  private static final String PREFS_COMPONENT_KEY = "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager";
  private static final String PREF_KEY_STATUS = "STATUS";

  /// Private members ///
  
  private volatile boolean cancelRequested;
  /**
   * Both worker fields are volatile because onStartCommand and onDestroy read them on the main
   * thread while onHandleIntent replaces them on the worker thread.
   */
  private volatile PlaylistLoader playlistStore;
  private volatile PlaylistBuilder playlistExpander;
  /**
   * Static, so the playlist outlives this service instance and any component in the process can
   * read it. Later loads and expansions overwrite it.
   */
  private static Playlist currentPlaylist;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /// Private helper methods ///
  
  /**
   * Load playlist from a file.
   * @param filename File name
   * @param maxAge Maximum age (milliseconds) before set of expanded tracks for editing is declared *stale*.
   * Use -1 or 0 to ignore checking age, which simply allows any file to be loaded.
   * @return Returns non-null Playlist object on success.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    // Returns null on cancel, failure, stale data, a missing file or an IOException. The reason is
    // left in status, except on cancel, where status stays LOADING.
    Playlist playlist = null;
      
    // A fresh loader is made for every load so that a cancel from onStartCommand targets this job
    // only.
    playlistStore = new PlaylistLoader();
    if (playlistStore==null)
      return null;
      try { 
        // The time is taken before loading, so a slow load does not add to the measured age.
        long dateNow = System.currentTimeMillis();
        playlistStore.load(this, filename);
      if ((playlistStore.isCancelled())||(playlistStore.hasFailed())) {
        if (playlistStore.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        return null;
      }
      
          long lastSaved = playlistStore.savedTime;
          long age = dateNow  - lastSaved;
          // The age check is on only when maxAge > 0. A negative age means the file's saved time
          // is in the future, which also counts as stale. For example, with maxAge 86400000, a
          // file saved 90000000 ms ago is STALE.
          if (maxAge>0 && (age<0 || age>maxAge)) {
            setStatus(PlaylistStatus.STALE);
            return null;
          }
          
          playlist = playlistStore.createPlaylist(this);
          
          setStatus(PlaylistStatus.FRESH);
      } catch (FileNotFoundException ex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();

            setStatus(PlaylistStatus.ERROR_LOADING);
        }
    return playlist;
  }
  
  /**
   * Retrieve cached current playlist, if any.
   * 
   * @return Returns Playlist object
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * Cache the current playlist in memory.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  
  /**
   * Save playlist to file.
   * @param playlist The playlist to save.
   * @param filename The filename.
   */
  private void savePlaylist(Playlist playlist, String filename){
      // A null or empty filename, or a null playlist, skips straight to ERROR_SAVING and an error
      // broadcast.
      if (playlist!=null && filename!=null && !"".equals(filename)) {
          setStatus(PlaylistStatus.SAVING);

          playlistStore = new PlaylistLoader(playlist);
          if (playlistStore==null)
              return;

          try {
              playlistStore.save(this, filename);

              setStatus(PlaylistStatus.SAVED);
              
              Intent intent = new Intent();
              intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              intent.putExtra(PlaylistManagerEXTRA_FILENAME, filename);
              sendBroadcast(intent);
              // Returning here keeps the error path below for failures only.
              return;
          } catch (IOException ex) {
              ex.printStackTrace();
          }
      }

      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
  }

  
  /**
   * The field is updated first so broadcastError can report it. commit() writes synchronously, so
   * a later readStatus from another component sees the new value.
   */
  private void setStatus(PlaylistStatus status) {
      this.status = status;
      
      // Save status in user preferences
      SharedPreferences prefs = getSharedPreferences(PREFS_COMPONENT_KEY, MODE_PRIVATE);
      if (prefs!=null) {
          SharedPreferences.Editor prefsEditor = prefs.edit();
          if (prefsEditor!=null) {
              prefsEditor.putString(PREF_KEY_STATUS, status.name());
              prefsEditor.commit();
          }
      }
  }
  
  /**
   * The current status name always goes in the STATUS extra. The filename and the playlist id are
   * added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(ACTION_BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(PlaylistManagerEXTRA_STATUS, status.name());
      if (filename!=null)
          intent.putExtra(PlaylistManagerEXTRA_FILENAME, filename);
      if (playlistId!=null)
          intent.putExtra(PlaylistManagerEXTRA_PLAYLIST_ID, playlistId);
      sendBroadcast(intent);
  }

  static boolean isExpanding(ContextWrapper parent) {
    return (readStatus(parent)==PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper parent) {
      PlaylistStatus status = readStatus(parent);
      
      return (status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper parent) {
      PlaylistStatus status = readStatus(parent);
      
      return (status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
  }

  /**
   * Returns UNKNOWN when nothing has been stored yet. A stored string that is not a PlaylistStatus
   * constant makes valueOf throw IllegalArgumentException.
   */
  private static PlaylistStatus readStatus(ContextWrapper parent) {
      // Read cached status from user preferences
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      
      SharedPreferences prefs = parent.getSharedPreferences(PREFS_COMPONENT_KEY, MODE_PRIVATE);
      if (prefs!=null && prefs.contains(PREF_KEY_STATUS)) {
          result = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
      
      return result;
  }

  public Podcast13039_PlaylistManager() {
    super("Podcast13039_PlaylistManager");
  }

  @Override
  public void onCreate() {
      super.onCreate();
  }
  
  /**
   * Take care of any remaining tasks such as terminating task in progress.
   */
  @Override
  public void onDestroy() {
      // While saving, the store is left running so the file write can finish. The expander is
      // cancelled regardless of status.
      if (status!=PlaylistStatus.SAVING)
        // Don't cancel the playlist store while it is saving
        if (playlistStore!=null) {
          if (playlistStore.isPending() || playlistStore.isRunning())
              playlistStore.jobState = JobState.CANCELLED;
        }
      
      if (playlistExpander!=null) {
          if (playlistExpander.isPending() || playlistExpander.isRunning())
            playlistExpander.cancel();
      }
      
    super.onDestroy();
  }
  
  /**
   * This method is invoked on the worker thread with a request to process. 
   * Only one Intent is processed at a time, but the processing happen on a worker thread that runs 
   * independently from other application logic. So, if this code takes a long time, it will hold up other 
   * requests to the same IntentService, but it will not hold up anything else. When all requests have been 
   * handled, the IntentService stops itself, so you should not call stopSelf().
   * 
   * @param task An {@linkplain android.content.Intent} describing the work to do.
   */
  @Override
  protected void onHandleIntent(Intent task) {
    if (task != null) {
        final String action = task.getAction();
        if (ACTION_LOAD.equals(action)) 
        {
            // LOADING is stored before validation, so even a bad request moves the status away
            // from any earlier value.
            setStatus(PlaylistStatus.LOADING);

            final String filename = task.getStringExtra(PlaylistManagerEXTRA_FILENAME);
            // If the extra is absent, the one-day default applies. Pass 0 or a negative value to
            // accept a file of any age.
            final long maxAge = task.getLongExtra(PlaylistManagerEXTRA_MAX_AGE_MILLISECS, PlaylistManager_MAX_AGE_MSECS);
            
            if (filename==null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                
                broadcastError(filename, null);
                
                return;
            }
            
            Playlist playlist = loadPlaylist(filename, maxAge);
            
            // Checked after loading because a CANCEL can arrive on the main thread during the
            // load. cancelRequested is never reset, so every later LOAD on this instance also ends
            // as CANCELLED_LOADING.
            if (cancelRequested || (playlistStore!=null && playlistStore.isCancelled()) || (playlistExpander!=null && playlistExpander.isCancelled())) {
                // Cancelled, possibly from expansion task, so ensure that job is not marked successful
                
                setStatus(PlaylistStatus.CANCELLED_LOADING);
            
                broadcastError(filename, null);
                
                return;
            }
            
            if (playlist!=null) {
                // Store the playlist to RAM for future access by any component
                if (playlist!=null) {
                    // Signal controller that we have a collection of tracks for editing
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is cached before the broadcast so receivers can read it from
                    // getCurrentPlaylist.
                    Podcast13039_PlaylistManager.setCurrentPlaylist(playlist);
                    intent.putExtra(PlaylistManagerEXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
            } else {
                // Signal controller that no playlist is expanded & ready for editing
                Intent intent = new Intent();
                intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                intent.putExtra(PlaylistManagerEXTRA_STATUS, status.name());
                intent.putExtra(PlaylistManagerEXTRA_FILENAME, filename);
                sendBroadcast(intent);
            }
        }
        else if (ACTION_EXPAND.equals(action))  // Expand the playlist
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the cached playlist, so a LOAD must have succeeded first in this
            // process. Otherwise the request ends as ERROR_EXPANDING.
            Playlist playlist = getCurrentPlaylist();

            Playlist expandedPlaylist = null;
            boolean saveDataAfterExpanding = false;
            
            if (playlist!=null) {
                String playlistSourceId = playlist.getId();
                
                // A missing resource id defaults to 0, which getStringArray rejects with
                // Resources.NotFoundException. All four ids must therefore be supplied.
                final int systemFilesId = task.getIntExtra(PlaylistManagerEXTRA_FILES_RES_ID, 0);
                final int systemTitlesId = task.getIntExtra(PlaylistManagerEXTRA_TITLES_RES_ID, 0);
                final int systemDescriptionsId = task.getIntExtra(PlaylistManagerEXTRA_DESCRIPTIONS_RES_ID, 0);
                final int systemTrackTypesId = task.getIntExtra(PlaylistManagerEXTRA_TRACK_TYPES_RES_ID, 0);
                final String expandedPlaylistFilename = task.getStringExtra(PlaylistManagerEXTRA_FILENAME);
                // A null filename still passes this test. The later savePlaylist then rejects it
                // and reports ERROR_SAVING.
                if (!"".equals(expandedPlaylistFilename) && task.getBooleanExtra(PlaylistManagerEXTRA_SAVE_AFTER_EXPANDING, false))
                    saveDataAfterExpanding = true;
                
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist!=null) {
                    // Invoke playlist expander
                    Resources resources = getResources();
                    if (resources!=null) {
                        playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                        if (playlistExpander!=null) {
                            String[] filenames = resources.getStringArray(systemFilesId);
                            String[] titles = resources.getStringArray(systemTitlesId);
                            String[] descriptions = resources.getStringArray(systemDescriptionsId);
                            String[] types = resources.getStringArray(systemTrackTypesId);
                            
                            // The new playlist keeps the source id, title, description, image and
                            // options. The resource arrays are appended after the existing tracks.
                            expandedPlaylist = playlistExpander.addTracks(playlist.getTracks()).setDescription(playlist.getDescription()).setArtwork(playlist.getArtwork()).setPlaybackOptions(playlist.getPlaybackOptions()).addResourceTracks(filenames, titles, descriptions, types).build();
                        }
                    }
                }
            
                boolean success = true;
                
                // This check uses the expander field, which may still hold the builder from an
                // earlier EXPAND when this request never built one.
                if (playlistExpander!=null && playlistExpander.isCancelled()) {
                    // User must have cancelled, so change status
                    
                    success = false;
                    
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistSourceId);
                } else if (expandedPlaylist==null) {
                    success = false;
                    
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistSourceId);
                }

                if (success) {
                    setStatus(PlaylistStatus.EXPANDED);
                    
                    // Signal controller that track expansion has completed
                    if (expandedPlaylist!=null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The cache is replaced by the expanded playlist only on success. After a
                        // failure, the cache keeps the source playlist.
                        Podcast13039_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                        intent.putExtra(PlaylistManagerEXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(intent);
                    }

                    // Caller asked that the playlist be saved after expansion?
                    if (saveDataAfterExpanding)
                        savePlaylist(expandedPlaylist, expandedPlaylistFilename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, null);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here as well as in savePlaylist, so onDestroy will not cancel the
            // store even when the save fails its checks.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = getCurrentPlaylist();
            String filename = task.getStringExtra(PlaylistManagerEXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Nothing to do - simply prevent starting of next task
        }
        // Finished with the job 
    }
  }
  
  /**
   * This method is invoked by the Android component framework when an Intent object is passed to startService().
   */
  @Override
  public int onStartCommand(Intent task, int flags, int startId) {
    // This runs on the main thread before the Intent is queued, so it can interrupt the job that
    // is currently running. The CANCEL Intent itself is still queued by super and does nothing
    // when handled.
    if (task!=null && "com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.CANCEL".equals(task.getAction())) {
        // Set cancel flag to prevent the next IntentService task in queue from being processed
        cancelRequested = true;
        
        // Cancel current task, if any
        if (playlistStore!=null) {
            playlistStore.jobState = JobState.CANCELLED;
        }
        if (playlistExpander!=null) {
            playlistExpander.cancel();
        }
        
        // stopSelf is called here so the service ends after the queue drains, even though
        // cancelled jobs are still handled.
        stopSelf();
    }
    
    return super.onStartCommand(task, flags, startId);
  }
  
}
