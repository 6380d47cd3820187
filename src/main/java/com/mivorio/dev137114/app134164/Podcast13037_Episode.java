/*
 * Shows one episode of a podcast playlist and lets the user play, pause, stream, download, cancel,
 * rewind or delete it. onStart takes the playlist from Podcast13037_PlaylistManager and picks the
 * track from the saved trackIndex or the launching intent. It then binds AudioService and
 * AudioCacheService and registers three broadcast receivers, and onStop undoes each of these
 * steps. Commands go to a bound service directly when one is connected; otherwise they go as
 * intents through startService. Incoming broadcasts are matched against getCurrentPath or
 * trackIndex, then drive the status text, seek bar, play/pause buttons and menu visibility through
 * a shared set of update helpers.
 */
package com.mivorio.dev137114.app134164;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Activity for a single episode screen; most of its state is package-private so the listener,
 * connection and runnable classes constructed with this activity can read and write it.
 */
public class Podcast13037_Episode extends SherlockActivity {
	/**
	 * Static, so it is shared by every instance; it gates the Download entries in
	 * onCreateContextMenu and the download, cancel and delete items in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * One shared helper; onCreate asks it whether the action bar should show the home-as-up
	 * affordance.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means not yet resolved; onCreate looks it up once, and the value then picks the action
	 * bar title and the analytics event category in showTrack.
	 */
	int themeId = -1;
	/**
	 * -1 means no track is shown; showTrack sets it only after getItem returns an item, and
	 * onSaveInstanceState stores it under "Track" so a recreated activity can restore it.
	 */
	int trackIndex = -1;

	/**
	 * Assigned in onStart and onNewIntent from the playlist manager; while it is null, showTrack,
	 * startPlayback and the menu builders do nothing or hide their entries.
	 */
	Playlist playlist;
	AudioService audioService;
	/**
	 * audioBound is cleared in onStop; onStart only binds when both audioBound and audioBinding
	 * are false, which prevents a second bind while one is pending or connected.
	 */
	boolean audioBound;
	private boolean audioBinding;
	/**
	 * Same pair of flags for the cache service, with the same rule: the bind in onStart needs both
	 * cacheBound and cacheBinding to be false, and onStop resets both.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	private ImageView frostingImage;

	// Playback Mode
	PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * Used by the cache receiver to post ClearStatusRunnable 4500 ms after a deletion message is
	 * shown.
	 */
	final Handler handler = new Handler();

	/**
	 * These two listener instances are reused: setButtons swaps which one the whole buttons area
	 * dispatches to, and the play and pause buttons each keep their own.
	 */
	private PlayClickListener playClickListener = new PlayClickListener(this, (byte) 0);
	private PauseClickListener pauseClickListener = new PauseClickListener(this, (byte) 0);

	// Buttons and status
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Container of the play and pause buttons; setButtons points its click listener at pause while
	 * playing and at play otherwise, so a tap anywhere in it toggles playback.
	 */
	private View buttonsView;
	private TextView statusText;
	/**
	 * Looked up lazily by the receivers; it shows download progress and is hidden when a download
	 * finishes, is cancelled or fails.
	 */
	ProgressBar downloadProgress;

	// Position seek bar and timers
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;

	// Service connections
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

