/*
 * Loads, expands and saves playlists as queued IntentService requests handled in order on one
 * worker thread. LOAD reads a playlist file and rejects it when older than a maximum age. EXPAND
 * adds tracks taken from four string-array resources to the current playlist. SAVE writes the
 * current playlist out. The outcome is published through a static current playlist, a status name
 * kept in private SharedPreferences under Podcast13038 names for the static isX checks, and
 * broadcasts with Podcast13038 action names. A CANCEL intent is acted on in onStartCommand on the
 * main thread, where it marks running jobs cancelled and stops the service.
 */
package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13038_PlaylistManager extends IntentService
{
	/**
	 * Holds the loader of the job in progress, either a load or a save; volatile because the
	 * main-thread lifecycle methods read it while the worker replaces it.
	 */
	private volatile PlaylistLoader loader;
	/**
	 * Set by each EXPAND and kept afterwards; the cancel and teardown paths call cancel on it when
	 * it is non-null.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Once a CANCEL intent sets this, it stays true for the life of the instance, making each
	 * later LOAD or EXPAND end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last status written by setStatus, for onDestroy and for the status extra of
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, therefore shared across service instances in the process; only a successful load or
	 * expand assigns it, and EXPAND and SAVE both start from it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Podcast13038_PlaylistManager()
	{
		super("Podcast13038_PlaylistManager");
	}

	/**
	 * Gives back a playlist only when loading finished, was not cancelled or failed, and the saved
	 * time is recent enough; otherwise it returns null with the cause in status. Cancellation
	 * without failure sets no status, so LOADING remains. Example: with maxAge 86,400,000, a file
	 * saved 100,000,000 ms ago is STALE, while one saved 60,000 ms ago is FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;

		this.loader = new PlaylistLoader();
		if (this.loader != null)
		{
			try
			{
				// Captured before reading, so time spent in load does not add to the file's age.
				final long NOW = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed())
				{
					long age = NOW - this.loader.savedTime;
					// The check applies only when maxAge is positive; a save time later than NOW
					// gives a negative age and is also treated as stale.
					if (maxAge > 0 && (age < 0 || age > maxAge))
					{
						this.setStatus(PlaylistStatus.STALE);
					} else
					{
						playlist = this.loader.createPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				} else if (this.loader.hasFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe)
			{
				// FileNotFoundException extends IOException, so this handler has to precede the
				// general one for NOT_FOUND to be reported.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Any rejected input, meaning a null playlist or a null or empty filename, and any IOException
	 * from save lead to ERROR_SAVING and an error broadcast with the filename; only success
	 * broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			this.setStatus(PlaylistStatus.SAVING);
			// Stored in the field so onDestroy can see it; while status is SAVING, onDestroy does
			// not cancel it.
			this.loader = new PlaylistLoader(playlist);
			if (this.loader != null)
			{
				try
				{
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);

					/*
					Broadcast playlist saved
					 */
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(broadcastIntent);
					// The early return is what keeps success away from the ERROR_SAVING lines
					// below.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Updates the field and persists the name under STATUS; commit is synchronous, so getStatus
	 * calls made afterwards read the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		/*
		Save status to shared preferences file
		 */
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads this.status for the status extra, so callers set the failure status beforehand;
	 * optional extras are skipped when null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also reports true while EXPANDING.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also reports true while EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Get the current status from the shared prefs file
	 */
	private static PlaylistStatus getStatus(ContextWrapper context)
	{
		// UNKNOWN is returned when no status was ever saved; an unrecognised stored name makes
		// valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(
						prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		/*
		Return status
		 */
		return status;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Marks any pending or running loader cancelled unless a save is underway, then cancels a
	 * pending or running builder, before the base class finishes teardown.
	 */
	@Override
	public void onDestroy()
	{
		/*
		Cancel the loading process
		 */
		if (this.status != PlaylistStatus.SAVING)
		{
			if (this.loader != null && (this.loader.isPending() || this.loader.isRunning()))
			{
				this.loader.jobState = JobState.CANCELLED;
			}
		}

		/*
		Cancel the playlist expansion process
		 */
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Called on the worker thread for each queued intent in turn; unknown actions and a null
	 * intent are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.LOAD".equals(action))
			{
				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
				// Without the extra, files up to 24 hours old (86,400,000 ms) are accepted; zero
				// or negative disables the age limit.
				final long maxAge =
						intent.getLongExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = this.loadPlaylist(filename, maxAge);
					// Checked after loading, so a cancel flag or a cancelled loader or builder
					// overrides the result, and any playlist read is discarded.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) ||
							(this.expander != null && this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist != null)
					{
						if (playlist != null)
						{
							/*
							Broadcast playlist loaded
							*/
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
					} else
					{
						// Reached when loading produced no playlist and was not cancelled; the
						// status extra carries STALE, NOT_FOUND, ERROR_LOADING or LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS", this.status.name());
						broadcastIntent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
				} else
				{
					// A missing or empty filename is rejected before loading; the filename extra
					// is added only if it is non-null.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.EXPAND".equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);

				// Requires a playlist from an earlier LOAD or EXPAND; with none, ERROR_EXPANDING
				// is broadcast without filename or id.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null)
				{
					final String playlistId = playlist.getId();

					// Each resource id falls back to 0, which getStringArray cannot resolve, so
					// all four extras are required.
					final int PODCAST_FILES_RESOURCE_ID =
							intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID", 0);
					final int PODCAST_TITLES_RESOURCE_ID =
							intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int PODCAST_DESCS_RESOURCE_ID =
							intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int TRACK_TYPES_RESOURCE_ID =
							intent.getIntExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME");
					// Since "".equals(null) is false, a null filename with the save flag still
					// sets shouldSave, and savePlaylist then reports ERROR_SAVING.
					final boolean shouldSave =
							(!"".equals(filename) &&
									intent.getBooleanExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					String[] tracks = null;
					String[] titles = null;
					String[] descriptions = null;
					String[] typeNames = null;

					// Catches a CANCEL that arrived before expansion began; one arriving during
					// the build is detected through the expander below.
					if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						return;
					} else
					{
						/*
						Get internal resource data
						 */
						if (playlist != null)
						{
							Resources res = this.getResources();
							if (res != null)
							{
								// Builds a new playlist carrying over id, title, description,
								// artwork, created date and playback options, plus tracks from the
								// four resource arrays.
								this.expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
								if (this.expander != null)
								{
									tracks = res.getStringArray(PODCAST_FILES_RESOURCE_ID);
									titles = res.getStringArray(PODCAST_TITLES_RESOURCE_ID);
									descriptions = res.getStringArray(PODCAST_DESCS_RESOURCE_ID);
									typeNames = res.getStringArray(TRACK_TYPES_RESOURCE_ID);
									playlist =
											this.expander.setDescription(playlist.getDescription()).setArtwork(playlist.getArtwork())
													.setCreatedDate(playlist.getCreatedDate())
													.setPlaybackOptions(playlist.getPlaybackOptions())
													.addResourceTracks(tracks, titles, descriptions, typeNames).build();
								} else
								{
									playlist = null;
								}
							} else
							{
								playlist = null;
							}
						}
					}

					// Uses the id saved before the rebuild, so the error broadcast still names the
					// playlist even when playlist was nulled.
					if (this.expander != null && this.expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else
					{
						if (playlist != null)
						{
							this.setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null)
							{
								/*
								Broadcast playlist expanded
								*/
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(
										"com.mivorio.dev137114.app134164.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								this.sendBroadcast(broadcastIntent);
							}
							// Runs only after the expanded playlist is stored and announced, so
							// the save uses the new playlist and its result follows the EXPANDED
							// broadcast.
							if (shouldSave)
							{
								this.savePlaylist(playlist, filename);
							}
						} else
						{
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistId);
						}
					}
				} else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.SAVE".equals(action))
			{
				// The status is set here and again inside savePlaylist when the inputs are valid;
				// the static playlist may be null, which leads to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(),
						intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.CANCEL".equals(action))
			{
				/*
				Cancellation is handled in onStartCommand()
				 */
			}
		}
	}

	/**
	 * Called on the main thread for every start request, so a CANCEL is seen even while the worker
	 * is busy. It flags the instance, marks the loader cancelled, cancels the builder and calls
	 * stopSelf. The intent is then still passed to super and queued, and onHandleIntent takes no
	 * action for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			if ("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				this.cancelled = true;

				if (this.loader != null)
				{
					this.loader.jobState = JobState.CANCELLED;
				}
				if (this.expander != null)
				{
					this.expander.cancel();
				}

				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);


	}
}
