/*
 * Shows a list of radio tracks with play, pause and stop controls that drive a bound audio
 * service. onCreate either asks the playlist manager service to load a saved playlist, when the
 * track resources are expandable, or builds one directly from resource arrays. Manager results
 * arrive through a receiver that calls refreshList and syncServicePlaylist. onStart binds the
 * service and registers three receivers; onStop saves the playlist, unbinds and unregisters, so
 * the receivers live only between the two calls. Commands go out as intents, the service's
 * broadcasts update the title, clock, bar and buttons, and dialog and track-info state survives
 * recreation through the saved bundle.
 */
package com.mivorio.dev137114.app134164;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

// --- CLASSIC INTERFACE (ListActivity w/separate player controls) ---
public class Radio1179 extends SherlockListActivity implements View.OnClickListener {
	// Controls & playlist loading/expanding
	Playlist playlist;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistLoadTask playlistLoadTask;
	/**
	 * True when the track resources can be expanded by the playlist manager. The playlist is then
	 * loaded or expanded by that service and saved on each onStop, instead of being built in
	 * place. It is restored from the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a create with no saved state; refreshList clears it after its single auto-play
	 * check, which needs the service bound.
	 */
	boolean firstLoad;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * Keeps the refresh item in the options menu; it is set only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before the menu existed; onCreateOptionsMenu shows it once
	 * refreshItem is found.
	 */
	private boolean refreshPending;
	/**
	 * Null when the menu has not been built or has no refresh action; show and hide then only
	 * change refreshPending.
	 */
	private MenuItem refreshItem;
	/**
	 * These three flags and shareAllowed gate both the context menu entries and their handlers;
	 * the ringtone entry also needs telephony.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	// Options & playback modes
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	
	// Track info
	private View trackInfoView;
	/**
	 * Whether the track info dialog is up. It decides whether onPrepareDialog fills dialog 2, and
	 * it is saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info dialog 3 is fetching; it is cleared when the fetch ends, fails or is
	 * cancelled.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Together with the fields below, this holds the text of the track info dialog; a null or
	 * empty field hides its heading, line and text in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, saved only while the dialog is showing; it reads 0 after a
	 * create without it.
	 */
	int trackInfoScrollY;
	/**
	 * The running fetch. The cancel listener and onDestroy cancel it, and applyTrackInfo clears
	 * it.
	 */
	TrackInfoLoader trackInfoTask;
	/**
	 * The URI that hasNewTrackHtml compares against; a live item with exactly this URI skips the
	 * HTML fetch and gets empty metadata.
	 */
	volatile String lastBad7Html;
	
	/**
	 * Set through the player connection. It is null until that runs and is nulled again in
	 * onDestroy, and the receivers read it directly.
	 */
	AudioService audioService;
	/**
	 * When this is null, cache actions go out as service intents instead of direct calls.
	 */
	AudioCacheService cacheService;
	boolean cacheActive;
	
	/**
	 * Made and registered in onStart, unregistered and nulled in onStop, like the two receivers
	 * below.
	 */
	private Radio1179$AudioServiceReceiver audioServiceReceiver;
	private Radio1179$SetRingtoneReceiver setRingtoneReceiver;
	private Radio1179$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Stays -1 until onCreate reads the theme index; onStart reapplies it.
	 */
	int themeId = -1;
	/**
	 * True while connected to the audio service; together with bindPending it keeps onStart and
	 * playTrack from binding twice.
	 */
	boolean bound = false;
	
	/**
	 * One toast reused by setStatus, so a new message replaces the old one instead of queueing
	 * behind it.
	 */
	private Toast statusToast = null;
	/**
	 * The last text given to setTrackTitle. It is saved and restored with the bundle, and the
	 * receivers compare it with the no-track string.
	 */
	String statusText;
	