	// Context menu item IDs
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	// Other members
	private ProgressTicker positionTimer = new ProgressTicker(new PositionTask(this));
	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing the
	 * displayed track.
	 */
	Runnable progressRunnable = new PositionRunnable(this);
	/** Whether the next blink tick shows the time label. */
	boolean blinkVisible;
	/**
	 * Each receiver is null while unregistered; onStart registers only null ones and onStop
	 * unregisters and nulls them, which keeps registration and unregistration paired across
	 * start/stop cycles.
	 */
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	/**
	 * Builds the screen: inflates the layout, wires buttons and their context menus, and sets the
	 * action bar title. Services are bound and receivers registered later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast13037);
		AnalyticsHelper.initialize(this);
		// Status text color
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// parseColor throws IllegalArgumentException on a malformed color string; catching
				// it keeps the layout's default text color instead of failing onCreate.
				statusText.setTextColor(Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Ignored
			}
		}
		// A long press on the play button, the pause button or the buttons area opens the menu
		// built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		if (themeId == -1) {
			// A negative index means no entry was found; the title then falls back to the app name
			// in the else branch below.
			themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev137114.app134164.Podcast13037");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true,
					homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			if (themeId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB value: alpha 0x7F over dark grey gives a roughly half-transparent overlay on
			// the background.
			frostingView.setBackgroundColor(0x7F333333);
		}
		// Try loading saved track if the activity is being restored
		if (savedInstanceState != null) {
			// onSaveInstanceState writes this key on every save, so -1 comes back when no track
			// was shown. The restored index stays in trackIndex, and onStart displays it once the
			// playlist has been fetched.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		// Still haven't shown the track? Then we're starting from scratch.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13037_PlaylistManager.getCurrentPlaylist();
				showTrack(selectedTrack);
			}
		}
		LifecycleTracker.onCreate();
		// Volume keys adjust the music stream while this screen is in front, even when nothing is
		// playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly after notifying the tracker instead of calling the superclass handler.
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		// The playlist is fetched only when none is held yet, so a playlist installed by
		// onNewIntent is kept.
		if (this.playlist == null) {
			this.playlist = Podcast13037_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast13037_PlaylistManager.getCurrentPlaylist();
			Playlist playlist = this.playlist;
		}
		// A track index already held (restored state or an earlier showTrack) wins over the
		// intent's "TRACK_INDEX" extra; an intent without that extra leaves the screen without a
		// track.
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if (selectedTrack != -1) {
						showTrack(selectedTrack);
					}
				}

			}
		}
		// Try restoring the playback mode
		playbackMode = PodcastPreferences.getPlaybackMode(this);
		// Bind to the audio service
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bind to the audio cache service
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Registra os receptores para atualizar o UI conforme o status mudar
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		if (downloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev137114.app134164.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, downloadFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}
		// Atualiza a barra de posição
		updateSeekBar();
		AnalyticsHelper.trackActivityView(this, "Podcast Episode");
	}

	/**
	 * Exibe o item especificado.
	 * 
	 * @param track Indice do item a ser exibido.
	 */
	void showTrack(int track) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(track);
			if (audioItem != null) {
				this.trackIndex = track;

				String title = audioItem.getTitle();
				String description = audioItem.getDescription();

				String date = "";
				String modifiedDate = audioItem.getPubDate();
				// A parsable date is shown relative to now with a one-minute minimum resolution
				// (60000 ms), for example an item two hours old reads as a span of hours, not a
				// calendar date. Text that DateParser can't parse is shown as is.
				if (modifiedDate != null && modifiedDate.length() > 0) {
					Date parsedDate = DateParser.parse(audioItem.getPubDate());
					Date now = new Date();
					if (parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), 60000, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						date = audioItem.getPubDate();
					}
				}
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The label is 1-based: index 0 in a 12-item playlist formats x_of_y with 1
					// and 12.
					String trackStr = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackStr);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artist = "";

				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				// The status comes first from the cache's view of this URI; the service state
				// below may then override it.
				updateStatus(audioItem.getUri());
				// Duration here is in seconds and is scaled to milliseconds for the bar, for
				// example 90 s gives max 90000, matching the millisecond positions that
				// updateProgress and the receivers write.
				if (audioItem.getDuration() > 0) {
					setTotalTime(FormatUtils.formatDuration(audioItem.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(audioItem.getDuration() * 1000);
					}
				}
				updateProgress(audioItem.getUri());
				// Menu visibility depends on trackIndex and on cache state for this URI, so both
				// menus are refreshed after each track switch.
				updateMenuVisibility();
				updateMenu();
				// Mirrors the STATE_CHANGED handling in AudioServiceReceiver, so a screen opened
				// while the service is busy shows the same buttons, timer and status a broadcast
				// would produce.
				if (audioService != null) {
					setButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						startPositionTimer();
						setStatusText(getStatusOr(getCurrentPath(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						stopPositionTimer();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						startPositionTimer();
						setStatusText(getStatusOr(getCurrentPath(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						// Buffering is announced only for downloadable items the cache doesn't
						// hold, since a cached file plays from local storage.
						startPositionTimer();
						// Exibe a mensagem de preparação apenas se o item não
						// estiver em cache
						if (playlist != null) {
							AudioItem curItem = playlist.getItem(trackIndex);
							if (curItem != null) {
								if (curItem.isDownloadable() == true) {
									if (cacheService == null || cacheService.isCached(curItem.getUri()) == false) {
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				// The event category is built from the activity title for themeId, and the label
				// is the episode title.
				AnalyticsHelper.sendEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.themeId) +")", "Show Track", title);
			}
		}
	}

	/**
	 * Inicia o serviço de áudio com o Intent fornecido e faz o bind, se ainda não estiver ligado.
	 * 
	 * @param intent Intent contendo todos os dados necessários para iniciar o audio.
	 */
	private void startAudio(Intent intent) {
		startService(intent);
		if (audioBound == false) {
			// Marking the bind as pending keeps the next onStart from binding a second time.
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adiciona uma entrada de menu de contexto, mas apenas se não tiver um com este ID ainda.
	 * 
	 * @param menu Menu ao qual adicionar o item de menu.
	 * @param itemId ID do novo item.
	 * @param resourceId Recurso String ID para usar como o título do menu.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, 0, resourceId);
		}
	}

	/**
	 * Define o texto de estado com base no CacheStatus fornecido.
	 * 
	 * @param status O CacheStatus usado para determinar qual texto definir.
	 */
	void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Inicia a reprodução do item atual.
	 * 
	 * @param playMode Modo usado quando o item remoto ainda não está em cache.
	 */
	void startPlayback(PlaybackMode playMode) {
		// Se não há um ítem atual, então não pode iniciar reprodução
		if (playlist != null && playlist.isValidIndex(trackIndex) == true) {
			// The service is given this playlist and player type before the PLAY intent, so it
			// plays the displayed list and moves on to the next track by itself.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(2);
				audioService.setContinuousPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() == false && item.isAsset() == false && item.isLiveStream() == false) {
					if (item.isLiveStream() == false) {
						if (item.isDownloadable() == true) {
							if (cacheService != null) {
								// Faz o download ou o stream do item remoto, dependendo se este está no cache ou não
								if (cacheService.isCached(item.getUri()) == true) {
									// Começando a partir de um arquivo em cache local
									Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
									// The start position comes from the seek bar in milliseconds,
									// so playback resumes where the bar shows, such as a position
									// restored by updateProgress. setSize stores it under the URI,
									// which is the same call POSITION_CHANGED uses to save
									// positions.
									int seekTo = getSeekPosition();
									intent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
									cacheService.setSize(item.getUri(), seekTo);
									// The label is PLAYING unless the service is already streaming
									// this very item, in which case it stays STREAMING.
									if (audioService == null || isCurrentItem(audioService.getCurrentItem().getUri()) == false || audioService.isStreaming() == false) {
										setStatusText(CacheStatus.PLAYING);
									} else {
										setStatusText(CacheStatus.STREAMING);
									}
									startAudio(intent);
								} else {
									if (playMode == PlaybackMode.STREAM) {
										Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
										intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", trackIndex);
										intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
										int seekTo = getSeekPosition();
										intent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
										cacheService.setSize(item.getUri(), seekTo);
										// The reverse choice for streaming: the label is STREAMING
										// unless the service is already playing this item from the
										// cache.
										if (audioService == null || isCurrentItem(audioService.getCurrentItem().getUri()) == false || audioService.isPlayingFromCache() == false) {
											setStatusText(CacheStatus.STREAMING);
										} else {
											setStatusText(CacheStatus.PLAYING);
										}
										startAudio(intent);
									} else if (canDownload(item.getUri())) {
										// Se o arquivo não está no cache, inicia o download
										String uri = item.getUri();

										if (uri != null && uri.length() > 0) {
											// Storage is checked before the download is requested
											// so the user gets a specific message instead of a
											// generic start failure.
											if (StorageUtils.isExternalStorageWritable()) {
												cacheService.setSize(item.getUri(), getSeekPosition());
												if (cacheService.download(uri, false, true) == false) {
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
												}
											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							} else {
								// A downloadable item can't be played before the cache service
								// connects, because whether it is cached is unknown; the user is
								// told instead.
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					// Item local ou ao vivo: reproduz diretamente, sem verificar o cache
					Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
					if (cacheService != null) {
						cacheService.setSize(item.getUri(), seekTo);
					}
					setStatusText(CacheStatus.PLAYING);
					startAudio(intent);
				}
			}
		}
	}

	/**
	 * Exibe o botão apropriado playButton ou pauseButton, de acordo com o isPlaying argumento. Se isPlaying é verdadeiro, o botão pauseButton é exibido e o botão playButton é ocultado.
	 * 
	 * @param isPlaying Se a reprodução está em andamento.
	 */
	private void setButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener( isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Obtém o URI do arquivo atual, se houver um.
	 * 
	 * @return O caminho atual do arquivo que está sendo tocado ou exibido, ou uma String vazia se não houver.
	 */
	final String getCurrentPath() {
		// Returns an empty string, never null, when there is no playlist or item; isCurrentItem
		// rejects empty paths, so broadcasts can't match a screen without a track.
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Indica se o caminho fornecido é o do item atual.
	 * 
	 * @param filePath O caminho a comparar.
	 * @return Verdadeiro se o caminho não é vazio e corresponde ao item atual.
	 */
	final boolean isCurrentItem(String filePath) {
		return filePath != null && filePath.length() > 0 && filePath.equals(getCurrentPath());
	}

	/**
	 * Define a String para exibir o horário atual de reprodução.
	 * 
	 * @param timeStr A String contendo o horário.
	 */
	final void setCurrentTime(String timeStr) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeStr);
		}
	}

	/**
	 * Para o ProgressTicker e torna visível a exibição do tempo atual (o tempo pisca só em pausa).
	 */
	final void startPositionTimer() {
		// Requires timeCurrentView to have been looked up by setCurrentTime; forcing it visible
		// undoes any hidden phase of the ticker.
		if (positionTimer != null && timeCurrentView != null) {
			positionTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Em pausa: inicia o ProgressTicker, que faz piscar o tempo atual.
	 */
	final void stopPositionTimer() {
		if (positionTimer != null) {
			positionTimer.start();
		}
	}

	/**
	 * Define a String para exibir o tempo total de reprodução.
	 * 
	 * @param timeStr A String contendo o horário.
	 */
	private void setTotalTime(String timeStr) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeStr);
		}
	}

	/**
	 * Define a mensagem de estado para a cadeia de caracteres fornecida.
	 * 
	 * @param statusStr O texto para definir a mensagem de status como.
	 */
	final void setStatusMessage(String statusStr) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(statusStr);
		}
	}

	/**
	 * Retorna a posição de onde o áudio começa em milissegundos.
	 * 
	 * @return Posição de onde para o áudio.
	 */
	private int getSeekPosition() {
		// Milliseconds from the bar, or 0 when the layout has no seek bar, which starts playback
		// from the beginning.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Redefine a barra de posição para zero.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Keeps the label consistent with the bar; "0:00" is the same text used elsewhere for a
		// zero position.
		setCurrentTime("0:00");
	}

	/**
	 * @return SeekBar que é usado para seek.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Obtém o estado de cache do item fornecido; se não houver nenhum, retorna o estado padrão fornecido.
	 * 
	 * @param defaultStatus O status para usar caso não haja informação cache disponível.
	 * @return Caso houver, o status do armazenamento em cache é retornado, caso contrário, a defaultStatus é devolvido.
	 */
	final CacheStatus getStatusOr(String filePath, CacheStatus defaultStatus) {
		// NONE means the cache has nothing for this path. For example, while a file is still
		// DOWNLOADING during playback, the cache status is shown instead of PLAYING.
		CacheStatus returnValue = CacheStatus.NONE;
		if (cacheService != null) {
			returnValue = cacheService.getStatus(filePath);
		}
		return returnValue == CacheStatus.NONE ? defaultStatus : returnValue;
	}

	/**
	 * Atualiza o texto de status a partir do status de cache do item fornecido.
	 * 
	 * @param filePath O caminho do item para atualizar o status de.
	 */
	final void updateStatus(String filePath) {
		// Without a bound cache service the current text is left as it is.
		if (cacheService != null) {
			setStatusText(cacheService.getStatus(filePath));
		}
	}

	/**
	 * Atualiza a barra de posição com a posição salva no cache para o item fornecido, se houver.
	 * 
	 * @param filePath O caminho do item para atualizar o indicador de progresso para.
	 */
	final void updateProgress(String filePath) {
		if (cacheService != null) {
			int savedPosition = cacheService.getProgress(filePath);
			// Only positive saved positions are applied to the bar and the time label.
			if (savedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(savedPosition);
				setCurrentTime(FormatUtils.formatDurationMillis(savedPosition));
			}
		}
	}

	/**
	 * Atualiza a visibilidade do item de menu "ir para a faixa atual".
	 */
	final void updateMenuVisibility() {
		// The item is visible when the service holds this playlist, a track is shown, and the
		// playlist's current track differs from it, for example the service is on track 3 while
		// track 5 is shown. The menu is invalidated only on a change, and onPrepareOptionsMenu
		// then reapplies its own rule.
		if (gotoCurrentTrackItem != null) {
			boolean visible = gotoCurrentTrackItem.isVisible();
			boolean updatedVisible = (audioService != null && trackIndex != -1 && isCurrentPlaying() == true && (playlist != null && playlist.getCurrentTrackIndex() != trackIndex));
			if (visible != updatedVisible) {
				gotoCurrentTrackItem.setVisible(updatedVisible);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Atualiza os itens do menu de download, cancelar e excluir (baseado no status de download atual). Se algo mudar, chama invalidateOptionsMenu().
	 */
	final void updateMenu() {
		// Computes each item's desired visibility, applies it only when it differs, and
		// invalidates the options menu at most once at the end.
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String filePath = getCurrentPath();
			AudioItem curItem = playlist.getItem(trackIndex);
			boolean downloadableFile = false;
			if (curItem != null) {
				// Downloadable means the item allows downloads and the cache doesn't hold it yet;
				// the download and cancel items both depend on it.
				downloadableFile = ((curItem.isDownloadable() == true) && (cacheService.isCached(filePath) == false));
			}
			// Atualizar o menu opção Download
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean updatedVisible = downloadableFile == true && canDownload(filePath) == true;
				if (visible != updatedVisible) {
					downloadItem.setVisible(updatedVisible);
					invalidate = true;
				}
			}
			// Atualizar a opção cancelar download
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean updatedVisible = (downloadableFile == true && (cacheService != null && cacheService.getStatus(filePath) == CacheStatus.DOWNLOADING));
				if (visible != updatedVisible) {
					cancelDownloadItem.setVisible(updatedVisible);
					invalidate = true;
				}
			}
			// Atualizar a opção Excluir
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean updatedVisible = curItem != null && curItem.isDownloadable() && cacheService.isCached(filePath);
				if (visible != updatedVisible) {
					deleteItem.setVisible(updatedVisible);
					invalidate = true;
				}
			}
		} else {
			// Without a cache service or playlist, none of the three can act, so each visible one
			// is hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate == true) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Atualiza a barra de posição, o tempo atual e o tempo total. Se o serviço está tocando a faixa exibida, usa a posição de reprodução; caso contrário, usa a posição salva no cache.
	 */
	final void updateSeekBar() {
		// Always looks the bar up again, since onStop nulls the reference. The service's figures
		// are used only when it is prepared and on this playlist and track; otherwise the position
		// saved in the cache is shown.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// The displayed track counts as current only when both the playlist and the service's
			// track index match.
			boolean currentPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.getTrackIndex() == trackIndex;
			if (audioService.isPrepared() == true && currentPlaying == true) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatDurationMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(FormatUtils.formatDurationMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				// While playing, progressRunnable is posted one second later, so the bar keeps
				// advancing after this one-off refresh.
				if (audioService.isPlaying() == true) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				// With no usable service data, the bar shows the saved position, or 0 when none is
				// saved or the item can't be resolved.
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && item != null) {
					int savedPosition = cacheService.getProgress(item.getUri());
					if (savedPosition > 0) {
						seekBar.setProgress(savedPosition);
						setCurrentTime(FormatUtils.formatDurationMillis(savedPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A fresh listener is attached on each refresh; the buttons show pause only when this
			// exact track is playing.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
			setButtons(audioService.isPlaying() == true && currentPlaying == true);
		}
	}

	/**
	 * Pausa a reprodução se o serviço estiver tocando a faixa exibida.
	 */
	final void pausePlayback() {
		// The cache status is set to PAUSED before the PAUSE intent is sent, so the label and
		// menus reflect the pause even before the service broadcasts its new state.
		if (audioService != null && isCurrentTrackPlaying()) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentPath(), CacheStatus.PAUSED);
			}
			Intent PAUSEIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
			startService(PAUSEIntent);
		}
	}

	/**
	 * True whenever the service holds this playlist at the displayed track index, whatever its
	 * playback state; callers check isPlaying or isPaused separately when that matters.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * @return boolean Se a playlist do serviço é a playlist exibida.
	 */
	private boolean isCurrentPlaying() {
		// Looser than isCurrentTrackPlaying: any track of this playlist in the service, in any
		// state, counts.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Cache actions use the bound service when it is connected and otherwise send an intent to
		// AudioCacheService with FROM_URI and AUTOPLAY extras, so downloads and deletes still work
		// before the bind completes.
		boolean handled = true;
		switch (item.getItemId()) {
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (cacheService != null) {
					cacheService.download(getCurrentPath(), false, true);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentPath());
					downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
					startService(downloadIntent);
				}
				AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13037");
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (cacheService != null) {
					cacheService.download(getCurrentPath(), false, false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentPath());
					downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (cacheService != null) {
					cacheService.cancel(getCurrentPath());
				}
				break;
			case CONTEXT_MENU_STREAM:
				startPlayback(PlaybackMode.STREAM);
				AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13037");
				break;
			case CONTEXT_MENU_PLAY:
				startPlayback(playbackMode);
				AnalyticsHelper.sendEvent("Podcast Episode", "Play", "Podcast13037");
				break;
			case CONTEXT_MENU_PAUSE:
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				break;
			case CONTEXT_MENU_STOP:
				if (isCurrentPlaying()) {
					Intent STOPIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(STOPIntent);
				}
				break;
			// Seeks the service to 0 and clears the saved position of the playlist's current item,
			// which can differ from the displayed one; the bar is reset only when the displayed
			// track is the one in the service.
			case CONTEXT_MENU_REWIND:
				if (isCurrentPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem item2 = playlist.getCurrentItem();
						if (item2 != null) {
							cacheService.setSize(item2.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case CONTEXT_MENU_DELETE:
				if (cacheService != null) {
					cacheService.delete(getCurrentPath());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentPath());
					startService(deleteIntent);
				}
				break;
			default:
				// Unknown IDs are passed to the superclass, and its result becomes the return
				// value.
				handled = super.onContextItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem curItem = playlist.getItem(trackIndex);
				if (curItem != null && curItem.isDownloadable() && !cacheService.isCached(getCurrentPath())) {
					if (downloadEnabled && canDownload(getCurrentPath())) {
						addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentPath())) {
						addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}
					String filePath = getCurrentPath();
					boolean canStream = false;
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(filePath);
						// Streaming is offered only when the item isn't already streaming,
						// downloading, downloaded, playing or paused.
						canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
					}
					if (canStream) {
						addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
				}
				// Rewind is offered once the bar is past zero, including a position restored from
				// the cache.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
				}
				// Delete appears whenever the cache holds the file, in either branch above.
				if (cacheService.isCached(getCurrentPath())) {
					addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 0 is refreshed by DialogFactory each time it is about to be shown, after the
		// superclass has prepared it.
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 0:
				DialogFactory.prepareDialog(dialog);
				break;
			default:
				break;
		}
	}

	/**
	 * Liberar recursos.
	 */
	@Override
	protected void onDestroy() {
		// The tracker is notified before the superclass teardown; the frosting image's drawables
		// are released afterwards.
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	// Menu items
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

    /**
     *
     * Return true if this item is a downloadable track (has not already been downloaded) that can actually be downloaded.
     *
     * @param filePath File being evaluated for possible download
     * @return True if the download option and download menu buttons should be enabled
     */
	private boolean canDownload(String filePath) {
		// False without a cache service. Otherwise any status except QUEUED, DOWNLOADING,
		// DOWNLOADED or PLAYING allows it, so PAUSED or CANCELLED items can be downloaded again.
		boolean returnValue = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(filePath);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Queued or active downloads are the ones a cancel can act on; without a cache service the
	 * result is false.
	 */
	private boolean isQueuedOrDownloading(String filePath) {
		boolean returnValue = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(filePath);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled == true) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					String shareSubject = "";
					String title = this.getTitle().toString();
					if (playlist != null) {
						AudioItem curItem = playlist.getItem(trackIndex);
						if (curItem != null) {
							String item = curItem.getTitle();
							String scope = curItem.getScope();
							String category = curItem.getCategory();
							String pubdate = curItem.getPubDate();

							boolean hasScope = scope != null && scope.length() > 0;
							boolean hasCategory = category != null && category.length() > 0;
							boolean hasDate = pubdate != null && pubdate.length() > 0;
							// The title gains a parenthesised suffix from scope, category and
							// date. For example, title "Ep 1", scope "News", category "Tech" and
							// no date give "Ep 1 (News, Tech)", followed by a space and the item's
							// URI.
							if (hasScope || hasCategory || hasDate) {
								item += " (";
								if (hasScope) {
									item += scope;
									if (hasCategory) {
										item += ", " + category;
									}
									if (hasDate) {
										Date pubDateObj = DateParser.parse(pubdate);
										if (pubDateObj != null) {
											item += ", " + DateUtils.formatDateTime(this, pubDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasCategory) {
									item += category;
									if (hasDate) {
										Date pubDateObj = DateParser.parse(pubdate);
										if (pubDateObj != null) {
											item += ", " + DateUtils.formatDateTime(this, pubDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if (hasDate) {
									Date pubDateObj = DateParser.parse(pubdate);
									if (pubDateObj != null) {
										item += DateUtils.formatDateTime(this, pubDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								item += ")";
							}
							shareSubject = item + " " + curItem.getUri();
						}
					} else {
						shareSubject = title;
					}
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareSubject));
					shareProvider.setShareIntent(share);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Common items from ActionBarHelper are added after this screen's own items.
		ActionBarHelper.addCommonMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared and sets visibility unconditionally, unlike
		// updateMenu, which only writes changes. Go-to-current-track also needs a current track
		// other than -1 and different from the one shown.
		if (gotoCurrentTrackItem != null) {
			// Disable go-to-current-track if there are no tracks playing
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentTrackIndex();
				gotoCurrentTrackItem.setVisible(isPlaying == true && currentTrack != -1 && currentTrack != trackIndex);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		// The same rules as updateMenu, with one difference: cancel is also shown for QUEUED
		// downloads, and all three items also depend on downloadEnabled.
		if (downloadEnabled == true && cacheService != null && playlist != null) {
			String filePath = getCurrentPath();
			AudioItem curItem = playlist.getItem(trackIndex);
			boolean downloadableFile = false;
			if (curItem != null) {
				downloadableFile = ((curItem.isDownloadable() == true) && (cacheService.isCached(filePath) == false));
			}
			// Atualizar o menu download
			if (downloadItem != null) {
				downloadItem.setVisible(downloadableFile == true && canDownload(filePath) == true);
			}
			// Atualizar o menu cancelar download
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadableFile == true && isQueuedOrDownloading(filePath) == true);
			}
			// Atualizar menu Excluir
			if (deleteItem != null) {
				deleteItem.setVisible(curItem != null && curItem.isDownloadable() && cacheService.isCached(filePath));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch except default reports the item as handled, even when its action had
		// nothing to act on.
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (isCurrentPlaying()) {
					Intent STOPIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(STOPIntent);
				}
				handled = true;
				break;
			case R.id.download:
				// Downloads the current item.
				if (cacheService != null) {
					cacheService.download(getCurrentPath(), false, false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentPath());
					downloadIntent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
	
					startService(downloadIntent);
				}
				handled = true;
				break;
			case R.id.cancel_download:
				// Cancels any download of this file that might be running.
				if (cacheService != null) {
					cacheService.cancel(getCurrentPath());
				}
				handled = true;
				break;
			case R.id.goto_current_track:
				// Jump to the current track
				if (playlist != null) {
					int currentTrack = playlist.getCurrentTrackIndex();
					if (currentTrack != -1) {
						showTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.rewind:
				// Start playback over from the beginning
				if (isCurrentPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem item2 = playlist.getCurrentItem();
						if (item2 != null) {
							cacheService.setSize(item2.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.delete:
				// Delete the current item from the cache.
				if (cacheService != null) {
					cacheService.delete(getCurrentPath());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", getCurrentPath());
	
					startService(deleteIntent);
				}
				handled = true;
				break;
			default:
				// ActionBarHelper handles the common items first; only items it rejects reach the
				// superclass.
				if (ActionBarHelper.handleMenuItem(this, item) == false) {
					handled = super.onOptionsItemSelected(item);
				} else {
					handled = true;
				}
				break;

		}
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast13037_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (selectedTrack != -1) {
				showTrack(selectedTrack);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back into trackIndex when the activity is recreated.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStop() {
		// The cache is saved before unbinding because cacheService is nulled right after. The file
		// name is the one the LOADED broadcast is matched against, and without a bound service a
		// SAVE_CACHE intent does the save.
		super.onStop();
		if (cacheService != null ) {
			cacheService.saveCache("Podcast13037_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev137114.app134164.extra.FILENAME", "Podcast13037_cache.dat");
			startService(intent);
		}

		// Unbinding with the same connection objects and clearing both flags lets the next onStart
		// bind afresh; the service references are dropped so no stale binder is used.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			this.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Libera as referências às views
		statusText = null;
		seekBar = null;
		LifecycleTracker.onStop(this);
		AnalyticsHelper.onActivityStop(this);
	}

	/**
	 * Recebe atualizações quando o status de um item muda.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast13037_Episode episode;

		public AudioCacheServiceReceiver(Podcast13037_Episode activity) {
			episode = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
				if (filename != null && filename.equals("Podcast13037_cache.dat")) {
					updateMenu();
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					updateMenu();
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateMenu();
					// With AUTOPLAY, a finished download records PLAYING with the service's
					// position when one is bound, then sends a PLAY intent for the displayed
					// track; without it, the item is marked DOWNLOADED the same way.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
					if (autoplay == true) {
						Intent playIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						setStatusText(CacheStatus.PLAYING);
						if (uri != null && cacheService != null && playlist != null) {
							// -1 means no audio service is bound; then only the status is stored,
							// without a position.
							int position = audioService != null ? audioService.getPosition() : -1;
							if (position != -1) {
								cacheService.setSizeAndStatus(uri, position, CacheStatus.PLAYING);
							} else {
								cacheService.setStatus(uri, CacheStatus.PLAYING);
							}
						}
						playIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
						startAudio(playIntent);
					} else {
						setStatusText(CacheStatus.DOWNLOADED);
						if (uri != null && cacheService != null && playlist != null) {
							int position = audioService != null ? audioService.getPosition() : -1;
							if (position != -1) {
								cacheService.setSizeAndStatus(uri, position, CacheStatus.DOWNLOADED);
							} else {
								cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						// The deletion message stays for 4500 ms before ClearStatusRunnable runs.
						handler.postDelayed(new ClearStatusRunnable(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					setStatusText(CacheStatus.CANCELLED);
					updateMenu();
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
					// If there is an error message present, always display it,
					// even if there is already an assigned status message
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheStatus.ERROR);
					}
					updateMenu();
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentPath()) == true) {
					String statusStr = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATUS");
					if (statusStr != null) {
						// The STATUS extra must be the exact name of a CacheStatus constant;
						// Enum.valueOf throws IllegalArgumentException for anything else.
						CacheStatus status = CacheStatus.valueOf(statusStr);
						setStatusText(status);
						updateMenu();
					}
				}
			}
		}
	}

	/**
	 * Recebe atualizações do serviço de reprodução de áudio.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast13037_Episode episode;

		public AudioServiceReceiver(Podcast13037_Episode activity) {
			episode = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
				String statusStr = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
				AudioItem curItem = intent.getParcelableExtra("com.mivorio.dev137114.app134164.extra.CURRENT_ITEM");
				// Update playback status display
				// Only update the buttons and seek bar if the mediaplayer type
				// is valid and the currently playing track matches the one loaded
				// in view
				if (playerType == 2 && playlist != null && curItem != null && playlist.getCurrentTrackIndex() == trackIndex && curItem.isSameItem(playlist.getCurrentItem()) == true) {
					// The STATE extra must name a PlaybackState constant; valueOf throws on an
					// unknown name and on null.
					PlaybackState state = PlaybackState.valueOf(statusStr);
					setButtons(state == PlaybackState.Playing);
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						startPositionTimer();
						setStatusText(getStatusOr(getCurrentPath(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						stopPositionTimer();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						startPositionTimer();
						setStatusText(getStatusOr(getCurrentPath(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						startPositionTimer();
						// Exibe a mensagem de preparação somente se o item não estiver em cache
						if (playlist != null) {
							AudioItem track = playlist.getItem(trackIndex);
							if (track != null) {
								if (track.isDownloadable() == true) {
									if (cacheService == null || cacheService.isCached(track.getUri()) == false) {
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
					}
					// The go-to-current-track item is rechecked only when playback starts.
					if (PlaybackState.valueOf(statusStr) == PlaybackState.Playing) {
						updateMenuVisibility();
					}
				} else {
					// Por agora, não se preocupe com a posição salva, suficiente para redefini-lo para zero
					resetSeekBar();
					setButtons(false);
					startPositionTimer();
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions are milliseconds; a missing SEEK_POSITION extra reads as 0. Each
				// update is also saved through setSize, so the episode reopens at that point.
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILE");
				if (isCurrentItem(uri)) {
					int position = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatDurationMillis(position));
					}
					// Salva a posição atual no cache
					if (cacheService != null) {
						cacheService.setSize(uri, position);
					}
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Ignorado
			} else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
				// The screen follows the service to its new track unless it is already showing it.
				int newIndex = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", -1);
				if (newIndex != trackIndex) {
					showTrack(newIndex);
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
				// Atualiza o status para indicar erro
				if (audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Recebe atualizações de downloads.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		final Podcast13037_Episode episode;

		public FileDownloaderReceiver(Podcast13037_Episode activity) {
			episode = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS".equals(action)) {
				// Atualizar texto da mensagem com o progresso atual
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					long progress = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev137114.app134164.extra.TOTAL_BYTES", 0);
					// A positive total gives "x of y" text and a progress bar; an unknown total of
					// 0 gives only the downloaded byte count.
					if (total > 0) {
						setStatusMessage(FormatUtils.formatBytesWithTotal(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						// Atualiza a barra de progresso
						int shift = FormatUtils.intShift(progress, total);
						int progressInt = FormatUtils.toIntExact(progress >> shift);
						int totalInt = FormatUtils.toIntExact(total >> shift);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totalInt);
							downloadProgress.setProgress(progressInt);
							// The bar hides itself once progress reaches the total.
							downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(FormatUtils.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenu();
				}
			} else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					setStatusText(CacheStatus.CANCELLED);
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateMenu();
				}
			} else if ("com.mivorio.dev137114.app134164.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentPath()) == true) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
					// If there's an error message present, always display it,
					// even if there's already an assigned status message
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheStatus.ERROR);
					}
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateMenu();
				}
			}
		}
	}
}
