/*
 * Activity that shows one episode of the shared podcast playlist and controls its playback and
 * caching. onStart takes the playlist from the playlist manager, shows the current track, binds to
 * the audio and cache services and registers three receivers. onStop saves the cache, unbinds and
 * unregisters, so both service references are null between a stop and the next connection
 * callback. The shown index currentTrack yields the URI from getCurrentFile, which keys cache
 * status, receiver filtering and menu visibility. Menu actions call the bound services directly,
 * or send the matching start-service intent when the cache is unbound.
 */
package com.mivorio.dev137114.app134164;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast657_Episode extends SherlockActivity {
	/**
	 * Static, so it applies to every instance. When false, the download, cancel and delete items
	 * stay hidden.
	 */
	private static boolean downloadsEnabled = true;
	private TextView totalTimeText;
	TextView currentTimeText;
	SeekBar seekBar;
	private TextView statusText;

	/**
	 * Stays -1 until onCreate looks it up. A negative result leaves the app name as the action bar
	 * title.
	 */
	int appIndex = -1;

	private View controlsView;
	private ImageView coverImage;
	private ImageButton playButton, pauseButton;
	/**
	 * Package-private, like several fields below, because the receivers and connection classes
	 * read and assign it directly.
	 */
	ProgressBar downloadProgress;

	Playlist playlist;
	/**
	 * -1 means no track is shown. The value is saved under "Track" in onSaveInstanceState.
	 */
	int currentTrack = -1;

	private boolean shareEnabled = false;

	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Looks the bar up lazily because onStop clears the cached reference.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * STREAM is only the initial value. onStart replaces it with the preference on every start.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;

	static private HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Created with the activity, so posted tasks such as ClearStatusTask run on the thread that
	 * created the activity.
	 */
	final Handler handler = new Handler();

	private PlayClickListener2 playClickListener = new PlayClickListener2(this, (byte) 0);
	private PauseClickListener2 pauseClickListener = new PauseClickListener2(this, (byte) 0);

	/**
	 * The cache's status wins unless it is NONE or the cache is unbound. For example, a cached
	 * DOWNLOADED with currentStatus PLAYING gives DOWNLOADED, and a cached NONE gives PLAYING.
	 */
	final CacheStatus resolveStatus(String file, CacheStatus currentStatus) {
		CacheStatus status;
		if (audioCache != null) {
			status = audioCache.getStatus(file);
		} else {
			status = CacheStatus.NONE;
		}
		if (status == CacheStatus.NONE)
			status = currentStatus;
		return status;
	}

	/**
	 * Does nothing without a playlist or an item at the index, and then currentTrack is unchanged.
	 * Otherwise it fills the text views, sets status, duration and saved position, refreshes the
	 * menus and syncs the buttons with the audio service's current state.
	 */
	void showTrack(int track) {
		if (playlist != null) {
			AudioItem nowPlaying = playlist.getItem(track);
			if (nowPlaying != null) {
				currentTrack = track;

				String title = nowPlaying.getTitle();
				String description = nowPlaying.getDescription();

				String pubDate = "";
				if (nowPlaying.getPubDate() != null && nowPlaying.getPubDate().length() > 0) {
					Date date = DateParser.parse(nowPlaying.getPubDate());
					Date now = new Date();
					if (date != null) {
						// Gives a relative span with minute resolution. A date that DateParser
						// cannot parse is shown as its raw text.
						CharSequence timeSpan = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
								60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						pubDate = timeSpan.toString();
					} else {
						pubDate = nowPlaying.getPubDate();
					}
				}

				TextView tv = (TextView) findViewById(R.id.title_text);
				if (tv != null)
					tv.setText(title);

				String trackText;
				tv = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The index is shown one-based, so track 0 of a 12-item playlist reads as 1 of
					// 12.
					trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (tv != null) {
						tv.setText(trackText);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				tv = (TextView) findViewById(R.id.date_text);
				if (pubDate != null && pubDate.length() > 0) {
					if (tv != null) {
						tv.setText(pubDate);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				tv = (TextView) findViewById(R.id.description_text);
				if (tv != null) {
					if (description != null) {
						tv.setText(description);
					} else {
						tv.setText(getString(R.string.no_description));
					}
				}

				TextView heading = (TextView) findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				tv = (TextView) findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(artist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				// The status comes from the cache and is overwritten below when the audio service
				// reports a playback state.
				updateStatus(nowPlaying.getUri());

				if (nowPlaying.getDuration() > 0) {
					setTotalTime(FormatUtils.formatDuration(nowPlaying.getDuration()));
					if (getSeekBar() != null)
						seekBar.setMax(nowPlaying.getDuration() * 1000);
				}
				// Runs after the maximum is set so the restored position is not clamped against
				// the previous track's maximum.
				restoreCachedPosition(nowPlaying.getUri());

				updateGotoMenu();
				updateMenuVisibility();

				// The same state handling as AudioServiceReceiver, applied here because no
				// broadcast arrives for a state that already exists when a track is shown.
				if (audioService != null) {
					PlaybackState playbackState;
					setPlaybackButtons(audioService.isPlaying());
					playbackState = audioService.getPlaybackState();
					if (playbackState == PlaybackState.Playing) {
						updateSeekBar();
						startProgressTimer();
						setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
					} else if (playbackState == PlaybackState.Paused) {
						stopProgressTimer();
						setStatus(CacheStatus.PAUSED);
					} else if (playbackState == PlaybackState.Stopped) {
						resetProgress();
						startProgressTimer();
						setStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
					} else if (playbackState == PlaybackState.Preparing) {
						startProgressTimer();
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(currentTrack);
							if (audioItem != null && audioItem.isDownloadable()) {
								if (audioCache == null || !audioCache.isCached(audioItem.getUri())) {
									showStatus(getString(R.string.buffering));
								}
							}
						}
					}
				}

				AnalyticsHelper.sendEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, appIndex) + ")",
						"Show Track", title);
			}
		}
	}

	AudioService audioService;
	AudioCacheService audioCache;

	boolean audioServiceBound;
	private boolean audioServiceBinding;

	boolean audioCacheBound;
	private boolean audioCacheBinding;

	boolean userSeeking;

	private Podcast657_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast657_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast657_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);

	/**
	 * The service is started as well as bound, so playback continues after onStop unbinds. When
	 * already bound, no connection callback will fire again, so the bar is refreshed here instead.
	 */
	void startAudioService(Intent svcIntent) {
		startService(svcIntent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Checks the id first so a branch that adds the same item twice leaves only one entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int name) {
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, name);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				AudioItem nowPlaying = playlist.getItem(currentTrack);
				if (nowPlaying != null && nowPlaying.isDownloadable() && !audioCache.isCached(getCurrentFile())) {
					if (downloadsEnabled) {
						if (canDownload(getCurrentFile())) {
							addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY,
									R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
						}
					}
					if (isDownloading(getCurrentFile())) {
						addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}
					String currentFile = getCurrentFile();
					boolean canStream = true;
					if (audioCache != null) {
						CacheStatus status = audioCache.getStatus(currentFile);
						// Streaming is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused.
						canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
								&& status != CacheStatus.PAUSED;
					}
					if (canStream) {
						addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
						}
					} else {
						// Here audioService is null, so isCurrentTrackActive is false and the
						// short-circuit skips isPlaying. Play is always added.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
						}
					}
				}
				// Rewind appears only when the bar is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
				}
				if (audioCache.isCached(getCurrentFile())) {
					addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * These ids only need to be distinct within this context menu.
	 */
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	// Activity overrides

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Defaults to true, so only the default branch can report the item as unhandled.
		boolean handled = true;
		switch (item.getItemId()) {
		case CONTEXT_MENU_PLAY: {
			playInMode(playMode);

			AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast657");
			break;
		}
		case CONTEXT_MENU_STOP: {
			// Stop is sent only when the service holds this playlist, so playback started from
			// another playlist is not stopped.
			if (isServicePlayingPlaylist()) {
				Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(svcIntent);
			}
			break;
		}
		case CONTEXT_MENU_REWIND: {
			if (isServicePlayingPlaylist()) {
				// The cached position is zeroed along with the player, so a later
				// restoreCachedPosition does not jump back.
				audioService.seekTo(0);

				if (audioCache != null && playlist != null) {
					AudioItem localItem = playlist.getCurrentItem();
					if (localItem != null)
						audioCache.setSize(localItem.getUri(), 0);
				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		}
		case CONTEXT_MENU_PAUSE: {
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		}
		case CONTEXT_MENU_STREAM: {
			playInMode(PlaybackMode.STREAM);

			AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast657");
			break;
		}
		case CONTEXT_MENU_DOWNLOAD: {
			if (audioCache != null) {
				// The third argument matches the AUTOPLAY extra of the fallback intent: false here
				// and true for download-and-play.
				audioCache.download(getCurrentFile(), false, false);
			} else {
				// With the cache unbound, the same request goes to the cache service as a DOWNLOAD
				// intent carrying the URI.
				Intent downloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		}
		case CONTEXT_MENU_DELETE: {
			if (audioCache != null) {
				audioCache.delete(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			break;
		}
		case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, true);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}

			AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast657");
			break;
		}
		case CONTEXT_MENU_CANCEL_DOWNLOAD: {
			// Cancel has no intent fallback, so it does nothing while the cache is unbound.
			if (audioCache != null) {
				audioCache.cancel(getCurrentFile());
			}
			break;
		}
		default: {
			handled = super.onContextItemSelected(item);
			break;
		}
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast657);

		AnalyticsHelper.initialize(this);

		TextView tv = (TextView) findViewById(R.id.status_text);
		if (tv != null) {
			try {
				// parseColor throws IllegalArgumentException on a bad color string. The catch
				// leaves the default color.
				tv.setTextColor(Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException ignored) {
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering the buttons lets a long press open the context menu built above.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		View buttons = controlsView;
		if (buttons != null)
			registerForContextMenu(buttons);

		if (appIndex == -1) {
			appIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev137114.app134164.Podcast657");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useLogo = true;
			// The classic theme name decides whether the action bar shows the home-as-up arrow.
			boolean showHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, useLogo, showHomeAsUp);

			if (appIndex >= 0) {
				String title = ActionBarHelper.getActivityTitle(this, appIndex);
				ActionBarHelper.setTitle(actionBar, title);
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The ARGB value has alpha 0x7f, so it is a half-transparent dark grey over the
			// background.
			frosting.setBackgroundColor(0x7f333333);
		}
		// Restores currentTrack, and onStart shows it again because it shows any currentTrack that
		// is not -1.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast657_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}

		LifecycleTracker.onCreate();
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: {
			dialog = DialogFactory.createDialog(this);
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are kept so onPrepareOptionsMenu, updateMenuVisibility and updateGotoMenu can
		// toggle them later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// When sharing is off, the share item is removed from the menu.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					// The share history file name and the share intent are handed to the provider.
					provider.setShareHistoryFileName("share_history.xml");
					String thingShared = "";
					String name = getTitle().toString();
					AudioItem nowPlayingItem = null;
					if (playlist != null) {
						nowPlayingItem = playlist.getItem(currentTrack);
						if (nowPlayingItem != null) {
							String title = nowPlayingItem.getTitle();
							String artistName = nowPlayingItem.getArtist();
							String albumName = nowPlayingItem.getAlbum();
							String pubDate = nowPlayingItem.getPubDate();
							boolean hasArtist = artistName != null && artistName.length() > 0;
							boolean hasAlbum = albumName != null && albumName.length() > 0;
							boolean hasDate = pubDate != null && pubDate.length() > 0;
							Date date;
							// Builds "title (artist, album, date) uri", omitting absent parts. For
							// example, title T with album B and no artist or date gives "T (B)
							// uri", and with no extras at all it gives "T uri".
							if (hasArtist || hasAlbum || hasDate) {
								name = title + " (";
								if (hasArtist) {
									name += artistName;
									if (hasAlbum)
										name += ", " + albumName;
									if (hasDate) {
										date = DateParser.parse(pubDate);
										if (date != null) {
											name += ", "
													+ DateUtils.formatDateTime(this, date.getTime(),
															DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									name += albumName;
									if (hasDate) {
										date = DateParser.parse(pubDate);
										if (date != null) {
											name += ", "
													+ DateUtils.formatDateTime(this, date.getTime(),
															DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasDate) {
									date = DateParser.parse(pubDate);
									if (date != null) {
										name += DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								name += ")";
							} else {
								name = title;
							}
							name += " ";
							name += nowPlayingItem.getUri();

							thingShared = name;
						}
					} else {
						// Without a playlist, the activity title is shared.
						thingShared = name;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, thingShared));
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addCommonMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// Drops the cover drawables so they are not held after the activity is destroyed.
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The playlist is replaced only when the manager has one, and a track is shown only when
		// the intent names an index.
		if (intent != null) {
			setIntent(intent);
			Playlist localPlaylist = Podcast657_PlaylistManager.getCurrentPlaylist();
			if (localPlaylist != null) {
				playlist = localPlaylist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1)
				showTrack(track);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.delete: {
			if (audioCache != null) {
				audioCache.delete(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			handled = true;
			break;
		}
		case R.id.rewind: {
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);

				if (audioCache != null && playlist != null) {
					AudioItem localItem = playlist.getCurrentItem();
					if (localItem != null)
						audioCache.setSize(localItem.getUri(), 0);
				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		}
		case R.id.cancel_download: {
			if (audioCache != null) {
				audioCache.cancel(getCurrentFile());
			}
			handled = true;
			break;
		}
		case R.id.download: {
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			handled = true;
			break;
		}
		// Jumps to the playlist's current index. -1 means nothing is current, and a toast is shown
		// instead.
		case R.id.goto_current_track: {
			if (playlist != null) {
				int current = playlist.getCurrentTrackIndex();
				if (current != -1) {
					showTrack(current);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		case R.id.preferences: {
			Intent i = new Intent(this, PodcastPreferences.class);
			startActivity(i);
			handled = true;
			break;
		}
		case R.id.stop: {
			if (isServicePlayingPlaylist()) {
				Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(svcIntent);
			}
			handled = true;
			break;
		}
		default: {
			// The shared action bar handler gets the first chance, then the superclass.
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
			break;
		}
		}
		return handled;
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
		case 0: {
			DialogFactory.prepareDialog(dialog);
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// "Go to current" is visible only when the service holds this playlist, that playlist has
		// a current track, and that track is not the one shown.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentTrackIndex();
				gotoCurrentItem.setVisible(isOurPlaylist && current != -1 && current != currentTrack);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		// Every download item is hidden unless downloads are enabled, the cache is bound and a
		// playlist exists.
		if (downloadsEnabled && audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem nowPlaying = playlist.getItem(currentTrack);
			boolean downloadable = nowPlaying != null && nowPlaying.isDownloadable() && !audioCache.isCached(currentFile);
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && canDownload(currentFile));
			}
			if (cancelDownloadItem != null) {
				// isDownloading counts both QUEUED and DOWNLOADING here.
				cancelDownloadItem.setVisible(downloadable && isDownloading(currentFile));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(nowPlaying != null && nowPlaying.isDownloadable() && audioCache.isCached(currentFile));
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate when the activity is recreated.
		savedInstanceState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		// The playlist is fetched only when none is held yet, so one set by onNewIntent or the
		// service connection is kept.
		if (playlist == null) {
			playlist = Podcast657_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast657_PlaylistManager.getCurrentPlaylist();
			Playlist localPlaylist = playlist;
		}

		if (playlist != null) {
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1)
						showTrack(track);
				}
			}
		}

		// Read on every start, so a change made in the preferences screen applies when the user
		// returns.
		playMode = PodcastPreferences.getPlaybackMode(this);

		// The binding flag stops a second bindService while the first connection is still pending.
		// audioServiceBound itself is set in AudioServiceConnection.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent audioIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			audioIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null. onStop clears the
		// fields, so a start after a stop registers again.
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast657_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioFilter);
		}

		if (downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter(
					"com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast657_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerReceiver(downloaderReceiver, downloaderFilter);
		}

		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter(
					"com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING");
			audioCacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast657_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, audioCacheFilter);
		}

		// Shows the bar from whatever state is known now. The service connection calls
		// updateSeekBar again once bound.
		updateSeekBar();

		AnalyticsHelper.trackActivityView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Uses the same cache file name that the cache connection passes to setItem and that
		// AudioCacheServiceReceiver checks for LOADED.
		if (audioCache != null) {
			audioCache.saveCache("Podcast657_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", "Podcast657_cache.dat");
			startService(intent);
		}

		// Flags and references are cleared together so the next onStart binds afresh and no code
		// uses a stale service.
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCache = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cached views are dropped and looked up again lazily by setStatus, showStatus and
		// getSeekBar.
		statusText = null;
		seekBar = null;

		LifecycleTracker.onStop(this);
		AnalyticsHelper.syncOptOut(this);
	}

	private int getSeekPosition() {
		// Returns 0 when the bar is missing.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	void setStatus(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// STOPPED and READY show a blank status rather than a label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	final void showStatus(String status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	final void updateStatus(String file) {
		// Leaves the status unchanged while the cache is unbound.
		if (audioCache != null) {
			setStatus(audioCache.getStatus(file));
		}
	}

	private boolean isDownloading(String currentFile) {
		boolean downloading = false;

		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(currentFile);
			downloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}

		return downloading;
	}

	/**
	 * Returns false while the cache is unbound. Statuses such as NONE, ERROR or CANCELLED allow a
	 * download.
	 */
	private boolean canDownload(String currentFile) {
		boolean canDownload = false;

		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(currentFile);
			canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}

		return canDownload;
	}

	private boolean isCurrentTrackActive() {
		// Stricter than isServicePlayingPlaylist: the service must also be on the shown track.
		boolean result = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack;
		return result;
	}

	private boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Requires a valid currentTrack. The playlist is handed to the service first, so the PLAY
	 * intent's TRACK_INDEX refers to it. Live and local items play at once, and cached
	 * downloadable items play from the cache. Uncached items stream in STREAM mode and otherwise
	 * download with autoplay. Other remote items do nothing.
	 */
	void playInMode(PlaybackMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(2);
				audioService.setContinuousPlay(true);
			}
			AudioItem nowPlaying = playlist.getItem(currentTrack);
			if (nowPlaying != null) {
				if (nowPlaying.isLiveStream()) {
					Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					// The bar position in milliseconds becomes the start offset and is also stored
					// in the cache.
					int seekTo = getSeekPosition();
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
					if (audioCache != null)
						audioCache.setSize(nowPlaying.getUri(), seekTo);

					setStatus(CacheStatus.PLAYING);

					startAudioService(svcIntent);
				} else if (nowPlaying.getTrackType().isLocal()) {
					Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
					if (audioCache != null)
						audioCache.setSize(nowPlaying.getUri(), seekTo);

					setStatus(CacheStatus.PLAYING);

					startAudioService(svcIntent);
				} else if (!nowPlaying.isLiveStream() && nowPlaying.isDownloadable()) {
					if (audioCache != null) {
						if (audioCache.isCached(nowPlaying.getUri())) {
							Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
							svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
							audioCache.setSize(nowPlaying.getUri(), seekTo);

							// The status says STREAMING only when the service is already streaming
							// this same file.
							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri())
									&& audioService.isStreaming()) {
								setStatus(CacheStatus.STREAMING);
							} else {
								setStatus(CacheStatus.PLAYING);
							}

							startAudioService(svcIntent);
						} else if (mode == PlaybackMode.STREAM) {
							Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentTrack);
							svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							svcIntent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
							audioCache.setSize(nowPlaying.getUri(), seekTo);

							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri())
									&& audioService.isPlayingFromCache()) {
								setStatus(CacheStatus.PLAYING);
							} else {
								setStatus(CacheStatus.STREAMING);
							}

							startAudioService(svcIntent);
						} else {
							// The download path runs only when canDownload allows it. The bar
							// position is recorded in the cache before the download with autoplay
							// starts.
							if (canDownload(nowPlaying.getUri())) {
								String fileName = nowPlaying.getUri();
								if (fileName != null && fileName.length() > 0) {
									if (StorageUtils.isExternalStorageWritable()) {
										audioCache.setSize(nowPlaying.getUri(), getSeekPosition());

										// download returns false when it cannot start, which is
										// reported with a toast.
										if (!audioCache.download(fileName, false, true))
											Toast.makeText(this, R.string.error_unable_to_start_download,
													Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else {
						// A downloadable item cannot be played or downloaded without the bound
						// cache.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Returns an empty string when there is no playlist. getItem may return null for an index of
	 * -1, which also gives an empty string.
	 */
	final String getCurrentFile() {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(currentTrack);
			if (audioItem != null)
				return audioItem.getUri();
		}
		return "";
	}

	final void updateGotoMenu() {
		boolean oldVis;
		boolean newVis;

		if (gotoCurrentItem != null) {
			oldVis = gotoCurrentItem.isVisible();
			// The menu is invalidated only when the visibility actually flips, avoiding needless
			// rebuilds.
			newVis = audioService != null && currentTrack != -1 && isServicePlayingPlaylist()
					&& (playlist == null || playlist.getCurrentTrackIndex() != currentTrack);

			if (oldVis != newVis) {
				gotoCurrentItem.setVisible(newVis);
				invalidateOptionsMenu();
			}
		}
	}

	final void updateMenuVisibility() {
		// Collects the changes so at most one invalidateOptionsMenu follows, however many items
		// changed.
		boolean changed = false;
		boolean oldDownloadVis, newDownloadVis;
		if (audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem nowPlaying = playlist.getItem(currentTrack);
			boolean downloadable = nowPlaying != null && nowPlaying.isDownloadable() && !audioCache.isCached(currentFile);

			if (downloadItem != null) {
				oldDownloadVis = downloadItem.isVisible();
				newDownloadVis = downloadable && canDownload(currentFile);
				if (oldDownloadVis != newDownloadVis) {
					downloadItem.setVisible(newDownloadVis);
					changed = true;
				}
			}

			if (cancelDownloadItem != null) {
				oldDownloadVis = cancelDownloadItem.isVisible();
				// Only DOWNLOADING counts here, while onPrepareOptionsMenu also counts QUEUED.
				newDownloadVis = downloadable && audioCache != null
						&& audioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING;
				if (oldDownloadVis != newDownloadVis) {
					cancelDownloadItem.setVisible(newDownloadVis);
					changed = true;
				}
			}

			if (deleteItem != null) {
				oldDownloadVis = deleteItem.isVisible();
				newDownloadVis = nowPlaying != null && nowPlaying.isDownloadable() && audioCache.isCached(currentFile);
				if (oldDownloadVis != newDownloadVis) {
					deleteItem.setVisible(newDownloadVis);
					changed = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}

		if (changed)
			invalidateOptionsMenu();
	}

	final boolean isCurrentFile(String currentFile) {
		// A null or empty file never matches, so the "" from getCurrentFile cannot match.
		if (currentFile != null && currentFile.length() > 0)
			return currentFile.equals(getCurrentFile());
		return false;
	}

	void setPlaybackButtons(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);

		if (controlsView != null)
			controlsView.setOnClickListener(playing ? pauseClickListener : playClickListener);

		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);

		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	final void setCurrentTime(String formatDurationMillis) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(formatDurationMillis);
		}
	}

	private void setTotalTime(String formatDuration) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(formatDuration);
		}
	}

	/**
	 * TimerTickCallback receives this screen and uses blinkVisible to alternate the time label.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new TimerTickCallback(this));
	/** Whether the next blink tick shows the time label. */
	boolean blinkVisible;

	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Called on pause. It starts the ticker that startProgressTimer stops.
	 */
	final void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	final void startProgressTimer() {
		// Shows the time label steadily (it blinks only while paused), once the view has been
		// looked up; otherwise this call does nothing.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	final void updateSeekBar() {
		// Always looked up again rather than reused, so a view replaced since the last call is
		// picked up.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean canShowPosition = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.getTrackIndex() == currentTrack;
				// Live values are shown only when the service is prepared and on this playlist's
				// shown track. Otherwise the cached progress is shown.
				if (audioService.isPrepared() && canShowPosition) {
					seekBar.setMax(audioService.getDuration());
					int pos = audioService.getPosition();
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(FormatUtils.formatDurationMillis(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int dur = audioService.getDuration();
					if (dur > 0) {
						String value = FormatUtils.formatDurationMillis(dur);
						setTotalTime(value);
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, positionUpdater is posted one second later to keep the
						// bar moving.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					AudioItem nowPlaying = null;
					if (playlist != null)
						nowPlaying = playlist.getItem(currentTrack);
					if (audioCache != null && nowPlaying != null) {
						int progress = audioCache.getProgress(nowPlaying.getUri());
						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTime(FormatUtils.formatDurationMillis(progress));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						seekBar.setProgress(0);
					}
				}
				// A new listener is attached on each call, replacing any earlier one.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

				boolean oldPlaying = audioService.isPlaying();
				// The pause button shows only when the service is playing this very track.
				boolean newPlaying = canShowPosition && oldPlaying;
				setPlaybackButtons(newPlaying);
			}
		}
	}

	final void restoreCachedPosition(String currentFile) {
		if (audioCache != null) {
			int pos = audioCache.getProgress(currentFile);
			// A position of 0 or less leaves the bar as it is.
			if (pos > 0 && getSeekBar() != null) {
				seekBar.setProgress(pos);
				String text = FormatUtils.formatDurationMillis(pos);
				setCurrentTime(text);
			}
		}
	}

	final void pausePlayback() {
		if (audioService != null) {
			boolean canShowPosition = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getTrackIndex() == currentTrack;
			if (canShowPosition) {
				// Records PAUSED in the cache before the pause intent, so the status is already
				// stored when the service's state broadcast arrives.
				if (audioCache != null) {
					audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
				}
				Intent svcIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class);
				startService(svcIntent);
			}
		}
	}

	/* Ticker */

	Runnable positionUpdater = new PositionUpdater(this);

	/**
	 * Binds this screen to the audio service and reconciles its playlist with the one the service
	 * already holds. (Nested: Podcast 13037 and 8742 use the same name for other owners.)
	 */
	static final class AudioServiceConnection implements ServiceConnection {
		final Podcast657_Episode episode;

		AudioServiceConnection(Podcast657_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A null reference returns early, and audioServiceBound stays false.
			episode.audioService = ((LocalBinder<AudioService>) service).getReference();
			if (episode.audioService == null) {
				return;
			}
			episode.audioServiceBound = true;
			// The seek bar is refreshed before the playlists are reconciled.
			episode.updateSeekBar();
			if (episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
				// An empty or absent service playlist is replaced by this screen's.
				if (playlist == null || playlist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.setPlayerType(2);
				} else if (episode.playlist.isSamePlaylist(playlist)) {
					// Both sides then work on one object, so index and state changes are shared.
					episode.playlist = playlist;
				} else {
					// The service's playlist is left alone while it is preparing, playing or paused.
					PlaybackState state = playlist.getPlaybackState();
					if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.setPlayerType(2);
					}
				}
				episode.invalidateOptionsMenu();
				// Paused on the very track shown: the time label blinks as it does on a pause.
				if (episode.playlist.getCurrentTrackIndex() == episode.currentTrack
						&& episode.audioService.getPlaybackState() == PlaybackState.Paused
						&& episode.playlist.getCurrentItem() != null
						&& episode.playlist.getCurrentItem().isSameItem(episode.audioService.getCurrentItem())) {
					episode.stopProgressTimer();
				}
			} else {
				// With no playlist of its own, the screen adopts a mode 2 service playlist that this
				// activity class started, and shows its current track.
				Playlist playlist = episode.audioService.getPlaylist();
				// The service's playlist is adopted only when it is non-empty, the service mode is
				// 2, and its owner class name or activity prefix matches this class.
				if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
					String className = episode.getClass().getName();
					if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getActivityPrefix())) {
						episode.playlist = playlist;
						episode.showTrack(playlist.getCurrentTrackIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			episode.audioServiceBound = false;
			episode.audioService = null;
		}
	}

	/**
	 * Binds this screen to the cache service, shows the track's cache status and restores its saved
	 * position. (Nested: Podcast 13037 and 8742 use the same name for other owners.)
	 */
	static final class AudioCacheServiceConnection implements ServiceConnection {
		final Podcast657_Episode episode;

		AudioCacheServiceConnection(Podcast657_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			episode.audioCache = ((LocalBinder<AudioCacheService>) service).getReference();
			// Marked bound even when the reference is null. The null check below then skips all
			// further setup.
			episode.audioCacheBound = true;
			if (episode.audioCache != null) {
				// Points the cache service at this screen's cache file, the same name that onStop
				// saves.
				episode.audioCache.setItem("Podcast657_cache.dat");
				if (episode.playlist != null) {
					AudioItem item = episode.playlist.getItem(episode.currentTrack);
					if (item != null) {
						episode.updateStatus(item.getUri());
						// The saved position is shown unless the service is on this exact track,
						// whose live position wins.
						if (!episode.isCurrentTrackActive()) {
							episode.restoreCachedPosition(item.getUri());
						}
					}
					episode.updateMenuVisibility();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			episode.audioCacheBound = false;
			episode.audioCache = null;
		}
	}
}
