/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one queued intent
 * at a time, and reports each outcome through broadcasts. A status name is kept in a field and
 * also written to private SharedPreferences, so other components can query progress through the
 * static helpers without reaching the service. LOAD reads a file into the static currentPlaylist.
 * EXPAND rebuilds that playlist with tracks from string-array resources and can then save it, and
 * SAVE writes it to a file. CANCEL is caught in onStartCommand on the main thread, so it can stop
 * the loader or builder while an earlier intent is still being handled.
 */
package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast8742_PlaylistManager extends IntentService {
	/**
	 * Replaced on every load or save; volatile because onStartCommand and onDestroy read it on the
	 * main thread while the worker thread uses it.
	 */
	private volatile PlaylistLoader storage;

	private volatile PlaylistBuilder expander;

	/**
	 * Set by CANCEL and never cleared here, so any later LOAD or EXPAND handled by this instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast
	 * send its name as an extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives each service instance while the process lives; EXPAND and SAVE both
	 * start from it.
	 */
	private static Playlist currentPlaylist;

	public Podcast8742_PlaylistManager() {
		super("Podcast8742_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loads without failure or cancellation and is fresh enough. A
	 * maxAgeMilliSecs of zero or less skips the age check. With the one-day default (86400000) and
	 * a file saved two days ago, the age is 172800000, so the result is STALE and null; a saved
	 * time in the future gives a negative age and is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;
		storage = new PlaylistLoader();
		if (storage != null) {
			try {
				// Taken before the load so the time spent reading does not count toward the file's
				// age.
				long timeNowMillis = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long ageMilliSecs = timeNowMillis - storage.savedTime;
					if ( !(maxAgeMilliSecs > 0) || (0 <= ageMilliSecs && ageMilliSecs <= maxAgeMilliSecs) ) {
						loadedPlaylist = storage.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (!storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	private void savePlaylist(final Playlist playlistToSave, String saveToFilename) {
		// Starts true so every path that misses the success line, including a null playlist, an
		// empty filename or an IOException, ends in ERROR_SAVING.
		boolean error = true;
		if (playlistToSave != null && saveToFilename != null && !"".equals(saveToFilename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistLoader(playlistToSave);
			if (storage != null) {
				try {
					storage.save(this, saveToFilename);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					Intent savedPlaylistIntent = new Intent();
					savedPlaylistIntent.setAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedPlaylistIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", saveToFilename);
					sendBroadcast(savedPlaylistIntent);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveToFilename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so the stored status is current before the next step runs and
	 * before getStatus is called elsewhere.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		final SharedPreferences pman_prefs = getSharedPreferences("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager", MODE_PRIVATE);
		if (pman_prefs != null) {
			SharedPreferences.Editor prefs_editor = pman_prefs.edit();
			if (prefs_editor != null) {
				prefs_editor.putString("STATUS", newStatus.name());
				prefs_editor.commit();
			}
		}
	}
	
	/**
	 * Sends the status field as it stands, so callers set the failure status first.
	 */
	private void broadcastError(String filename, String plid) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) errorIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", filename);
		if (plid != null) errorIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.PLAYLIST_ID", plid);
		sendBroadcast(errorIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus current_status = getStatus(context);
		return (current_status == PlaylistStatus.LOADING || current_status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus current_status = getStatus(context);
		return (current_status == PlaylistStatus.SAVING || current_status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf throws if the stored string is not a
	 * PlaylistStatus constant name.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus current_status = PlaylistStatus.UNKNOWN; 
		final SharedPreferences pman_prefs = context.getSharedPreferences("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager", MODE_PRIVATE);
		if (pman_prefs != null && pman_prefs.contains("STATUS")) {
			current_status = PlaylistStatus.valueOf(pman_prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return current_status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A loader in the middle of a save is not cancelled. Any pending or running builder is
	 * cancelled regardless of status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.jobState = JobState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
				// Files older than one day count as stale when the caller gives no maximum age.
				final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					final Playlist p = loadPlaylist(filename, maxAgeMilliSecs);
					final boolean success = p != null;
					// Any of the three cancellation signals turns even a successful load into
					// CANCELLED_LOADING.
					if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (success) {
							if (p != null) {
								Intent loadedPlaylistIntent = new Intent();
								loadedPlaylistIntent.setAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist changes only on a successful, uncancelled load.
								currentPlaylist = p;
								loadedPlaylistIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadedPlaylistIntent);
							}
						}
						else {
							Intent errorIntent = new Intent();
							errorIntent.setAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries NOT_FOUND, STALE or ERROR_LOADING as set by loadPlaylist, or
							// LOADING if nothing else was set.
							errorIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS", status.name());
							errorIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(errorIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = getCurrentPlaylist();
				if (p != null) {
					final String plId = p.getId();
					// All four ids must name string-array resources, because each is passed to
					// getStringArray below.
					final int filesResId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
					final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					boolean expanded = true;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					}
					else if (p != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(p.getId(), p.getTitle());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The builder receives the current playlist's id, title, tracks,
								// author, description and artwork, then the four resource arrays,
								// and build() returns a new playlist.
								p = expander.addTracks(p.getTracks())
									.setAuthor(p.getAuthor())
									.setDescription(p.getDescription())
									.setArtwork(p.getArtwork())
									.addResourceTracks(files, titles, descriptions, trackTypes)
									.build();
							}
							else {
								p = null;
								expanded = false;
							}
						}
						else {
							p = null;
							expanded = false;
						}
					}
					// Checked after the build, so a CANCEL that arrives during expansion wins over
					// a finished result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plId);
					}
					else if (expanded && p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (p != null) {
							Intent expandedPlaylistIntent = new Intent();
							expandedPlaylistIntent.setAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the optional save, so the save and any later EXPAND
							// or SAVE use the expanded playlist.
							currentPlaylist = p;
							expandedPlaylistIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.PLAYLIST_ID", p.getId());
							sendBroadcast(expandedPlaylistIntent);
						}
						if (saveAfterExpand) {
							savePlaylist(p, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.SAVE".equals(action)) {
				// Setting SAVING here also keeps onDestroy from cancelling the save loader.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.CANCEL".equals(action)) {
				// nothing to do here
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, which lets CANCEL act while the
		// worker is busy. The intent is still passed to super, so it is queued and later reaches
		// onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				// The loader is cancelled by setting its jobState directly; the builder uses its
				// cancel method.
				if (storage != null) storage.jobState = JobState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