	// Main list
	private boolean retainingConfig;
	/**
	 * Added to every list position to get a playlist index, in the click, context menu and item
	 * handlers alike.
	 */
	private int listOffset;
	/**
	 * When false, the share item is removed from the options menu.
	 */
	private boolean share_enabled = false;
	
	boolean dirty = false;
	boolean purchaseRequired = false;
	PendingOperation pendingOperation;
	
	/**
	 * A Handler made without a Looper binds to the thread that creates it, here the main thread
	 * that builds the activity, so posted runnables run there.
	 */
	private final Handler mainHandler = new Handler();
	
	// Player controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Looked up lazily, cleared in onStop, and found again by updateNowPlaying or resetPosition.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	
	// Activity category
	private static final String AUDIO_CATEGORY = "Radio";
	
	private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();    
	
	private int displayRotation = -1;
	static boolean sEnabled = true;
	
	/**
	 * Sends the playlist item at index to the ringtone service as a RingtoneManager type. It
	 * refuses with a toast when external storage is not mounted, when there is no playlist or no
	 * item at index, when the item is a live stream, or when a ringtone is asked for on a device
	 * without telephony. The service replies by broadcast to the ringtone receiver.
	 * getSoundTypeName throws for any mode other than ringtone, notification or alarm, so mode
	 * must be one of those three.
	 */
	private void setTrackAs(int index, int mode) {
		String state = android.os.Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem selectedItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(mode));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && mode == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item and its folder travel as extras, so the service needs no
							// access to this screen's playlist.
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_ITEM", selectedItem);
							serviceIntent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							serviceIntent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_TYPE", mode);
							startService(serviceIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(mode)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the views and then gets a playlist in one of three ways: it waits on a load the
	 * manager already has running, it starts a load from the JSON file, or it builds the playlist
	 * from resource arrays and shows it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into a stub. An inflated id of -1 (View.NO_ID) lets the
		// root keep the id from its own layout, and if inflation yields nothing the stub is
		// hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View stubInflated = stub.inflate();
			if (stubInflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubInflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Leave the default color
					}
				}
			}
		}

		// Each button is looked up only if still unset, and its clicks come back to onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		AnalyticsHelper.initialize(this);
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// Decode the background scaled down to fit within 1024x1024
			Resources r = getResources();
			// Two-pass decode. The first pass reads only the bounds, calculateInSampleSize picks a
			// power-of-two step from them for 1024x1024, and the second pass decodes at that step.
			// A step of 2 halves each side, so a 2048x1536 image would decode at 1024x768.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(r, R.drawable.radio1179_background_image, options);
			options.inSampleSize = BitmapHelper.calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.radio1179_background_image, options);
			if (bitmap != null) {
				backgroundImage.setImageBitmap(bitmap);
			}
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			int color = 0x7f333333;
			frosting.setBackgroundColor(color);
		}
		
		// Reads back what onSaveInstanceState wrote, and the keys must match that method's.
		// setTrackTitle is called so that the new title view shows the restored text.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// The bundle key differs from the field name, so both methods must be changed
			// together.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		firstLoad = (savedInstanceState == null);

		// A load or expansion already running, for example across a rotation, is left alone, and
		// its broadcast will deliver the playlist.
		if (!Radio1179_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio1179_track_types, R.array.Radio1179_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A day-long max age is sent only when no info dialog is showing or being fetched;
				// otherwise 0 is sent.
				long cachePeriod = 0;
				if (!showingTrackInfo && gettingTrackInfo == null) {
					cachePeriod = DateUtils.DAY_IN_MILLIS;
				}
				// Load playlist from file...
				Intent intent = new Intent("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.LOAD", null, this, Radio1179_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Radio1179_playlist.json");
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS", cachePeriod);
				startService(intent);
			} else {
				// This playlist is built with its tracks and shown at once; no manager broadcast
				// follows.
				playlist = new PlaylistBuilder(this)
					.setFolder("Radio1179/radio_playlist_134164_137114_1179")
					.setTracks(this, R.array.Radio1179_track_files, R.array.Radio1179_track_titles, R.array.Radio1179_track_descriptions, R.array.Radio1179_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setShuffleMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityClassName(getClass().getName())
					.build();
				refreshList(list);
			}
		} else {
			// Only on a fresh create; after recreation these flags come from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio1179_track_types, R.array.Radio1179_track_files);
			}
			// An expansion that is still running gets its spinner back; PLAYLIST_EXPANDED or its
			// error hides it.
			if (Radio1179_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then change music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentLayout);
		
		LifecycleTracker.onCreate();
			
		LifecycleTracker.register(this);
			
		// The rotation is read once here, when the activity is created.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The item id carries the list position and the group encodes the action: FIRST for ringtone,
	 * +1 notification, +2 alarm, +3 share and +5 track info. onContextItemSelected adds listOffset
	 * again to reach the playlist index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(Menu.FIRST + 5, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, as tested by hasTelephony.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(Menu.FIRST, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(Menu.FIRST + 1, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(Menu.FIRST + 2, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(Menu.FIRST + 3, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows str in the shared toast, created on first use. Null or empty text does nothing.
	 */
	private void setStatus(String str) {
		if (str != null && str.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(str);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getSoundTypeName(int mode) {
		String str;
		switch (mode) {
			case RingtoneManager.TYPE_RINGTONE:
				str = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				str = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				str = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + mode);
		}
		return str;
	}

	/**
	 * The item id is the list position stored by onCreateContextMenu, and the group selects the
	 * action. An id of -1 and unknown groups go to the superclass; every group handled here
	 * reports true, even when its guard skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				case Menu.FIRST:
					// Each permission flag is checked again here, not only when the menu was
					// built.
					if (ringtoneAllowed) {
						setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case Menu.FIRST + 1:
					if (notificationAllowed) {
						setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case Menu.FIRST + 2:
					if (alarmAllowed) {
						setTrackAs(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case Menu.FIRST + 3:
					if (shareAllowed) {
						Intent shareIntent = null;
						// Show share action
						if (playlist != null) {
							// Unlike setTrackAs, the index is not checked with isValidIndex before
							// getItem.
							AudioItem sel_item = playlist.getItem(index);
							if (sel_item != null) {
								String message = nowPlayingText(sel_item);
								if (message.length() == 0) {
									message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case Menu.FIRST + 5:
					if (playlist != null) {
						AudioItem sel_item = playlist.getItem(index);
						if (sel_item != null) {
							// Stores the item and opens the progress dialog; onPrepareDialog(3)
							// starts the fetch for gettingTrackInfo.
							gettingTrackInfo = sel_item;
							showDialog(3);
						}
					}
					break;
				case Menu.FIRST + 10:
					if (playlist != null) {
						AudioItem sel_item = playlist.getItem(index);
						// Only downloadable items that are not live streams qualify. A bound cache
						// service is called directly, otherwise a DOWNLOAD intent starts it, and
						// the third download argument takes the same value as the intent's
						// AUTOPLAY extra: true here, false in the next group.
						if (sel_item != null && sel_item.isDownloadable() && !sel_item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(sel_item.getUri(), false, true);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", sel_item.getUri());
								serviceIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
							AnalyticsHelper.sendEvent(AUDIO_CATEGORY, "Play", "Radio1179");
						}
					}
					break;
				case Menu.FIRST + 11:
					if (playlist != null) {
						AudioItem sel_item = playlist.getItem(index);
						if (sel_item != null && sel_item.isDownloadable() && !sel_item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(sel_item.getUri(), false, false);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", sel_item.getUri());
								serviceIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
					break;
				case Menu.FIRST + 12:
					if (playlist != null) {
						// Cancelling needs a bound cache service; without one nothing happens.
						if (cacheService != null) {
							AudioItem sel_item = playlist.getItem(index);
							if (sel_item != null) {
								cacheService.cancel(sel_item.getUri());
							}
						}
					}
					break;
				case Menu.FIRST + 13:
					// Groups +13 and +14 both play the track at the index.
					playTrack(index);
					AnalyticsHelper.sendEvent(AUDIO_CATEGORY, "Play", "Radio1179");
					break;
				case Menu.FIRST + 14:
					playTrack(index);
					AnalyticsHelper.sendEvent(AUDIO_CATEGORY, "Play", "Radio1179");
					break;
				case Menu.FIRST + 15:
					if (audioService != null) {
						boolean currentTrack = false;
						if (playlist != null) {
							// Pause and stop act only on the track the service is playing from
							// this same playlist; other rows are ignored.
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
								currentTrack = true;
							}
						}
						if (currentTrack) {
							audioService.setPlayerType(3);
							audioService.setContinuousPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case Menu.FIRST + 16:
					if (audioService != null) {
						boolean currentTrack = false;
						if (playlist != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
								currentTrack = true;
							}
						}
						if (currentTrack) {
							audioService.setPlayerType(3);
							audioService.setContinuousPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case Menu.FIRST + 17:
					if (audioService != null && playlist != null) {
						boolean currentTrack = false;
						// For the current track, playback seeks to 0 and the cached size is
						// zeroed. For any other track only the size is zeroed, which needs the
						// cache service, and the rows redraw whenever either happened.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							currentTrack = true;
							audioService.setPlayerType(3);
							audioService.setContinuousPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setSize(playlist.getItemUri(index), 0);
							}
						} else {
							if (cacheService != null) {
								cacheService.setSize(playlist.getItemUri(index), 0);
								currentTrack = true;
							}
						}
						if (currentTrack) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case Menu.FIRST + 18:
					if (playlist != null) {
						AudioItem sel_item = playlist.getItem(index);
						if (sel_item != null) {
							// Like download, delete is a direct call when the cache service is
							// bound, otherwise an intent.
							if (cacheService != null) {
								cacheService.delete(sel_item.getUri());
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", sel_item.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Dialog ids: 0 comes from DialogFactory, 2 is the track info view and 3 is the indeterminate
	 * progress shown while info loads. trackInfoView is kept so that onPrepareDialog and
	 * onSaveInstanceState can reach the dialog's views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OkClickListener(this))
					.setOnCancelListener(new CancelListener(this));
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new ProgressCancelListener(this));
				dialog = pd;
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
		// The title falls back to the no-title string. Each other section has a heading, a line
		// and a text: an empty value hides all three, and a value shows them with the text set.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							title.setText(getString(R.string.track_has_no_title));
						} else {
							title.setText(trackInfoTitle);
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artist != null) {
							artist.setVisibility(View.GONE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artist != null) {
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (album != null) {
							album.setVisibility(View.GONE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (album != null) {
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (year != null) {
							year.setVisibility(View.GONE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (year != null) {
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcast != null) {
							shoutcast.setVisibility(View.GONE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) {
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Posted rather than run at once, so the scroll happens after the
								// dialog's views have been filled.
								sv.post(new ScrollToBottomRunnable(this, sv));
							}
						}
					}
				}
			}
		} else if (id == 3) {
			// Preparing dialog 3 starts the fetch. Live streams fetch HTML only when the URI
			// differs from lastBad7Html, and otherwise empty metadata goes straight to
			// applyTrackInfo. Asset items open a file descriptor, other items load metadata by
			// URI, and each task reports to a callback bound to the item.
			AudioItem item = gettingTrackInfo;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (hasNewTrackHtml(item.getUri())) {
						gettingTrackInfo = item;
						TrackInfoHtmlCallback callback = new TrackInfoHtmlCallback(this, item);
						HtmlLoadTask task = new HtmlLoadTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						applyTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					gettingTrackInfo = item;
					TrackInfoResultCallback tc_callback = new TrackInfoResultCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(tc_callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getAudioFolder() : null;
							// Folder "a" with uri "b.mp3" gives "a/b.mp3"; a null or empty folder
							// leaves the uri as it is.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (mainHandler != null) mainHandler.post(new TrackInfoErrorRunnable(this, item));
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(tc_callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item, NoTrackInfoRunnable removes dialog 3 and shows a toast.
				if (mainHandler != null) {
					mainHandler.post(new NoTrackInfoRunnable(this));
				}
				AnalyticsHelper.logEvent(AUDIO_CATEGORY, "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The provider gets its share intent once, when the menu is built, so it holds the text of
		// that moment.
		if (share_enabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addCommonMenuItems(inflater, menu);
		
		// refreshItem is kept for the spinner, and a spinner requested earlier is shown now.
		// Without the refresh action the item is removed and refreshItem becomes null.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * True when no TelephonyManager is returned, treating the device as capable; false only for
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The text comes from the service's now-playing text when the service has a track, skipping
	 * the no-track string, with the item's URI appended if the item shares it. Otherwise it comes
	 * from this playlist's current item, and otherwise from listening_to with the screen title.
	 * For example, now-playing "Song" on a URI-sharing item gives listening_to("Song"), a space
	 * and the URI.
	 */
	private Intent createShareIntent() {
		String message = "";
		
		boolean playing_remote = false;

		if (audioService != null) {
			if (audioService.hasCurrentTrack()) {
				playing_remote = true;
				String key = audioService.getNowPlayingText();
				if (key != null && key.length() > 0) {
					if (!key.equals(getString(R.string.no_track))) {
						message = getString(R.string.listening_to, key);
					}
				}
				AudioItem remote_item = audioService.getCurrentItem();
				if (remote_item != null) {
					if (remote_item.shareIncludesUri()) {
						if (message.length() > 0) {
							message += " ";
						}
						message += remote_item.getUri();
					}
				}
			}
		}
		
		if (!playing_remote) {
			if (playlist != null) {
				if (playlist.getCurrentTrackIndex() != -1) {
					AudioItem item = playlist.getCurrentItem();
					message = nowPlayingText(item);
				}
			}
		}
		
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		return shareIntent;
	}
	
	/**
	 * Without a menu item yet, only refreshPending is set, and onCreateOptionsMenu shows the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * refreshPending is cleared even with no item, so a spinner requested before the menu existed
	 * is not shown after the work ends.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Reload & expand playlist
				saveListPosition();
				expandPlaylist();
				AnalyticsHelper.sendEvent(AUDIO_CATEGORY, "Refresh", "Radio1179");
				AnalyticsHelper.logEvent(AUDIO_CATEGORY, "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so ActionBarHelper and the superclass
				// still see them.
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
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
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Checked in order: this method, then ActionBarHelper, then the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Pause shows and play hides only when has_track is true and the service holds this playlist;
	 * in every other case play shows. The buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean has_track) {
		boolean show_as_pause = false;
		if (has_track && isPlayingThisPlaylist()) {
			show_as_pause = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show_as_pause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show_as_pause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for any non-null URI other than lastBad7Html; a null URI gives false.
	 */
	boolean hasNewTrackHtml(String item_uri) {
		boolean has_new_html = false;
		if (item_uri != null) {
			if (!item_uri.equals(lastBad7Html)) {
				has_new_html = true;
			}
		}
		return has_new_html;
	}

	/**
	 * Needs a bound cache service and a non-empty URI, then checks whether a file exists at the
	 * path the service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Selects the index, hands the playlist to the service and sends a play intent carrying the
	 * index. It does nothing without an item at the index or a bound service. Clearing
	 * trackTitleView makes updateNowPlaying, which sets the title only while that view is null,
	 * write the new title.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem clickedItem = playlist != null ? playlist.getItem(index) : null;
		if (clickedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				audioService.setContinuousPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitleView = null;
				// When not bound, a bind with the same intent is requested and bindPending is set.
				if (!bound) {
					bindPending = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Builds "title (album, artist, year)" from the non-empty parts, adds the URI when the item
	 * shares it, and wraps the result in listening_to. A title "Song" with artist "Band", year
	 * "1999" and no album gives "Song (Band, 1999)". With no title the URI alone is used, and a
	 * null item still gives the wrapped string with an empty name.
	 */
	private String nowPlayingText(AudioItem item) {
		String name = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean has_album = (album != null && album.length() > 0) ? true : false;
				boolean has_artist = (artist != null && artist.length() > 0) ? true : false;
				boolean has_year = (year != null && year.length() > 0) ? true : false;
				if (has_album || has_artist || has_year) {
					title += " (";
					if (has_album) {
						title += album;
						if (has_artist) {
							title += ", " + artist;
						}
						if (has_year) {
							title += ", " + year;
						}
					} else if (has_artist) {
						title += artist;
						if (has_year) {
							title += ", " + year;
						}
					} else if (has_year) {
						title += year;
					}
					title += ")";
				}
				name = title;
				if (item.shareIncludesUri()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += item.getUri();
				}
			} else {
				String desc = item.getUri();
				if (desc != null && desc.length() > 0) {
					name = item.getUri();
				} else {
					name = "";
				}
			}
		}
		return getString(R.string.listening_to, name);
	}
	
	/**
	 * The view is found lazily; when the layout has none the call does nothing.
	 */
	void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * statusText is stored even when the view is missing, so it survives for saving and for the
	 * receivers' no-track check.
	 */
	final void setTrackTitle(String title) {
	    statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
	}
	
	/**
	 * The mode goes to both this screen's playlist and the service's, which may be a different
	 * playlist. The mode name is then stored under PLAYLIST_MODE, and commit writes it before
	 * returning. A non-empty message is toasted.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
		}
		// Save option to preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137114.app134164.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			setStatus(message);
		}
	}
	
	/**
	 * Follows the same pattern for repeat, stored under REPEAT_MODE. A later reload through the
	 * manager receiver still sets the playlist's repeat back to OFF.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137114.app134164.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			 setStatus(message);
		}
	}

	/**
	 * The intent carries no playlist; it goes through the manager's static slot, which is filled
	 * before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.SAVE", null, this, Radio1179_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Radio1179_playlist.json");
		Radio1179_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Builds a playlist shell with folder, modes and class name but no tracks, places it in the
	 * manager's slot, and asks the manager to fill it from the four resource arrays and save it.
	 * The spinner shows now and hides on PLAYLIST_EXPANDED or ERROR_EXPANDING. If the builder
	 * yields null, a toast appears and the list redraws with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio1179_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setFolder("Radio1179/radio_playlist_134164_137114_1179")
	        .setSource(PlaylistSource.AUTOMATIC)
	        .setShuffleMode(getPlaylistMode())
	        .setRepeatMode(RepeatMode.OFF)
	        .setActivityClassName(getClass().getName())
	        .build();
		if (newPlaylist != null) {
			Radio1179_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID", R.array.Radio1179_track_files);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio1179_track_titles);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio1179_track_descriptions);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio1179_track_types);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Radio1179_playlist.json");
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			refreshList(list);
		}
	}

	/**
	 * Order: this playlist's mode, else the service's mode, else SEQUENTIAL.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode playlistMode = null;
	    if (playlistMode == null) {
	    	if (playlist != null) {
	    		playlistMode = playlist.getShuffleMode();
	    	} else if (audioService != null) {
	    		playlistMode = audioService.getShuffleMode();
	    	} else {
	    		playlistMode = ShuffleMode.SEQUENTIAL;
	    	}
	    }
	    return playlistMode;
	}
	
	/**
	 * False unless both the service and a playlist exist and isSamePlaylist matches; the receivers
	 * use it to ignore other playlists.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playing_this;
		if (audioService != null && playlist != null) {
			playing_this = playlist.isSamePlaylist(audioService.getPlaylist());
		} else {
			playing_this = false;
		}
		return playing_this;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its playlist. It then restores the
	 * scroll position from saveListPosition, with 0 and 0 showing the top.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter2(this, playlist, null, R.layout.radio_list_row_radio1179));
			} else {
				PlaylistAdapter2 adapter = (PlaylistAdapter2) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Auto-play runs at most once per fresh start, and only once the service is bound. It
			// plays if the service is stopped, or paused on another playlist. firstLoad stays set
			// while the service is missing.
			if (firstLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// If the service is paused on this same playlist, there is no auto-play, so a
				// paused track is not restarted.
				if (audioService.isStopped()
						|| (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	// Hands the reloaded playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds the very object being replaced, no index is recomputed;
				// only the state copy and the swap happen.
				if (!servicePlaylist.isSameInstance((Object) playlist)) {
					// A different playlist in the service is left alone: the method returns before
					// changing anything.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int position = servicePlaylist.getCurrentTrackIndex();
					// The service's index is kept if it still points at the playing item.
					// Otherwise the item is searched in the new list, first as an item and then by
					// URI, and -1 leaves the new list's index as built. If the service's index 4
					// no longer points at X and the new list has X at 6, the new index is 6.
					if (position == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
						AudioItem remote_item = audioService.getCurrentItem();
						if (remote_item != null) {
							position = newPlaylist.indexOfItem(remote_item);
							if (position == -1) {
								position = newPlaylist.indexOfUri(remote_item.getUri());
							}
						} else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// The state is copied whenever the service had a playlist, whether or not it was
				// the same instance.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the service had no playlist, in which case it simply adopts the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(3);
		}
	}
	
	/**
	 * Saves the first visible row and its pixel offset, 0 when no row is laid out, to this
	 * activity's private preferences, along with the playlist's state and current index.
	 * refreshList reads listIndex and listTop back.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		int top = (firstItem == null) ? 0 : firstItem.getTop();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    // The list position is turned into a playlist index the same way as in the context menu.
	    int clicked_item = position + listOffset;
	    
	    if (clicked_item >= 0) {
	    	playTrack(clicked_item);
	    	AnalyticsHelper.sendEvent(AUDIO_CATEGORY, "Play", "Radio1179");
	    }
	    
	    super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so refreshList can restore the same scroll position next time.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// LifecycleTracker is told of a restart only for expandable playlists.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes do not move the list back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so onResume applies it if the activity resumes without being
		// recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Keys must match those read in onCreate and onRestoreInstanceState.
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the key is left
		// out and onCreate reads 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scroller = trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					trackInfoScrollY = scroller.getScrollY();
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Set when a bind is requested, so onStart does not bind a second time before the connection
	 * reports; onStop clears it.
	 */
	private boolean bindPending = false;

	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Binds only when neither bound nor pending. The bind intent carries player type 3, the
		// same value every call here passes to setPlayerType.
		if (!bound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is made and registered only if missing, and onStop unregisters and nulls
		// it, so start and stop calls stay balanced.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio1179$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio1179$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137114.app134164.Radio1179.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio1179$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Refreshes the controls in case the service is already bound; without a service it does
		// nothing.
		updateNowPlaying();

		AnalyticsHelper.trackActivityView(this, AUDIO_CATEGORY);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on each stop unless a save is already running.
		if (playlistExpandable) {
			if (!Radio1179_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		// Resets both flags so the next onStart binds again; a bind still pending is released too.
		if (bound || bindPending) {
			unbindService(playerConnection);
			bound = false;
			bindPending = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The views are dropped, so the next updateNowPlaying looks them up again and rewrites the
		// title.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		AnalyticsHelper.onActivityStop(this);
	}
	
	/**
	 * Acts only when the service holds this playlist. With a current track it sets the title (only
	 * while the title view is unknown), the bar's max, and the clock, where a position of -1 shows
	 * 0:00; while playing, positionUpdater runs one second later. Without a track the clock
	 * resets, and the buttons follow isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				if (seekBar == null) {
					seekBar = (SeekBar) findViewById(R.id.seekbar);
				}
				// The bar shows the position in ms, so its max is the duration (0 for a live stream).
				if (seekBar != null && audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
				}
				int pos = audioService.getPosition();
				if (pos != -1) {
					setTimeText(FormatUtils.formatDurationMillis(pos));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// Posted on the time view, so the view must have been found first; the
						// delay is in milliseconds.
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Zeroes the bar, looking it up lazily, and sets the clock to 0:00.
	 */
	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void startPositionTimer() {
		// Needs both the timer and the time view. The blink stops and the time view is shown
		// steadily; it blinks only while paused.
		if (positionTimer != null && currentTimeView != null) {
			positionTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The reverse of startPositionTimer: it starts the ticker and does not change the time view's
	 * visibility.
	 */
	void pausePositionTimer() {
		if (positionTimer != null) {
			positionTimer.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Hands this screen's playlist to the service and plays its current index, or
					// index 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(3);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 3);
					startService(intent);
					AnalyticsHelper.sendEvent(AUDIO_CATEGORY, "Play", "Radio1179");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
			} else if (id == R.id.prev) {
				// Previous and next go to the service when it holds this playlist; otherwise only
				// the local selection moves and the rows redraw, with nothing played.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two shuffle modes and toasts the new state.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. No playlist counts as
				// OFF, so the first tap sets ONE_TRACK.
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
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves
	}
	
	/**
	 * Ends the fetch by clearing the task and item, then posts delivery to the main thread through
	 * mainHandler.
	 */
	void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		gettingTrackInfo = null;
		if (mainHandler != null) {
			mainHandler.post(new DeliverTrackInfoCallback(this, item, metadata));
		}
	}

	/**
	 * Fills the dialog fields. Metadata other than null and the empty sentinel, which is compared
	 * by identity, gives the item title plus the song title after a blank line, and a status block
	 * in which a stream status of 0 reads offline and any other value online. Otherwise only the
	 * item title is used. Artist, album and year are emptied every time, so onPrepareDialog hides
	 * them.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(separator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(separator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(separator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(separator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any running fetch and drops the service, the pending item and the background
		// image's drawables.
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The ticker runs ThumbnailVisibilityTask; pausePositionTimer starts it and startPositionTimer
	 * stops it.
	 */
	ProgressTicker positionTimer = new ProgressTicker(new ThumbnailVisibilityTask(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateTask(this);

	/**
	 * A playlist load that onStop cancels. Nothing in the app starts one, so the field stays null.
	 */
	interface PlaylistLoadTask {
		boolean cancel(boolean mayInterruptIfRunning);
	}

	/**
	 * An operation held back until a purchase. Nothing sets or reads the field.
	 */
	static final class PendingOperation {
	}

	/**
	 * Dismisses the progress dialog and tells the user the track info could not be fetched.
	 * (Nested: Podcast8742 uses the same name for its own.)
	 */
	static final class NoTrackInfoRunnable implements Runnable {
		final Radio1179 radio;

		NoTrackInfoRunnable(Radio1179 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			// removeDialog dismisses dialog 3 and discards it, so the next showDialog(3) builds it
			// again.
			radio.removeDialog(3);
			Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cancelling the progress dialog stops the track info fetch. (Nested: Podcast657 uses the same
	 * name for its own.)
	 */
	static final class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener {
		final Radio1179 radio;

		ProgressCancelListener(Radio1179 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(android.content.DialogInterface dialog) {
			// Does nothing when no fetch has started.
			if (radio.trackInfoTask != null) {
				// Cancelling with true allows the running task to be interrupted; the task and
				// item are cleared so the next request starts afresh.
				radio.trackInfoTask.cancel(true);
				radio.trackInfoTask = null;
				radio.gettingTrackInfo = null;
				radio.removeDialog(3);
			}
		}
	}
}
