/*
 * Runs playlist jobs one at a time on the IntentService worker thread, choosing LOAD, EXPAND or
 * SAVE by the intent action. Each result goes out as a broadcast, and a status name is written to
 * SharedPreferences so other components can query it through the static isLoading, isExpanding and
 * isSaving helpers. The working playlist lives in a static field: LOAD fills it, EXPAND reads it
 * and replaces it with an enlarged copy, and SAVE writes it to a file. EXPAND and SAVE therefore
 * depend on an earlier LOAD or setCurrentPlaylist. CANCEL is caught in onStartCommand on the main
 * thread, where it sets flags that the worker checks after each stage.
 */
package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio1179_PlaylistManager extends IntentService {

	/**
	 * Static so the playlist outlives a single service instance, since an IntentService stops once
	 * its queue is empty; read and replaced through the two accessors below.
	 */
	private static Playlist currentPlaylist = null;
	
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Volatile because it is assigned on the worker thread and read in onStartCommand and
	 * onDestroy on the main thread; the same applies to the fields below.
	 */
	private volatile PlaylistBuilder playlistExpander;

	private volatile PlaylistLoader playlistStore;
	
	/**
	 * Holds the last value passed to setStatus; broadcasts read their status extra from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only when a CANCEL action arrives and not cleared again in this class.
	 */
	private volatile boolean cancelled;

	public Radio1179_PlaylistManager() {
		super("Radio1179_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the loader finishes without failure or cancellation and the
	 * file is young enough. Otherwise it returns null, with status STALE, NOT_FOUND or
	 * ERROR_LOADING. A cancelled load returns null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String baseName, long maxAge)
	{
		Playlist playlist = null;
		
		playlistStore = new PlaylistLoader();


		if(playlistStore != null)
		{
			try
			{
				// The time is taken before load, so the time spent reading does not add to the
				// computed age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, baseName);
				
				if(!playlistStore.isCancelled() && !playlistStore.hasFailed())
				{
					// Example: with savedTime 10:00 and now 10:30, age is 1,800,000 ms, which is
					// within the one-day default, so the result is FRESH; a saved time later than
					// now gives a negative age and the result is STALE.
					long age = now - playlistStore.savedTime;

					// A maxAge of zero or less turns off the age check entirely.
					if(maxAge <= 0 || (age >= 0 && age <= maxAge))
					{

						playlist = playlistStore.createPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(playlistStore.hasFailed() && !playlistStore.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException fnfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Writes the playlist under baseName and broadcasts PLAYLIST_SAVED with the name. A null
	 * playlist, or a null or empty name, gives ERROR_SAVING and an error broadcast instead.
	 */
	private void savePlaylist(Playlist playlist, String baseName)
	{
		if(playlist != null && baseName != null && !"".equals(baseName))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistLoader(playlist);

			if(playlistStore != null)
			{
				try
				{
					playlistStore.save(this, baseName);

					setStatus(PlaylistStatus.SAVED);
					
					Intent saved = new Intent();
					saved.setAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);

					saved.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", baseName);
					
					sendBroadcast(saved);
					
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(baseName, null);
				}
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(baseName, null);
		}
	}

	/**
	 * commit() writes synchronously, so a getStatus call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if(editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status field as the STATUS extra, so callers set the error status before
	 * calling this. Null name or id extras are left out.
	 */
	private void broadcastError(String baseName, String playlistId)
	{
		Intent error = new Intent();
		
		error.setAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS", status.name());
		
		if(baseName != null)
			error.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", baseName);
		
		if(playlistId != null)
			error.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(error);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving.
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored. A stored string that is not an enum
	 * constant name makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs != null && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// A running save is not marked cancelled, so a file write in progress is allowed to
		// finish.
		if(status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning()))
			playlistStore.jobState = JobState.CANCELLED;
		
		if(playlistExpander != null
				&& (playlistExpander.isPending()
						|| playlistExpander.isRunning()))
			playlistExpander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			// Gets data from the incoming Intent
			final String action = intent.getAction();
			
			if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.LOAD".equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				String baseName = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
				// The default maximum age, 86,400,000 ms, is one day.
				long maxAge = intent.getLongExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
					
				if(baseName != null && !"".equals(baseName))
				{
					Playlist playlist = loadPlaylist(baseName, maxAge);

					// Cancellation is checked first, so a cancelled load never replaces the
					// current playlist even if one was read.
					if(cancelled
							|| (playlistStore != null && playlistStore.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(baseName, null);
					}
					else if(playlist != null)
					{
						if(playlist != null)
						{
							Intent loaded = new Intent();
							loaded.setAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
		
							
							// The playlist is set before the broadcast, so receivers can fetch it
							// at once with getCurrentPlaylist.
							setCurrentPlaylist(playlist);

							loaded.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", baseName);

							sendBroadcast(loaded);
						}
					}
					else
					{
						Intent notLoaded = new Intent();
						
						notLoaded.setAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status that loadPlaylist left, such as STALE or NOT_FOUND,
						// so receivers can tell why nothing loaded.
						notLoaded.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS", status.name());

						notLoaded.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", baseName);
						
						sendBroadcast(notLoaded);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(baseName, null);
				}
			}
			else if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.EXPAND".equals(action)) {

				// Builds a larger playlist from the current one plus tracks taken from four
				// string-array resources whose ids come from the extras.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist source = getCurrentPlaylist();
				String sourceId = null;
				
				int filesId = 0, titlesId = 0, descrsId = 0, trackTypesId = 0;
				String baseName = "";
				boolean save = false;
				
				if(source != null)
				{
					sourceId = source.getId();

					
					filesId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID", 0);
					descrsId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesId = intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					baseName = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
					// A null name passes this check; savePlaylist then reports ERROR_SAVING.
					save = !"".equals(baseName) && intent.getBooleanExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}
				
				// With no current playlist there is no id, so the error broadcast carries neither
				// a name nor an id.
				if(source == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				Playlist expanded = null;
				
				if(cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, (source!=null?source.getId():null));
					return;
				}
				else if(source != null)
				{
					Resources resources = getResources();
					
					if(resources != null)
					{
						playlistExpander = new PlaylistBuilder(source.getId(), source.getTitle());
						
						if(playlistExpander != null)
						{


							// Each of the four ids must name a string-array resource, since
							// getStringArray is called on all of them.
							String[] files = resources.getStringArray(filesId);
							String[] titles = resources.getStringArray(titlesId);
							String[] descrs = resources.getStringArray(descrsId);
							String[] trackTypes = resources.getStringArray(trackTypesId);

							// The source's own tracks are added before the resource tracks, and
							// its options, artwork and metadata are copied over.
							expanded = playlistExpander
									.addTracks(source.getTracks())
									.setPlaybackOptions(source.getPlaybackOptions())
									.setArtwork(source.getArtwork())
									.setMetadata(source.getMetadata())
									.addResourceTracks(files, titles, descrs, trackTypes)
									.build();

						}
					}
				}

				
				// A CANCEL that arrives during build is reported here, before the result is used.
				if(playlistExpander != null && playlistExpander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourceId);
				}
				else if(expanded != null)
				{

					setStatus(PlaylistStatus.EXPANDED);
					
					if(expanded != null)
					{
						Intent loaded = new Intent();
						loaded.setAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						loaded.addCategory(Intent.CATEGORY_DEFAULT);
	
						setCurrentPlaylist(expanded);
						
						loaded.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
	
						sendBroadcast(loaded);
					}

					// Saving runs only after the EXPANDED broadcast, so the status goes EXPANDED,
					// then SAVING, then SAVED or ERROR_SAVING.
					if(save)
						savePlaylist(expanded, baseName);
					
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourceId);
				}
			}
			else if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.SAVE".equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				// If no playlist is current, savePlaylist reports ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String baseName = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, baseName);
			}
			else if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}

		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			
		if (intent != null) {
			// Gets data from the incoming Intent
			final String action = intent.getAction();
			
			if ("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if(playlistStore != null)
					playlistStore.jobState = JobState.CANCELLED;
				
				if(playlistExpander != null)
					playlistExpander.cancel();
				
				// stopSelf leads to onDestroy, which checks the loader and builder again. The
				// CANCEL intent is still queued by super and is a no-op in onHandleIntent.
				stopSelf();
			}

		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
