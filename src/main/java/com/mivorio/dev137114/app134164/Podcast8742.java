/*
 * Shows a podcast episode list and drives playback through a bound audio service and downloads
 * through a bound cache service. onCreate either asks the playlist manager service to load an
 * expandable playlist or builds one directly from string-array resources. onStart binds both
 * services and registers four broadcast receivers, and onStop undoes each of these. The nested
 * connection classes write the service references back into this activity's fields, adopt the
 * service's playlist when it matches, and pass the cache to the list adapter. Track info is
 * fetched by a background task behind a progress dialog and then shown in a second dialog whose
 * fields survive recreation through the saved-state bundle.
 */
package com.mivorio.dev137114.app134164;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.os.IBinder;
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

/**
 * Implements View.OnClickListener so the transport buttons and the shuffle and repeat indicators
 * all reach onClick, which dispatches on the view id.
 */
public class Podcast8742 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares one helper; onCreate asks it once whether the action bar
     * should use home-as-up for the "classic" style.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * -1 means the theme index has not been resolved yet. onCreate fills it from ActionBarHelper,
     * and the same value is later passed to the theme update in onStart and to the title lookups
     * used for sharing.
     */
    int themeIndex = -1;

	/**
	 * onStart overwrites this from PodcastPreferences, so the STREAM default only lasts until the
	 * first start.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	
	/**
	 * True when the resource playlist has to go through the manager service. It decides whether
	 * onStop saves the playlist and whether onRestart notifies LifecycleTracker, and it is saved
	 * under "PlaylistIsExpandable".
	 */
	private boolean playlistExpandable;
	
    /**
     * Stays null while an expandable playlist is still loading. AudioServiceConnection may replace
     * it with the service's own instance when both describe the same playlist, so code must not
     * cache this reference.
     */
    Playlist playlist;
    
 	/**
 	 * One toast is reused by setPlayOrder and setRepeatMode, so repeated taps replace the visible
 	 * text instead of queueing several toasts.
 	 */
 	private Toast toast = null;
    
	
	/**
	 * Set by AudioServiceConnection and cleared in onDestroy; every use below checks it for null
	 * first.
	 */
	AudioService audioService;
	/**
	 * audioConnected becomes true in the connection callback. audioConnecting is set before
	 * bindService so startAudioService does not bind twice while a connection is pending; onStop
	 * clears both after unbinding.
	 */
	boolean audioConnected = false;
	private boolean audioConnecting = false;
	
	/**
	 * cacheBound is set before bindService is called so onStart requests the cache binding once.
	 * audioBound is set in the cache connection callback, and onStop unbinds and clears both only
	 * when audioBound is true.
	 */
	AudioCacheService cacheService;
	private boolean cacheBound;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	boolean audioBound; // Set while connected to the cache service
	
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so none is registered twice in one start.
	 */
	private Podcast8742$AudioServiceReceiver audioReceiver;
	private Podcast8742$AudioCacheServiceReceiver cacheReceiver;
	private Podcast8742$SetRingtoneReceiver ringtoneReceiver;
	private Podcast8742$PlaylistManagerReceiver playlistReceiver;
	
	// Track info
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. It is non-null while the progress dialog waits and is
	 * saved as "GettingTrackInfo", which tells onCreate that a fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * These strings feed dialog 2. setTrackInfo fills them for streams, and onPrepareDialog hides
	 * the heading, divider and text of each one that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Cancelled in onStop and when the cache service disconnects.
	 */
	MetadataScanTask metadataTask;
	CacheEntry expandTask;
    /**
     * The running loader. onPrepareDialog replaces it each time the progress dialog is prepared,
     * and onDestroy cancels it.
     */
    TrackInfoLoader trackInfoTask;
	/**
	 * Read from the dialog's ScrollView in onSaveInstanceState and restored in onCreate from
	 * "TrackInfoScrollY", defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * A live stream whose URI equals this value skips the HTML fetch; see differsFromLastHtml. It
	 * travels through the bundle under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	private View trackInfoView;
	
	/**
	 * shareEnabled gates the share context item and its handler. shareActionEnabled decides
	 * whether the options menu keeps the share action provider or removes the share item.
	 */
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	/**
	 * Kept in a field so onSaveInstanceState can store it and onCreate can reapply it through
	 * setStatusText.
	 */
	private String statusText;

	/**
	 * Looked up lazily by setStatusText. onStop and playTrackAt null it so the next use repeats
	 * the lookup.
	 */
	private TextView titleView;
	TextView currentTimeView;
	/**
	 * ProgressUpdateRunnable does nothing while this is null, and onStop nulls it.
	 */
	SeekBar seekBar;
	/**
	 * Non-null only while the options menu was built with needRefreshAction true;
	 * showRefreshProgress and hideRefreshProgress act on it.
	 */
	private MenuItem refreshItem;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so posted
	 * runnables run on that thread's looper; track info results are posted here.
	 */
	private final Handler handler = new Handler();

	/**
	 * List scroll state taken from the restore bundle and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions and context-menu item ids to turn them into playlist indexes.
	 */
	private int listOffset;
	/**
	 * Gates for context groups 1 to 3; all start false.
	 */
	private boolean ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false;
	boolean refreshPending = false;
	/**
	 * When true, updateListAdapter starts track 0 if the service is stopped, or paused on another
	 * playlist. onCreate resets it to false.
	 */
	boolean pendingAutoStart;
	/**
	 * Stays -1 when no default display is available.
	 */
	private int displayRotation = -1;
	private ImageView backgroundImage;
	
	/**
	 * Static, so it is shared across instances. It gates the download items in the context menu
	 * and is passed to the audio service as its cache-enabled flag.
	 */
	static boolean downloadEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		AnalyticsHelper.initialize(this);
		
		// On a new instance the field still holds its -1 initialiser, so the index is resolved
		// here.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getActivityIndex(this);
		}
		
   		ActionBar actionBar = getSupportActionBar();
   		if (actionBar != null) {
   			// The third argument comes from the shared helper for the "classic" style; the theme
   			// is applied right after the bar is set up.
   			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
   			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
   		}
		
		final ListView listView = getListView();

		registerForContextMenu(listView);
		
        View background = this.findViewById(R.id.background_frosting);
        if (background != null) {
        	background.setBackgroundColor(
	                    0x7f333333);	// Semi-transparent dark gray
        }
		// True when a track-info fetch was pending at save time; it forces the playlist load below
		// to use a zero age limit.
		boolean gettingTrackInfo = false;
        // Restores what onSaveInstanceState wrote, so the keys here must match the ones used there
        // exactly.
        if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		lastBadHtml = savedInstanceState.getString("LastBad7Html");
    		final String str = "got mLastBad7Html: " + lastBadHtml;
    		trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		if (trackInfoItem != null) {
    			gettingTrackInfo = true;
    		}
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		// Reapplies the saved status text to the title view immediately.
    		if (statusText != null) {
    			setStatusText(statusText);
    		}
    		// progressWhenReady and needRefreshAction are declared further down. They are restored
    		// here so onCreateOptionsMenu can keep the refresh item and show its spinner once the
    		// menu exists.
    		progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
        
        pendingAutoStart = false;
		// When the manager is idle, the playlist is either requested from it (expandable) or built
		// locally. When it is busy loading or expanding, this screen only restores flags and waits
		// for its broadcast.
		if (!Podcast8742_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8742_track_types,
					R.array.Podcast8742_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A zero age limit is sent when track info was showing or being fetched; otherwise
				// it is 24*60*60*1000 = 86,400,000 ms, one day.
				final long max_age = showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
				// The load runs in the manager service. Its outcome is broadcast with the
				// PlaylistManager actions that playlistReceiver, registered in onStart, listens
				// for.
				Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.LOAD", null,
		                Podcast8742.this, Podcast8742_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME",
		                "Podcast8742_playlist.json");
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS", max_age);
				startService(intent);
			} else {
				// Build playlist from resources
				playlist = new PlaylistBuilder(this)
				.setFolder("Podcast8742/podcast_playlist_134164_137114_8742")
				.setTracks(this, R.array.Podcast8742_track_files,
						R.array.Podcast8742_track_titles,
						R.array.Podcast8742_track_descriptions,
						R.array.Podcast8742_track_types
						)
				.setSource(PlaylistSource.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev137114.app134164.Podcast8742_Episode")
				.build();
				
				// The non-expandable playlist is built from four parallel resource arrays with
				// repeat off. On a new instance both playlist and audioService are still null, so
				// getPlayOrder yields SEQUENTIAL. cacheService is also null here; the adapter gets
				// the cache later in AudioCacheServiceConnection.
				updateListAdapter(listView);
			}
		} else {
			// Only on a new start; after recreation these flags were already restored from the
			// bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8742_track_types,
						R.array.Podcast8742_track_files);
				needRefreshAction = playlistExpandable;
			}
			// showRefreshProgress either sets the spinner now or records the request in
			// progressWhenReady until the menu is built.
			if (Podcast8742_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
 		// Makes the hardware volume keys control the music stream while this screen is in front.
 		setVolumeControlStream(AudioManager.STREAM_MUSIC);
 		
 		final View contentLayout = findViewById(R.id.contentLayout);

 	    LifecycleTracker.onCreate();
 	    
 	   	LifecycleTracker.register(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();

   }
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this list's playlist to the service first and then starts it at the
			// playlist's current index, or 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					// Player type 2 is set both on the service and as an extra of the start
					// intent.
					audioService.setPlayerType(2);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					startService(intent);
					AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast8742");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist the service moves to the other track.
				// Otherwise only the local current index changes and the rows are redrawn; with no
				// playlist an error toast is shown.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
					setPlayOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist
				// the cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because onCreate registers the context menu only on the list view.
		final AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
	    // Every item below uses the raw adapter position as its id; onContextItemSelected adds
	    // listOffset to it again.
	    int index = itemInfo.position + listOffset;
	    if (playlist != null && playlist.isValidIndex(index)) {
		
			final AudioItem audioItem = playlist.getItem(index);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
				
			}
			
			// Without a bound cache service no playback or download items are added, so only share
			// can appear.
			if (cacheService != null) {
				// exists is true for a null item, a non-downloadable item, a local file or a
				// cached URI. When it is false, audioItem is therefore non-null, so the calls in
				// this branch can dereference it.
				final boolean exists = (audioItem == null || !audioItem.isDownloadable() || audioItem.isLocalFile() 
						|| cacheService.isCached(audioItem.getUri()));
				if (!exists) {
					if (downloadEnabled) {						
						String uri = audioItem.getUri();
						boolean canDownload = false;
						if (cacheService != null) {
							CacheStatus status = cacheService.getStatus(uri);
							// Downloading is offered for any status except queued, downloading,
							// downloaded and playing. For example, STREAMING passes this test, but
							// the next check then offers plain download without download-and-play.
							canDownload = (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING 
									&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
						}
						if (canDownload) {
							if (cacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING)
								menu.add(11, itemInfo.position
										, 0, R.string.audio_context_menu_download_and_play);
							menu.add(12, itemInfo.position, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = audioItem.getUri();
					boolean isDownloading = false;
					if (cacheService != null) {
						isDownloading = (cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
					}
					// Cancel is offered only while the status is DOWNLOADING.
					if (isDownloading) {
						menu.add(13, itemInfo.position, 0, R.string.audio_context_menu_cancel_download);
					}
					uri = audioItem.getUri();
					boolean canStream = false;
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(uri);
						// Streaming is blocked by STREAMING, DOWNLOADING, DOWNLOADED and PLAYING;
						// a QUEUED item can still be streamed.
						canStream = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
					}
					if (canStream) {
						menu.add(14, itemInfo.position, 0, R.string.audio_context_menu_stream);
					}
					// isCurrent needs the service to hold a playlist equal to this one and the row
					// to be that playlist's current index.
					boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
			    			&& playlist.isCurrentIndex(index));
					if (isCurrent && audioService.isPlaying())
						menu.add(16, itemInfo.position, 0, R.string.audio_context_menu_pause);
					// Stop appears for the current track while it is playing or paused, and rewind
					// only once the service position is past 0.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, itemInfo.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu
							.add(18, itemInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						// For other rows, rewind appears when the cache service reports saved
						// progress above zero.
						final boolean playing = cacheService.getProgress(audioItem.getUri()) > 0;
						if (playing) {
							menu.add(18, itemInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					// This branch covers items that play without downloading, so it reads the
					// playlist's own playback state rather than asking the service.
					boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(index));
					
					final PlaybackState state = playlist.getPlaybackState();
					// Play is offered unless this row is the current track and the state is
					// Playing.
					if (!isCurrent || state != PlaybackState.Playing)
						menu.add(15, itemInfo.position, 0, R.string.audio_context_menu_play);
					if (isCurrent) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
							menu.add(16, itemInfo.position, 0, R.string.audio_context_menu_pause);
						if (state != PlaybackState.Stopped)
							menu.add(17, itemInfo.position, 0, R.string.audio_context_menu_stop);
						
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18,
									itemInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						final int position = cacheService.getProgress(audioItem.getUri());
						final boolean playing = position > 0;
						if (playing) {
							menu.add(18,
									itemInfo.position,
									0,
									R.string.audio_context_menu_rewind);
						}
					}
					// Delete is offered only for cached URIs, so local or non-downloadable items
					// never get it.
					if (audioItem != null && cacheService.isCached(audioItem.getUri()))
						menu.add(19, itemInfo.position, 0, R.string.audio_context_menu_delete);
				}
			}
			// Share is added whether or not the cache service is bound.
			if (shareEnabled) {
				menu.add(4, itemInfo.position, 0,
						R.string.audio_context_menu_share);
			}
	    }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getSupportMenuInflater();
    	menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		// With the action provider enabled, the share intent is built once here from the current
		// track; otherwise the share item is dropped from the inflated menu.
		if (shareActionEnabled) {
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider actionProvider = 
						(ShareActionProvider) actionItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addCommonMenuItems(menuInflater, menu);
		
		// refreshItem is kept only when a refresh is needed. A spinner requested before the menu
		// existed, recorded in progressWhenReady, is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
    private ProgressTicker menuHelper = new ProgressTicker(new MenuTickCallbacks(this));
	/**
	 * needRefreshAction says whether the menu keeps its refresh item; progressWhenReady records a
	 * spinner request made while refreshItem was still null.
	 */
	private boolean needRefreshAction;
	private boolean progressWhenReady;

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean rc = false;
		Intent intent;
		
	    // Item ids hold adapter positions; an id of -1 is left to the superclass.
	    int index = item.getItemId();
	    if (index != -1) {
	    	index += listOffset;
	    	
			// Group ids match the ones added in onCreateContextMenu; groups 1 to 3 also require
			// their enabled flag.
			switch (item.getGroupId()) {
	
			case 1: // Set ringtone
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set notification sound
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set alarm sound
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share track info
				if (shareEnabled) {
					intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							// When describeItem gives nothing, the text falls back to the activity
							// title wrapped in the same "listening to" string.
							if (text.length() == 0) {
								String title = ActionBarHelper.getActivityTitle(this, this.themeIndex);
								text = getString(R.string.listening_to, title);
							}
							
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						} else {
							Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // Show Track Info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Both branches store the item and show the progress dialog;
						// onPrepareDialog picks the loader from the track type.
						if (audioItem.getTrackType().isLiveStream()) {
							trackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						} else {
							trackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				break;
			case 11: // Download and play track
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					// Live streams and non-downloadable items are ignored.
					if (audioItem != null
							&& audioItem.isDownloadable() 
							&& !audioItem.getTrackType().isLiveStream()) {
						// A bound cache service is called directly; otherwise the same request is
						// sent as a DOWNLOAD intent. AUTOPLAY is true here and false in the plain
						// download case, just as the third argument of download is.
						if (cacheService != null) {						
								cacheService
									.download(audioItem.getUri(), false, true);			
						} else {
							Intent anotherIntent = new Intent(
									"com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							anotherIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI",
									audioItem.getUri());
							anotherIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
							startService(anotherIntent);
						}
						AnalyticsHelper.sendEvent("Podcast",
								"Play", "Podcast8742");
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isDownloadable() 
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {						
							cacheService.download(audioItem.getUri(), false, false);			
						} else {
							Intent anotherIntent = new Intent(
									"com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							anotherIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI",
									audioItem.getUri());
							anotherIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
							startService(anotherIntent);
						}
					}
				}
				break;
			case 13: // Cancel download
				// Cancelling needs the bound service; unlike download and delete there is no
				// intent fallback.
				if (playlist != null && cacheService != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancel(audioItem.getUri());
					}
				}
				break;
			case 14: // Stream
				// Stream and Play both go through playTrackAt, which also resumes from cached
				// progress.
				playTrackAt(index);
				AnalyticsHelper.sendEvent("Podcast",
						"Play", "Podcast8742");
				break;
			case 15: // Play
				playTrackAt(index);
				AnalyticsHelper.sendEvent("Podcast",
						"Play", "Podcast8742");
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
							.isCurrentIndex(index));
					// Pause and stop act only when the row is the service's current track in this
					// playlist; otherwise nothing happens, but the selection is still reported as
					// handled.
					if (isCurrent) {
						audioService.setPlayerType(2);
						audioService.setContinuousPlay(true);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
							.isCurrentIndex(index));
					if (isCurrent) {
						audioService.setPlayerType(2);
						audioService.setContinuousPlay(true);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			case 18: // Rewind
				// For the current track, rewind seeks the service to 0 and calls setSize with 0
				// for the item's URI. For other rows only setSize is called, which needs the cache
				// service. The rows are redrawn only when one of these ran.
				boolean changed = false;
				if (audioService != null && playlist != null) {
					boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
							.isCurrentIndex(index));
					if (isCurrent) {
						audioService.setPlayerType(2);
						audioService.setContinuousPlay(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else {
		    			if (cacheService != null) {
		    				cacheService.setSize(playlist.getItemUri(index), 0);
		    				changed = true;
		    			}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Delete falls back to a DELETE intent when the cache service is not bound.
			case 19: // Delete
				if (playlist != null) {
					final AudioItem audioItem = 
							playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.delete(audioItem.getUri());
						} else {
							Intent anotherIntent = new Intent(
									"com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null,
											getApplicationContext(),
									AudioCacheService.class);
							anotherIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI",
									audioItem.getUri());
							startService(anotherIntent);
						}
					}
				}
				break;
	
			default:
				// An unknown group returns straight away, so rc is never set for it.
				return super.onContextItemSelected(item);
			}
			rc = true;
	    } else {
	    	// The -1 id reaches the superclass here instead.
	    	rc = super.onContextItemSelected(item);
	    }
		return rc;
	}
	
    /**
     * Created once. While playing it reschedules itself through the seek bar every second; see
     * ProgressUpdateRunnable.
     */
    Runnable updateRunnable = new ProgressUpdateRunnable(this);
	
	@Override
	protected void onListItemClick(ListView listView, View v,
			int position, long id) {
		// The episode screen receives only an index. The playlist itself is published through the
		// manager's static setter before that screen starts.
		final int index = position + listOffset;
		if (index >= 0) {
			Intent intent = new Intent(Podcast8742.this, Podcast8742_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast8742_PlaylistManager.setCurrentPlaylist(playlist);
			
			// The actual start is deferred until LifecycleTracker runs the starter.
			LifecycleTracker.runWhenReady(this, new PlaybackStarter(this, intent));
		}
		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// Cancelled so the loader's callback does not report back to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Drawable references are dropped before the view reference is released.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// The list position is saved to preferences on every pause; updateListAdapter reads it
		// back.
		saveListState();
		configChanging = false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// LifecycleTracker is told about a restart only for an expandable playlist.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept in a field because the list may have no adapter yet; onResume applies it.
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then discarded, so later resumes keep the scroll position the user has
		// at that moment.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// This is called only when the activity is recreated for a configuration change, so
		// configChanging marks that window until the next onPause.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state is also kept in listState, the field onResume restores from.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Written only while a fetch is pending; without it onCreate sees no pending fetch.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing and its view has been
		// inflated.
		if (showingTrackInfo && trackInfoView != null) {
			// Get scrollview scroll position
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);;
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * The text is stored even when the view is missing, so onSaveInstanceState still has it.
	 */
	void setStatusText(String text) {
		this.statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);	
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        
        // Re-read on every start, so a change made in preferences applies on return.
        playerType = PodcastPreferences.getPlaybackMode(this);
        
        // Does nothing while the audio service is connected or connecting.
        startAudioService();

		// BIND_AUTO_CREATE creates the cache service if needed; the reference arrives in
		// AudioCacheServiceConnection.
		if (!audioBound && !cacheBound) {		// Bind if we haven't bound before
			cacheBound = true;			
			bindService(new Intent(
	                "com.mivorio.dev137114.app134164.AudioCache.action.START", null,
	                Podcast8742.this, AudioCacheService.class), 
	                cacheConnection,
	                Context.BIND_AUTO_CREATE);
		}

	    // Filter for the cache service's status broadcasts, which the receiver presumably uses to
	    // refresh rows; it is registered dynamically so it lives only between onStart and onStop.
	    if (cacheReceiver == null) {
	    	// Create a new IntentFilter
	        IntentFilter intentFilter = new IntentFilter(
	        		"com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
	        intentFilter.addAction(
	        		"com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
	        intentFilter.addAction(
	        		"com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        // Instantiate the object and assign it to the field that maintains the BroadcastReceiver
			cacheReceiver = new Podcast8742$AudioCacheServiceReceiver(this);

			// Sets up the receiver
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
	    }
	    
	    if (audioReceiver == null) {
	    	// Create a new IntentFilter
	        IntentFilter intentFilter = new IntentFilter(
	        		"com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
	        intentFilter.addAction(
	        		"com.mivorio.dev137114.app134164.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        // Instantiate the object and assign it to the field that maintains the BroadcastReceiver
			audioReceiver = new Podcast8742$AudioServiceReceiver(this);

			// Sets up the receiver
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
	    }
	    
	    if (ringtoneReceiver == null) {
	    	// Create a new IntentFilter
	        IntentFilter intentFilter = new IntentFilter(
	        		"com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        // Instantiate the object and assign it to the field that maintains the BroadcastReceiver
			ringtoneReceiver = new Podcast8742$SetRingtoneReceiver(this);

			// Sets up the receiver
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
	    }
	    
	    if (playlistReceiver == null) {
	    	// Create a new IntentFilter
	        IntentFilter intentFilter = new IntentFilter(
	        		"com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        // Instantiate the object and assign it to the field that maintains the BroadcastReceiver
			playlistReceiver = new Podcast8742$PlaylistManagerReceiver(this);

			// Sets up the receiver
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
	    }
	    
	    AnalyticsHelper.trackActivityView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Podcast8742_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
        if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
		
		// Unbinds only after a connection was reported, and clears both flags so the next onStart
		// binds again.
		if (audioConnected) {
			unbindService(audioConnection);
			audioConnected = false;
			audioConnecting = false;
		}
		
		// The adapter drops the cache reference before the cache service is unbound.
		PlaylistAdapter2 listAdapter = (PlaylistAdapter2) getListAdapter();
		if (listAdapter != null) {
			listAdapter.setCacheService((CacheEntry) null);
		}
		if (audioBound) {
			unbindService(cacheConnection);
			audioBound = false;
			cacheBound = false;
		}

		// Each receiver registered in onStart is unregistered and nulled here, so onStart creates
		// a fresh one next time.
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
		
		// Views are nulled so later uses repeat findViewById.
		titleView = null;
		seekBar = null;

		// Removes the spinner and clears any pending request, so a restarted menu does not show a
		// stale spinner.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		AnalyticsHelper.onActivityStop(this);
    }
	
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	
	/**
	 * The playlist's current index is set before the service is told to play. The adapter is asked
	 * for the same index as the playlist.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Nothing is sent when the adapter has no item there or the audio service is not yet
		// available.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
    	if (audioItem != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.setPlayerType(2);
    		audioService.setContinuousPlay(true);
    		
	    	Intent service = new Intent(audioService.getPlayAction(),
            		null, this, audioService.getClass());
	    	service.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", index);
	    	// Cached progress is sent as SEEK_TO when it is 0 or more; for example, progress 0
	    	// still sends SEEK_TO 0, while a negative value omits the extra.
	    	if (cacheService != null) {
	    		int position = cacheService.getProgress(audioItem.getUri());
	    		if (position >= 0) {
	    			service.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", position);
	    		}
	    	}

	    	startService(service);
	    	// Nulled so setStatusText looks the view up again.
	    	titleView = null;
	    	// When the service is not connected yet, it is bound with the same intent so
	    	// audioService gets filled in.
	    	if (!audioConnected) {
	    		audioConnecting = true;
	    		bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
	    	}
        }
	}
	
	/** Sets the play order of this list, which the service shares while it plays it. */
	private void setPlayOrder(ShuffleMode playOrder, String msg) {
		// Only the playlist's mode changes here. A null message, as sent from the options menu,
		// shows no toast.
		if (playlist != null) {
			playlist.setShuffleMode(playOrder);
		}
		if (msg != null) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		// The mode is set on both the service and the playlist, then stored by name under
		// "REPEAT_MODE".
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences(
	            "com.mivorio.dev137114.app134164.SoundBoardActivity", Context.MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		// commit writes synchronously, so the stored mode is in place before the toast
	    		// appears.
	    		editor.putString("REPEAT_MODE", repeatMode.name());
	            editor.commit();
	    	}
	    }
		// A null or empty message shows no toast.
		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
			
		    	if (toast != null) {
			    	toast.setText(msg);
					toast.show();
		    	}
			}
		}
	}
	
    /**
     * True only when the service currently holds a playlist that isSamePlaylist matches with this
     * list.
     */
    final boolean isPlayingPlaylist() {
    	return (audioService != null && playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    /**
     * Builds "title (album, artist, date) uri" and leaves out the parts that are missing. For
     * example, title "Ep 1", no album, artist "Band" and no year give "Ep 1 (Band) " followed by
     * the URI. The year goes through DateParser and DateUtils as an abbreviated date.
     */
    private String describeItem(AudioItem audioItem) {
    	String text = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
        		boolean hasAlbum = false, hasArtist = false, hasYear = false;
				String album = audioItem.getAlbum();
        		if (album != null && album.length() > 0) {
        			hasAlbum = true;
        		}
				String artist = audioItem.getArtist();
        		if (artist != null && artist.length() > 0) {
        			hasArtist = true;
        		}
				String year = audioItem.getYear();
				if (year != null && year.length() > 0) {
		    		hasYear = true;
		    	}

				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
			    		title += album;
			    		if (hasArtist) {
			    			title += ", " + artist;
			    		}
			    		if (hasYear) {
			    			title += ", "
			    					+ DateUtils.formatDateTime(this,
			    							DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE
			    							| DateUtils.FORMAT_ABBREV_ALL);
			    		}
			    	} else if (hasArtist) {
			    		title += artist;
			    		if (hasYear) {
			    			title += ", "
	    							+ DateUtils.formatDateTime(this, DateParser.parse(
	    									year)
	    									.getTime(), DateUtils.FORMAT_SHOW_DATE
	    									| DateUtils.FORMAT_ABBREV_ALL);
			    		}
			    	} else if (hasYear) {
			    		title += DateUtils.formatDateTime(this, DateParser.parse(year)
			    				.getTime(), DateUtils.FORMAT_SHOW_DATE
			    				| DateUtils.FORMAT_ABBREV_ALL);
			    	}
			    	title += ")";
			    }
			    
			    if (title.length() > 0)
					title += " ";
			    
				text += title + audioItem.getUri();
        	} else {
        		// Without a title the text is the URI alone, or empty when the URI is empty.
        		String uri = audioItem.getUri();
    			if (uri != null && uri.length() > 0) {
    				text = audioItem.getUri();
    			}
        	}
		}
		// The result is always wrapped in the "listening to" string, even when the text is empty.
		text = this.getString(R.string.listening_to, text);
		return text;
    }
    
    /**
     * Builds the plain-text share intent used by the action provider and the share menu item.
     */
    private Intent buildShareIntent() {
	    String text = "";
	    // The service's now-playing text is preferred unless it is the "no track" placeholder, and
	    // the current item's URI is appended. Otherwise the playlist's current item is described.
	    // An empty result falls back to the activity title.
	    if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (text.length() > 0)
					text += " ";
				text += audioItem.getUri();
			}
		} else {
			// -1 means no current track, and then nothing is described.
			int index = (playlist == null) ? -1 : playlist.getCurrentTrackIndex();
		    if (index != -1) {
		    	AudioItem item = playlist.getCurrentItem();
		    	text = describeItem(item);
		    }
		}
	    if (text.length() == 0) {
	    	String title = ActionBarHelper.getActivityTitle(this, this.themeIndex);
	    	text = getString(R.string.listening_to, title);
	    }
	    
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
    
    	return intent;
    }
    
    /**
     * When the menu has not been built yet, the request is kept in progressWhenReady and
     * onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears any pending request so a later menu build shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	final void expandPlaylist() {
		// The local playlist shadows the field, so this method leaves this.playlist unchanged. The
		// built playlist has no tracks of its own; it is published through setCurrentPlaylist, and
		// the resource array ids, the file name and SAVE_AFTER_EXPANDING true go to the manager in
		// the intent.
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.EXPAND", null,
                Podcast8742.this.getApplicationContext(), Podcast8742_PlaylistManager.class);
		// Build playlist from resources
		final Playlist playlist = new PlaylistBuilder(this)
			.setFolder("Podcast8742/podcast_playlist_134164_137114_8742")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("com.mivorio.dev137114.app134164.Podcast8742_Episode")
			.build();
		// If the builder gives no playlist, a toast is shown and the adapter is refreshed with the
		// current field.
		if (playlist != null) {
			Podcast8742_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast8742_track_files);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast8742_track_titles);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast8742_track_descriptions);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast8742_track_types);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME",
	                "Podcast8742_playlist.json");
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(Podcast8742.this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.action.SAVE", null,
                Podcast8742.this, Podcast8742_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME",
		                "Podcast8742_playlist.json");
		// The intent carries only the file name, so the playlist is published through the static
		// setter before the service starts.
		Podcast8742_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Precedence: the playlist's mode, then the service's mode, then SEQUENTIAL.
	 */
	final ShuffleMode getPlayOrder() {
	    // Get playorder
		ShuffleMode playOrder = null;
		// playOrder was just set to null, so this block always runs.
		if (playOrder == null) {
			if (playlist != null) {
				// Use mode from playlist
				playOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				// Use the service's current mode
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	/**
	 * Saves the first visible row and its pixel offset. For example, row 5 scrolled 30 px off the
	 * top gives listIndex 5 and listTop -30, which setSelectionFromTop in updateListAdapter
	 * restores.
	 */
	private final void saveListState() {
	    int listIndex = getListView().getFirstVisiblePosition();
	    View view = getListView().getChildAt(0);
	    // An empty list has no child, so 0 is stored.
	    int listTop = (view == null) ? 0 : view.getTop();

	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null) {
		    	editor.putInt("listIndex", listIndex);
		    	editor.putInt("listTop", listTop);
		    	if (playlist != null) {
		    		PlaybackState state = playlist.getPlaybackState();
				    // The playback state is stored by enum name, together with the current track
				    // index.
				    editor.putString("playerState", state.name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
		    	}
		        editor.commit();
		    }
	    }
	}
	
	/**
	 * The adapter is created once; later calls only swap in the playlist and, when bound, the
	 * cache service.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			PlaylistAdapter2 listAdapter;
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter2(
						this, playlist, cacheService,
						R.layout.podcast_list_row_podcast8742));
			} else if ((listAdapter = (PlaylistAdapter2) 
					getListAdapter()) != null) {
				listAdapter.setPlaylist(playlist);
				if (cacheService != null) {
					listAdapter.setCacheService(cacheService);
				}
			}
			int listItem, listTop;
			// Restores the scroll position saved by saveListState, defaulting to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
			    listItem = prefs.getInt("listIndex", 0);
			    listTop = prefs.getInt("listTop", 0);
			    getListView().setSelectionFromTop(listItem, listTop);
			}
			
				// Auto-play				
				if (pendingAutoStart && playlist != null && audioService != null) {
					// Auto-start begins track 0 when the service is stopped, or paused on a
					// different playlist, and the flag is cleared either way.
					boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() ||
							(audioService.isPaused() && !playingPlaylist)) {
						playTrackAt(0);
					}
					pendingAutoStart = false;
				}		
		}
	}
	
	// Moves the current track of the new playlist to the one the service is playing, then hands it to the service
	void syncWithService(Playlist newPlaylist) {
		// Nothing happens until both the service and the new playlist exist.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service already holds this screen's own instance, the index search is
				// skipped and only the state is copied.
				if (!oldPlaylist.isSameInstance(playlist)) {
					// A service list that differs from the new one is left alone, and the new
					// playlist is not handed over.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentTrackIndex();
					// The service's index is kept when it still points at the item the service is
					// playing. Otherwise the item is searched in the new list, first as an item
					// and then by URI; -1 leaves the new list's current index as it is.
					if (index == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state so the rows show the right play and pause
				// marks.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Installed even when the service had no playlist, with player type 2.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(2);
		}
	}
	
	/**
	 * Requires mounted external storage and refuses live streams. The item, the audio folder and
	 * the type go to SetRingtoneService, and its outcome comes back through ringtoneReceiver.
	 */
	private void setRingtone(int pos, int type) {
		final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(pos) ? playlist
		    			.getItem(pos) : null;
		    	if (audioItem != null) {
		    		// Check if live stream
		    		if (audioItem.getTrackType().isLiveStream()) {
		    			String ringtoneType = ringtoneTypeName(type);
		    			Toast toast = Toast.makeText(this, 
		    					this.getString(R.string.unable_to_set_live_stream, ringtoneType),
		    					Toast.LENGTH_LONG);
	        			toast.show();
		    		} else {
		    			TelephonyManager tmgr = (TelephonyManager) getSystemService(
		        				Context.TELEPHONY_SERVICE);
		        		// A missing TelephonyManager is treated as GSM, so ringtones stay allowed.
		        		int phoneType = tmgr == null ? TelephonyManager.PHONE_TYPE_GSM
		        				: tmgr.getPhoneType();
	        			boolean canSetRingtone = false;
	        			switch (phoneType) {
	        			case TelephonyManager.PHONE_TYPE_NONE:
	        				canSetRingtone = false;
	        				break;
	        			case TelephonyManager.PHONE_TYPE_CDMA:
	        			case TelephonyManager.PHONE_TYPE_GSM:
	        			default:
	        				canSetRingtone = true;
	        				break;
	        			}
	        			// A phone type of NONE blocks only TYPE_RINGTONE; notification and alarm
	        			// sounds are still set.
	        			if (canSetRingtone || type != RingtoneManager.TYPE_RINGTONE) {
			    			Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_ITEM",
									(Parcelable) audioItem);
							intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_FOLDER",
									playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
		    			} else {
		    				Toast toast = Toast.makeText(this,
		    						R.string.unable_to_set_ringtone_on_wifi,
		    						Toast.LENGTH_LONG);
		    				toast.show();
		    			}
		    		}
		    	} else {
		    		Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    				Toast.LENGTH_LONG);
		    		toast.show();
		    	}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
        } else {
        	String ringtoneType = ringtoneTypeName(type);
        	Toast toast = Toast.makeText(this, 
        			this.getString(R.string.unable_to_set_no_external_storage, ringtoneType),
        			Toast.LENGTH_LONG);
			toast.show();
        }
	}
	
	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String ringtoneTypeName(int type) {
		String ringtoneType;
		switch (type) {
		case RingtoneManager.TYPE_ALARM: 
			ringtoneType = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION: 
			ringtoneType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneType = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneType;
	}
	
	/**
	 * A null URL gives false, so onPrepareDialog reports empty metadata instead of fetching.
	 */
	boolean differsFromLastHtml(String url) {
		return (url != null && !url.equals(lastBadHtml));
	}
	
	/**
	 * Checks that a file exists at the path the cache service gives for the URI; it is false when
	 * the service is unbound or the URI is empty.
	 */
	boolean hasCachedFile(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current is visible only when the service holds this playlist and the playlist has
		// a current track (not -1).
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentTrackIndex();
				item.setVisible(
						(playingPlaylist && currentTrack != -1));
			} else {
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection    	
    	boolean rc = false;
    	// Stop, preferences, share, go-to-current and refresh are always reported as handled. The
    	// shuffle and repeat items count as handled only when a playlist exists.
    	switch (item.getItemId()) {
    	case R.id.stop:
    	    if (audioService != null) {
    	    	startService(new Intent(audioService.getStopAction(),
                		null, this, audioService.getClass()));
    	    }
    		rc = true;
    		break;
    	case R.id.preferences:
    		startActivity(new Intent(this, PodcastPreferences.class));
    		rc = true;
    		break;
    	case R.id.share:
 		   	startActivity(buildShareIntent());
 		   	rc = true;
    		break;
    	case R.id.shuffle_mode_on:
    		if (playlist != null) {
	    		setPlayOrder(ShuffleMode.SHUFFLE, null);
	    		rc = true;
    		}
    		break;
    	case R.id.shuffle_mode_off:
    		if (playlist != null) {
	    		setPlayOrder(ShuffleMode.SEQUENTIAL, null);
	    		rc = true;
    		}
    		break;
    	case R.id.repeat_mode_off:
    		if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
	    		rc = true;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		rc = true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		rc = true;
    		}
    		break;
    	case R.id.goto_current_track:
    		if (playlist == null || audioService == null) {
    			Toast.makeText(this, R.string.no_current_track,
    					Toast.LENGTH_LONG).show();
    		} else {
	        	boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentTrackIndex();
				if (!playingPlaylist || currentTrack == -1) {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				} else {
		        	Intent intent = new Intent(this,
		        			Podcast8742_Episode.class);
		        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	intent.putExtra("TRACK_INDEX", 
		        			currentTrack);
		        	Podcast8742_PlaylistManager
		        	.setCurrentPlaylist(playlist);
		        	startActivity(intent);
				}
    		}
    		rc = true;
    		break;
    	// The scroll position is saved first so the rebuilt list can return to it.
    	case R.id.refresh: 
    		saveListState();
    		expandPlaylist();
        	rc = true;
        	AnalyticsHelper.sendEvent(
        			"Podcast", "Refresh", "Podcast8742");
        	AnalyticsHelper.logEvent("Podcast", "Refresh", null);
        	break;
    	}
    	// Items not handled here go to ActionBarHelper first and then to the superclass.
    	if (!rc) {
			if (ActionBarHelper.handleMenuItem(this, item)) {
				rc = true;
			} else {
				rc = super.onOptionsItemSelected(item);
			}
		}
    	return rc;
    }
  
	/**
	 * Only binds, with a START intent carrying player type 2; the reference arrives in
	 * AudioServiceConnection.
	 */
	final void startAudioService() {
		// If audio is not connected or connecting, bind to the audio service
	 	if (!audioConnected && !audioConnecting) {
	 		audioConnecting = true;
	 		
	 			Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.START",
	 	                null, Podcast8742.this, AudioService.class);
	 	        intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
	 	        bindService(intent, audioConnection,
	 	                Context.BIND_AUTO_CREATE);
	 	}
	}
	
	/**
	 * The track info result dialog is created under the literal id 2; NoTrackInfoRunnable removes
	 * id 3.
	 */
	private static final int DIALOG_TROUBLESHOOTING = 0, DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Id 3 is a cancellable progress dialog. Id 2 inflates trackInfoView, which is kept in a field
	 * for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		final String title;
		switch (id) {
		case DIALOG_TROUBLESHOOTING:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			title = getString(R.string.getting_track_info);
			pd.setMessage(title);
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TrackInfoLoadCancelListener(this));
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Podcast8742.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new TrackInfoOkListener(this))
			.setOnCancelListener(new TrackInfoCancelListener(this))
			.create();
			break;
		default:
			  dialog = super.onCreateDialog(id);
			   break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	   super.onPrepareDialog(id, dialog);
	   // Each optional row (artist, album, year, trackInfoShoutcast, description) shows its
	   // heading, divider and text together when its value is non-empty, and hides all three
	   // otherwise. The title always shows, with a placeholder when it is empty.
	   if (id == 2) {
		   if (showingTrackInfo && trackInfoView != null) {
			   TextView tx = (TextView) trackInfoView.findViewById(R.id.title_text);
			   if (tx != null) {
				   if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					   tx.setText(trackInfoTitle);
				   } else {
					   tx.setText(getString(R.string.track_has_no_title));
				   }
			   }
			   View heading2 = trackInfoView.findViewById(R.id.artist_heading);
			   View line2 = trackInfoView.findViewById(R.id.artist_line);
			   tx = (TextView) trackInfoView.findViewById(R.id.artist_text);
			   if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				   if (heading2 != null) {
					   heading2.setVisibility(View.VISIBLE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.VISIBLE);
				   }
				   if (tx != null) {
					   tx.setText(trackInfoArtist);
					   tx.setVisibility(View.VISIBLE);
				   }
				  
			   } else {
				   if (heading2 != null) {
					   heading2.setVisibility(View.GONE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.GONE);
				   }
				   if (tx != null) {
					   tx.setVisibility(View.GONE);
				   }
			   }
			   heading2 = trackInfoView.findViewById(R.id.album_heading);
			   line2 = trackInfoView.findViewById(R.id.album_line);
			   tx = (TextView) trackInfoView.findViewById(R.id.album_text);
			   if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				   if (heading2 != null) {
					   heading2.setVisibility(View.VISIBLE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.VISIBLE);
				   }
				   if (tx != null) {
					   tx.setText(trackInfoAlbum);
					   tx.setVisibility(View.VISIBLE);
				   }
				  
			   } else {
				   if (heading2 != null) {
					   heading2.setVisibility(View.GONE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.GONE);
				   }
				   if (tx != null) {
					   tx.setVisibility(View.GONE);
				   }
			   }
			   heading2 = trackInfoView.findViewById(R.id.year_heading);
			   line2 = trackInfoView.findViewById(R.id.year_line);
			   tx = (TextView) trackInfoView.findViewById(R.id.year_text);
			   if (trackInfoYear != null && trackInfoYear.length() > 0) {
				   if (heading2 != null) {
					   heading2.setVisibility(View.VISIBLE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.VISIBLE);
				   }
				   if (tx != null) {
					   tx.setText(trackInfoYear);
					   tx.setVisibility(View.VISIBLE);
				   }
				  
			   } else {
				   if (heading2 != null) {
					   heading2.setVisibility(View.GONE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.GONE);
				   }
				   if (tx != null) {
					   tx.setVisibility(View.GONE);
				   }
			   }
			   heading2 = trackInfoView.findViewById(R.id.shoutcast_heading);
			   line2 = trackInfoView.findViewById(R.id.shoutcast_line);
			   tx = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			   if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				   if (heading2 != null) {
					   heading2.setVisibility(View.VISIBLE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.VISIBLE);
				   }
				   if (tx != null) {
					   tx.setText(trackInfoShoutcast);
					   tx.setVisibility(View.VISIBLE);
				   }
				  
			   } else {
				   if (heading2 != null) {
					   heading2.setVisibility(View.GONE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.GONE);
				   }
				   if (tx != null) {
					   tx.setVisibility(View.GONE);
				   }
			   }
			   heading2 = trackInfoView.findViewById(R.id.description_heading);
			   line2 = trackInfoView.findViewById(R.id.description_line);
			   tx = (TextView) trackInfoView.findViewById(R.id.description_text);
			   if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				   if (heading2 != null) {
					   heading2.setVisibility(View.VISIBLE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.VISIBLE);
				   }
				   if (tx != null) {
					   tx.setText(trackInfoDescription);
					   tx.setVisibility(View.VISIBLE);
					   // Posted so the scroll runs after the dialog has been laid out.
					   final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					   if (scrollView != null) {
						   scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
					   }
				   }
				  
			   } else {
				   if (heading2 != null) {
					   heading2.setVisibility(View.GONE);
				   }
				   if (line2 != null) {
					   line2.setVisibility(View.GONE);
				   }
				   if (tx != null) {
					   tx.setVisibility(View.GONE);
				   }
			   }
			}
		 } else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams use the HTML loader unless the URI equals lastBadHtml. Asset tracks
			// read a file descriptor, and other tracks are loaded by URI.
			final AudioItem ai = trackInfoItem;
 		 	if (ai != null) {
				boolean isLiveStream;
				isLiveStream = ai.getTrackType().isLiveStream();
				if (isLiveStream) {
					if (differsFromLastHtml(ai.getUri())) {
						trackInfoItem = ai;
						StreamMetadataCallback callback = new StreamMetadataCallback(this, ai);
						HtmlLoadTask task = new HtmlLoadTask(callback);
						trackInfoTask = task;
						task.execute(ai.getUri());
					} else {
						this.onMetadataLoaded(ai, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = ai;
					Podcast8742_TrackInfoLoaderCallback callback = 
							new Podcast8742_TrackInfoLoaderCallback(this, ai);
					if (ai.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(
								callback);
						trackInfoTask = task;
						try {
							String uri = ai.getUri();
							String folder = playlist != null ? playlist.getAudioFolder() : null;
							String sep = "/";
							// The playlist folder is prefixed to the asset path. For example,
							// folder "f" and URI "a.mp3" give "f/a.mp3", and an empty folder
							// leaves the URI as it is.
							if (folder != null && !"".equals(folder)) {
								uri = folder + sep + uri;
							}
							AssetFileDescriptor fd = this.getAssets().openFd(uri);
							task.execute(fd);
						} catch (IOException x) {
							x.printStackTrace();
							// On failure the task and item are cleared, and the failure runnable
							// is posted so it runs after onPrepareDialog returns.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailedRunnable(this, ai));
							}
						}
						
					} else {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						task.execute(ai.getUri());
					}
				}
			} else {
 		 		// With no item, the posted runnable removes the progress dialog and shows a toast.
 		 		if (handler != null) {
 		 			handler.post(new NoTrackInfoRunnable(this));
 		 		}
 		 		AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
 		 	}
 		} else if (id == DIALOG_TROUBLESHOOTING) {
       	DialogFactory.prepareDialog(dialog);
      }
	}
 
    /**
     * Clears the task and item so a later save does not record a pending fetch. The result is then
     * posted to the handler.
     */
    void onMetadataLoaded(AudioItem audioItem, final StreamMetadata metadata) {
    	trackInfoTask = null;
    	trackInfoItem = null;
		if (handler != null) {
		 		handler.post(new MetadataLoadedRunnable(this, audioItem, metadata));
			}
	}
    
    /**
     * Metadata is compared by identity with StreamMetadata.empty(). A real result appends the song
     * title after a blank line, and a stream status of 0 reads as offline while any other value
     * reads as online. Artist, album and year are always blanked, and the description comes from
     * the item.
     */
    void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String newline = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
    		} else {
    			trackInfoTitle = audioItem.getTitle();
    		}
    		trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStreamStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline))
    				.append(newline)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metadata.getCurrentListeners()),
    						Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(metadata.getPeakListeners()))).append(newline)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(metadata.getMaxListeners()))).append(newline)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(metadata.getBitrate()))).toString();
    	} else {
    		trackInfoTitle = audioItem.getTitle();
    		trackInfoShoutcast = "";
    	}
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = audioItem.getDescription();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 	    
	}


	/**
	 * Binds this list screen to the audio service and adopts or installs the playlist. (The
	 * top-level AudioServiceConnection belongs to Podcast13037_Episode.)
	 */
	static final class AudioServiceConnection implements ServiceConnection {

		/**
		 * The owning activity; both callbacks write its fields directly.
		 */
		final Podcast8742 podcast;

		AudioServiceConnection(final Podcast8742 parent) {
			podcast = parent;
		}

		@Override
		public final void onServiceConnected(final ComponentName className,
				final IBinder service) {
			final LocalBinder<AudioService> binder = (LocalBinder<AudioService>) service;
			// The cast assumes the audio service returns a LocalBinder.
			podcast.audioService = binder.getReference();
			podcast.audioConnected = true;
			// Nothing is exchanged until this screen has a playlist; a playlist that neither is
			// empty nor matches is left in the service.
			if (podcast.playlist != null && podcast.audioService != null) {
				final Playlist currentList = podcast.audioService.getPlaylist();
				// An empty or missing service playlist is replaced by this screen's playlist.
				if ((currentList == null) || (currentList.size() == 0)) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
					podcast.audioService.setCacheEnabled(downloadEnabled);
				} else if (podcast.playlist.isSamePlaylist(currentList)) {
					// The service's instance is adopted, so rows reflect its state.
					podcast.playlist = currentList;
					podcast.audioService.setPlayerType(2);
					podcast.audioService.setCacheEnabled(downloadEnabled);
					final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentList);
					}
				}
				// Saves the list position now that the service reference is set.
				podcast.saveListState();
				// Auto-start waits for the service, so it is retried here through
				// updateListAdapter.
				if (podcast.pendingAutoStart) {
					podcast.updateListAdapter(podcast.getListView());
				}
			}
			// Rebuilds the menu so go-to-current visibility reflects the new service.
			podcast.invalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName arg0) {
			// Only the flag is cleared; audioService keeps its old reference.
			podcast.audioConnected = false;
		}
	}

	/**
	 * Binds this list screen to the cache service and hands the cache to the list adapter.
	 */
	static final class AudioCacheServiceConnection implements ServiceConnection {

		/**
		 * The owning activity whose cacheService, audioBound and adapter are updated.
		 */
		final Podcast8742 podcast;

		AudioCacheServiceConnection(final Podcast8742 parent) {
			podcast = parent;
		}

		@Override
		public final void onServiceConnected(final ComponentName className,
				final IBinder service) {
			// The cast assumes the cache service returns a LocalBinder.
			final LocalBinder<AudioCacheService> binder = (LocalBinder<AudioCacheService>) service;
			podcast.cacheService = binder.getReference();
			podcast.audioBound = true;
			// The cache file name is set before the adapter starts querying the service.
			podcast.cacheService.setItem("Podcast8742_cache.dat");
			// Caching is enabled on the audio service only when it holds this playlist.
			if (podcast.audioService != null && podcast.playlist != null
					&& podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setCacheEnabled(true);
			}
			final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
			if (adapter != null) {
				adapter.setCacheService(podcast.cacheService);
			}
			podcast.saveListState();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName arg0) {
			// Clears audioBound but keeps the cacheService field, cancels any metadata task and
			// removes the cache from the adapter.
			podcast.audioBound = false;
			if (podcast.metadataTask != null) {
				podcast.metadataTask.cancel(true);
				podcast.metadataTask = null;
			}
			final PlaylistAdapter2 adapter = (PlaylistAdapter2) podcast.getListAdapter();
			if (adapter != null) {
				adapter.setCacheService((CacheEntry) null);
			}
		}
	}

	/**
	 * Progress ticker for the list's seek bar, rescheduling every second while playing.
	 */
	static final class ProgressUpdateRunnable implements Runnable {

		/**
		 * The owning activity, read for the service, the seek bar and the time view.
		 */
		final Podcast8742 podcast;

		ProgressUpdateRunnable(final Podcast8742 parent) {
			podcast = parent;
		}

		@Override
		public final void run() {
			// Stops for good when the service or the seek bar is gone; onStop nulls the seek bar.
			if (podcast.audioService != null && podcast.seekBar != null) {
				final int position = podcast.audioService.getPosition();
				podcast.seekBar.setProgress(position);
				if (podcast.currentTimeView == null) {
					podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
				}
				if (podcast.currentTimeView != null) {
					// A position of -1 shows "0:00"; any other value is formatted as a duration in
					// milliseconds.
					podcast.currentTimeView.setText(position != -1
							? FormatUtils.formatDurationMillis(position) : "0:00");
				}
				// Reschedules 1000 ms later only while playing, so a pause ends the ticking until
				// something posts it again.
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
				}
			}
		}
	}

	/**
	 * Dismisses the loading dialog and tells the user the track info could not be fetched.
	 */
	static final class NoTrackInfoRunnable implements Runnable {

		/**
		 * The owning activity whose dialog is removed and toast shown.
		 */
		final Podcast8742 podcast;

		NoTrackInfoRunnable(final Podcast8742 parent) {
			podcast = parent;
		}

		@Override
		public final void run() {
			// removeDialog drops the cached progress dialog, so the next showDialog creates a new
			// one.
			podcast.removeDialog(3);
			Toast.makeText(podcast, R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The track info dialog's OK button clears the flag, so the dialog is not shown again.
	 */
	static final class TrackInfoOkListener implements DialogInterface.OnClickListener {

		/**
		 * The owning activity whose showingTrackInfo flag is cleared.
		 */
		final Podcast8742 podcast;

		TrackInfoOkListener(final Podcast8742 parent) {
			podcast = parent;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			// With the flag cleared, onSaveInstanceState no longer records the scroll offset and
			// onPrepareDialog leaves the rows untouched.
			podcast.showingTrackInfo = false;
		}
	}

	/**
	 * Cancelling the track info dialog clears the same flag.
	 */
	static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

		/**
		 * The owning activity whose showingTrackInfo flag is cleared.
		 */
		final Podcast8742 podcast;

		TrackInfoCancelListener(final Podcast8742 parent) {
			podcast = parent;
		}

		@Override
		public final void onCancel(final DialogInterface dialog) {
			// The back key and the OK button have the same effect on the saved state.
			podcast.showingTrackInfo = false;
		}
	}
}
