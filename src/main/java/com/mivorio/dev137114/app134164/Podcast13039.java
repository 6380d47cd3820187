/*
 * Drives a podcast episode list screen: it shows a playlist of tracks, lets the user play, pause,
 * download, share or inspect them, and keeps the list in step with a bound playback service and a
 * bound download-cache service. onCreate either asks a playlist manager service to load a saved
 * playlist or builds one here from resource arrays. Later broadcasts and service connections feed
 * results back into fields such as playlist, audioService and audioCacheService. onStart binds
 * both services and registers four broadcast receivers, and onStop undoes each of these, so most
 * handlers check each service for null before use. Track details come from background tasks
 * started in onPrepareDialog and are posted back to the UI thread through uiHandler.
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
import java.util.Date;

public class Podcast13039 extends SherlockListActivity implements android.view.View.OnClickListener {

	/**
	 * Index of this screen among the app's activities, used for theming and titles; -1 means not
	 * yet looked up, and onCreate fills it in.
	 */
	int listMode = -1;
	
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * Static switch read by the context menu to offer download options, and pushed into the audio
	 * service by syncServicePlaylist as its cache setting.
	 */
	static boolean downloadAndPlayEnabled = true;
	
	//state
	Playlist playlist;
	/**
	 * True while the track info dialog is on screen. It is saved across recreation with the
	 * trackInfo fields below so the dialog can be refilled, and onCreate also reads it to pick the
	 * playlist age limit.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info text; onSaveInstanceState captures it only while the
	 * dialog shows.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose details are being fetched. Non-null means a lookup is in flight, and it is saved
	 * so a recreated activity knows one was pending; loadTrackInfo clears it.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running detail loader; it is replaced each time dialog 3 is prepared and cancelled in
	 * onDestroy.
	 */
	TrackInfoLoader trackInfoTask;
	private View trackInfoView;
	PodcastCacheSyncTask cacheLoadTask;
	CacheEntry cacheEntry;
	/**
	 * Whether the playlist is built by the playlist manager service, and so can be refreshed and
	 * saved, rather than straight from resource arrays.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshListAdapter starts track 0 once if the service is idle; onCreate resets it
	 * to false.
	 */
	boolean needsInitialSync;
	/**
	 * URI of a stream whose details lookup is skipped; volatile, so a write made on another thread
	 * is seen by the UI thread.
	 */
	volatile String lastBadHtml;

	private boolean retainingConfig;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	
	/**
	 * Refresh action bar item; it stays null until onCreateOptionsMenu runs, or when the playlist
	 * has no refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a refresh spinner was asked for before refreshMenuItem existed, so that
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the refresh action belongs in the menu; it is set true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	
	// == audio ==
	private PlaybackMode repeatMode = PlaybackMode.STREAM;
	/**
	 * Reused for shuffle and repeat status, so a new message replaces the text of the old one
	 * instead of queueing behind it.
	 */
	private Toast toast = null;

	// == audio service ==
	AudioService audioService;
	/**
	 * True once the playback service connection is live. Together with bindPending it keeps
	 * startAudioService from binding twice.
	 */
	boolean audioConnected = false;
	private boolean bindPending = false;
	/**
	 * Gate the ringtone, notification and alarm context actions; each starts out false.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Tracks the download cache binding: onStop unbinds audioCacheConnection only while this is
	 * true, and onStart binds only while it is false.
	 */
	boolean audioServiceBound;
	boolean hasPendingSelection = false;
	private Podcast13039$AudioServiceReceiver audioServiceReceiver;
	private boolean audioCacheBindPending;
	private Podcast13039$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast13039$PlaylistManagerReceiver playlistManagerReceiver;
	
	
	// == audio cache service ==
	AudioCacheService audioCacheService;
	private Podcast13039$AudioCacheServiceReceiver audioCacheReceiver;
	
	/**
	 * Looked up lazily by setStatusText; playTrack and onStop set it to null so the next call
	 * looks it up again.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	SeekBar seekBar;
	TextView currentTimeView;
	private String statusText;
	/**
	 * Added to each list position to get a playlist index, both when the context menu is built and
	 * when one of its items is chosen.
	 */
	private int positionOffset;

	/**
	 * Receive the connection callbacks for the playback and cache bindings made in
	 * startAudioService, playTrack and onStart; each is given this activity.
	 */
	private ServiceConnection audioConnection = new PodcastPlaylistServiceConnection(this);
	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection(this);
	
	/**
	 * Created along with the activity on the UI thread, so runnables posted to it from task
	 * callbacks run on that thread, where they may touch views.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Screen rotation read in onCreate; it stays -1 until then, or when no display is found.
	 */
	private int displayRotation = -1;
	
	//blinking playlist
	private ProgressTicker playlistRefresher = new ProgressTicker(new PodcastBlinkRunnable(this));
	
	// == progress ==
	Runnable updateRunnable = new PodcastProgressRunnable(this);
	
	/**
	 * Builds the action bar menu. The share item is wired to a ShareActionProvider with a fresh
	 * share intent, or removed when menu sharing is off. The refresh item is kept only when
	 * needRefreshAction is set. Its reference is stored so showRefreshProgress can swap in a
	 * spinner, and a spinner requested before the menu existed (refreshInProgress) is applied
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					// The provider ranks share targets by past choices, which it keeps in this
					// history file.
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addCommonMenuItems(inflater, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);	
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	 
	/**
	 * Handles this screen's menu items. When none matched, it falls through to the shared
	 * ActionBarHelper and then to the superclass. Repeat and shuffle choices count as handled only
	 * when a playlist exists, so with none they are passed on. Stop, preferences, share,
	 * go-to-track and refresh always report themselves handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.stop:
			if (this.audioService != null) {
				// Stop reaches the service as a started-service intent with the service's own stop
				// action, not as a direct method call.
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			if (playlist != null) {
				setPlayOrder(ShuffleMode.SHUFFLE, null);
				result = true;
			}
			break;
		case R.id.shuffle_mode_off:
			if (playlist != null) {
				setPlayOrder(ShuffleMode.SEQUENTIAL, null);
				result = true;
			}
			break;
		// Opens the episode screen at the playing track only when the service plays this same
		// playlist and the playlist has a current index; otherwise a toast says there is none. The
		// playlist is stored in the playlist manager before the activity starts.
		case R.id.goto_current_track:
			boolean canShowPlayer = true;
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()); 
				int currentIndex = playlist.getCurrentTrackIndex();
				if (isPlayingPlaylist && currentIndex != -1) {
					Intent intent = new Intent(this, Podcast13039_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast13039_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					canShowPlayer = false;
				}
			} else {
				canShowPlayer = false;
			}
			if (!canShowPlayer) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		case R.id.refresh:
			// The list position is saved before the rebuild so that refreshListAdapter can restore
			// it afterwards.
			savePlaybackState();
			expandPlaylist();
			AnalyticsHelper.sendEvent("Podcast", "Refresh", "Podcast13039");
			AnalyticsHelper.logEvent("Podcast", "Refresh", null);
			result = true;
			break;
		}
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the go-to-current-track item under the same test that onOptionsItemSelected applies:
	 * playlist and service both present, the service playing this playlist, and a current index
	 * other than -1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			boolean visible = true;
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()); 
				int currentIndex = playlist.getCurrentTrackIndex();
				visible = isPlayingPlaylist && currentIndex != -1;
			} else {
				visible = false;
			}
			gotoItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Builds the long-press menu for one row. The group id of each item names the action, and the
	 * item id is the raw list position, which onContextItemSelected maps back to a playlist index
	 * by adding positionOffset. Nothing is added for an invalid index, and the cache-dependent
	 * actions appear only once the cache service is bound.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the ListView is the only view registered for context menus in
		// onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		position += positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedTrack = playlist.getItem(position);
			if (selectedTrack != null) {
				menu.setHeaderTitle(selectedTrack.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// A track counts as not cached only if it is downloadable, not a local file and
				// absent from the cache.
				boolean notCached = selectedTrack != null && selectedTrack.isDownloadable() && !selectedTrack.isLocalFile()
						&& !audioCacheService.isCached(selectedTrack.getUri());
				if (notCached) {
					if (downloadAndPlayEnabled) {
						if (canDownload(selectedTrack)) {
							// Download-and-play is hidden while the track is already streaming,
							// but plain download is still offered.
							if (audioCacheService.getStatus(selectedTrack.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					
					if (isDownloading(selectedTrack)) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					
					if (canStream(selectedTrack)) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					
					// Pause, stop and rewind act on the service, so they appear only for the row
					// that is the current track of the playlist the service is playing.
					boolean canControl = isPlayingPlaylist() && playlist.isCurrentIndex(position);
					if (canControl && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (canControl && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						// Rewind is offered when the player is past position 0. For other rows, it
						// is offered when the cache holds a saved position above zero for the
						// track.
						boolean canRewind = audioService != null && audioService.getPosition() > 0;
						if (canRewind) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int savedPosn = audioCacheService.getProgress(selectedTrack.getUri());
						if (savedPosn > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					// For cached tracks the playlist's own playback state decides. Play is offered
					// unless this row is already playing, pause while it is playing or preparing,
					// and stop unless it is stopped.
					boolean canControl = isPlayingPlaylist() && playlist.isCurrentIndex(position);
					PlaybackState state = playlist.getPlaybackState();
					if (!canControl || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (canControl) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}

						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						boolean canRewind = audioService != null && audioService.getPosition() > 0;
						if (canRewind) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int savedPosn = audioCacheService.getProgress(selectedTrack.getUri());
						if (savedPosn > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					
					if (selectedTrack != null && audioCacheService.isCached(selectedTrack.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches a context action by its group id. An item id of -1 goes to the superclass
	 * untouched; any other id is a list position, shifted by positionOffset into a playlist index.
	 * Download, download-and-play and delete call the cache service directly when it is bound.
	 * Otherwise they send the same request as a started-service intent carrying the track URI and,
	 * for downloads, the autoplay flag.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int index = item.getItemId();
		if (index != -1) {
			index += positionOffset;
			switch (item.getGroupId()) {
			case 11://download and play
				if (playlist != null) {
					AudioItem selectedSong = playlist.getItem(index); 
					// Live streams are skipped even when marked downloadable.
					if (selectedSong != null && selectedSong.isDownloadable() && !selectedSong.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// The last argument mirrors the AUTOPLAY extra of the intent path:
							// true here, false for a plain download.
							audioCacheService.download(selectedSong.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", selectedSong.getUri());
							intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
							startService(intent);
						}
						AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast13039");
					}
				}
				result = true;
				break;
			case 12://download
				if (playlist != null) {
					AudioItem selectedSong = playlist.getItem(index); 
					if (selectedSong != null && selectedSong.isDownloadable() && !selectedSong.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedSong.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", selectedSong.getUri());
							intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 13://cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedSong = playlist.getItem(index); 
					if (selectedSong != null) {
						audioCacheService.cancel(selectedSong.getUri());
					}
				}
				result = true;
				break;	
			case 14://stream
				playTrack(index);
				AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast13039");
				result = true;
				break;
			case 15://play
				playTrack(index);
				AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast13039");
				result = true;
				break;
			case 16://pause
				if (audioService != null && playlist != null) {
					boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = playlist.isCurrentIndex(index);
					boolean canControl = isPlayingPlaylist && isCurrentTrack;
					if (canControl) {
						// Pause and stop are sent only for the current track of the playlist the
						// service is playing; other rows are ignored but still reported as
						// handled.
						audioService.setPlayerType(2);
						audioService.setContinuousPlay(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;
			case 17://stop
				if (audioService != null && playlist != null) {
					boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = playlist.isCurrentIndex(index);
					boolean canControl = isPlayingPlaylist && isCurrentTrack;
					if (canControl) {
						audioService.setPlayerType(2);
						audioService.setContinuousPlay(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;
			case 18://rewind
				if (audioService != null && playlist != null) {
					boolean canControl = false;
					boolean needRefresh = false;
					if (playlist != null) {
						boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentTrack = playlist.isCurrentIndex(index);
						canControl = isPlayingPlaylist && isCurrentTrack;
						if (canControl) {
							needRefresh = true;
							audioService.setPlayerType(2);
							audioService.setContinuousPlay(true);
							// Rewinding the playing track seeks the player to 0. In both branches
							// the cache entry for the URI is set to 0 through setSize, and the
							// list is redrawn so the row reflects it.
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getItemUri(index), 0);
							}
						} else if (audioCacheService != null) {
							needRefresh = true;
							audioCacheService.setSize(playlist.getItemUri(index), 0);
						}
					}
					if (needRefresh) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			case 19://delete
				if (playlist != null) {
					AudioItem selectedSong = playlist.getItem(index);
					if (selectedSong != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(selectedSong.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", selectedSong.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;
			// Shares the chosen row as plain text built by describeItem, with the listening_to
			// text for the screen title as the fallback when that is empty.
			case 4://share
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem selectedSong = playlist.getItem(index);
						if (selectedSong != null) {
							Intent intent = null;
							String shareText = describeItem(selectedSong);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, listMode));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
							if (intent != null) {
								startActivity(intent);
							}
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				result = true;
				break;
			// Ringtone, notification and alarm each go through setRingtone with the matching
			// RingtoneManager type, but only while their can-set flag is true.
			case 1://ringtone
				if (canSetRingtone) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2://notification
				if (canSetNotification) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3://alarm
				if (canSetAlarm) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			// Stores the row as trackInfoItem and opens dialog 3, the progress dialog, whose
			// preparation starts the detail lookup.
			case 6://track info
				if (playlist != null) {
					AudioItem selectedSong = playlist.getItem(index);
					if (selectedSong != null) {
						selectedSong.getTrackType().isLiveStream();
						trackInfoItem = selectedSong;
						showDialog(3);
					}
				}
				result = true;
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * A download may start only when the cache service is bound and the track is not queued,
	 * downloading, downloaded or playing. With no service the answer is false.
	 */
	private boolean canDownload(AudioItem item) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(item.getUri());
			result = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}
		return result;
	}
	
	/**
	 * Works like canDownload, except that a queued track may be streamed while one already
	 * streaming may not.
	 */
	private boolean canStream(AudioItem item) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(item.getUri());
			result = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}
		return result;
	}
	
	/**
	 * True only for DOWNLOADING status; a queued track does not count.
	 */
	boolean isDownloading(AudioItem item) {
		boolean result = false;
		if (audioCacheService != null) {
			result = audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING;
		}
		return result;
	}

	/**
	 * Sets up the list screen and chooses where the playlist comes from. Saved state restores the
	 * track info fields and refresh flags first, because the load decision below depends on
	 * whether details were being shown or fetched. If the playlist manager is idle, an expandable
	 * playlist is requested from it as a LOAD of the saved JSON file, while a fixed playlist is
	 * built here from resource arrays and shown at once. If the manager is already loading or
	 * expanding, no new request is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		AnalyticsHelper.initialize(this);

		if (listMode == -1) {
			listMode = ActionBarHelper.getActivityIndex(this);
		}
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(ab, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, ab, listMode);
		}

		
		// Set up our ListView
		ListView lv = this.getListView(); 
		registerForContextMenu(lv);
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(2134061875);
		}
		
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			trackInfoItem	= (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A pending lookup item and a visible dialog both count as getting track info.
			gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			// A saved status text is reapplied only if one exists; otherwise the title view keeps
			// its layout default.
			if (statusText != null) {
				setStatusText(statusText);
			}
			// This can only be true if the menu item never appeared before the save, because
			// showRefreshProgress clears the flag once the spinner is applied.
			refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			gettingTrackInfo = false;
		}
		needsInitialSync = false;
		
		if (!Podcast13039_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13039_track_types, R.array.Podcast13039_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The cached playlist may be up to 86,400,000 ms (one day) old in the normal case;
				// while track info is shown or being fetched, 0 is sent as the limit instead.
				long maxAge = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
				Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.LOAD", null, this, Podcast13039_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast13039_playlist.json");
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			}
			else {
				//build playlist
				playlist = new PlaylistBuilder(this).setFolder("Podcast13039/podcast_playlist_134164_137114_13039")
						.setTracks(this, R.array.Podcast13039_track_files, R.array.Podcast13039_track_titles, R.array.Podcast13039_track_descriptions, R.array.Podcast13039_track_types)
						.setSource(PlaylistSource.MANUAL)
						.setShuffleMode(this.getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setActivityClassName("com.mivorio.dev137114.app134164.Podcast13039_Episode")
						.build();
				// A fixed playlist needs no service round trip, so the adapter is attached right
				// away.
				refreshListAdapter(lv);
			}
		}
		else {
			// After recreation the saved flags are kept; on a fresh start they are recomputed from
			// the resource arrays.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13039_track_types, R.array.Podcast13039_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expand, not a plain load, brings back the refresh spinner.
			if (Podcast13039_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume control should affect playback
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.findViewById(R.id.contentLayout);
		
		LifecycleTracker.onCreate();
		LifecycleTracker.register(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
	}
	
	/**
	 * Starts playback of a playlist index through the playback service. The index sets the
	 * playlist's current item and is also used as an adapter position, so it must be valid for
	 * both. The play intent carries the index and, when the cache reports a saved position of 0 or
	 * more, a SEEK_TO offset so playback resumes there. Nothing is sent while audioService is
	 * null, and if the connection flag is not yet set the same intent is also used to bind.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(2);
			audioService.setContinuousPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", index);
			
			if (audioCacheService != null) {
				int progress = audioCacheService.getProgress(item.getUri());
				if (progress >= 0) {
					intent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", progress);
				}
			}
			startService(intent);
			trackTitleView = null;
			if (!audioConnected) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Attaches or updates the list adapter for the current playlist and cache service, then
	 * restores the scroll position that savePlaybackState wrote to the activity preferences
	 * (listIndex and listTop, both 0 if never saved). With needsInitialSync set and both playlist
	 * and service present, it starts track 0 when the service is stopped, or paused on another
	 * playlist. It then clears the flag so this happens once.
	 */
	void refreshListAdapter(ListView lv) {
		if (lv != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(
						new PlaylistAdapter2(
								this, 
								this.playlist,
								audioCacheService,
								R.layout.podcast_list_row_podcast13039
						)
				);
			} else {
				PlaylistAdapter2 adapter = (PlaylistAdapter2) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service does not overwrite one the adapter already holds.
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			//restore position in ui list
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean playingSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingSameList)) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}
	
	/**
	 * Points the audio service at the given playlist, keeping the current track where possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service holds a different object, the new list inherits the current
				// track only if both describe the same playlist; for a different playlist the
				// method returns and the service is left untouched.
				if (!currentPlaylist.isSameInstance((Object) playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = currentPlaylist.getCurrentTrackIndex();

					//try to lock on currently playing track
					if (currentIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOfItem(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The playback state is copied whenever the service had a playlist, including when
				// that playlist is this same instance.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			//point services to new list, with the download switch the service connection hands on
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(2);
			audioService.setCacheEnabled(downloadAndPlayEnabled);
		}
	}
	
	/**
	 * Returns the current shuffle mode, taken from the playlist if one is loaded, else from the
	 * service, else SEQUENTIAL. The service's value is returned as is.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else if (audioService != null) {
				ShuffleMode mode = audioService.getShuffleMode();
				result = mode;
			} else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Tapping a row opens the episode screen for that playlist index rather than playing in place.
	 * The playlist is stored in the manager first, and the launch is handed to
	 * LifecycleTracker.runWhenReady through a PlaybackStarter. Negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		int index = position + positionOffset;
		if (index >= 0) {
			
			Intent intent = new Intent(this, Podcast13039_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast13039_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.runWhenReady(this, new PlaybackStarter(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Saves the list scroll as the first visible row plus the pixel offset of its top, which
	 * refreshListAdapter passes back to setSelectionFromTop. For example, row 12 scrolled 30 px
	 * above the top saves listIndex 12 and listTop -30. With a playlist it also stores the
	 * playback state name and current track index. commit writes synchronously before returning.
	 */
	void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null ? 0 : view.getTop());
		
		//save current mode settings and track
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Marks a restart caused by a configuration change; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	 
	/**
	 * Builds the share line for a track. With no title, the URI alone is used. With a title, any
	 * album, artist and year present are added in brackets, the year parsed by DateParser and
	 * formatted as an abbreviated date, followed by a space and the URI. For example, title Ep1,
	 * album Talks, no artist or year and URI u give Ep1 (Talks) u. Every path wraps the result in
	 * the listening_to string.
	 */
	private String describeItem(AudioItem selectedTrack) {
		String description = "";
		if (selectedTrack != null) {
			description = selectedTrack.getTitle();
			if (description == null || description.length() <= 0) {
				String uri = selectedTrack.getUri();
				if (uri != null && uri.length() > 0) {
					description = selectedTrack.getUri();
				} else {
					description = "";
				}
			} else {
				String album = selectedTrack.getAlbum();
				String artist = selectedTrack.getArtist();
				String year = selectedTrack.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							Date date = DateParser.parse(year);
							long dateMillis = date.getTime();
							description += ", " + DateUtils.formatDateTime(this, dateMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasArtist) {
						description += artist;
						if (hasYear) {
							Date date = DateParser.parse(year);
							long dateMillis = date.getTime();
							description += ", " + DateUtils.formatDateTime(this, dateMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						Date date = DateParser.parse(year);
						long dateMillis = date.getTime();
						description += DateUtils.formatDateTime(this, dateMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					description += ")";
				}
				if (description.length() > 0) {
					description += " ";
				}
				description += selectedTrack.getUri();
			}
		}
		return getString(R.string.listening_to, description);
	}
	
	/**
	 * Asks SetRingtoneService to install a track as a ringtone, notification or alarm sound,
	 * passing the item, its audio folder and the type as extras. It refuses with a toast when
	 * external storage is not mounted, there is no playlist or valid item, or the track is a live
	 * stream. It also refuses a ringtone on a device whose phone type is PHONE_TYPE_NONE, although
	 * notification and alarm are still allowed there.
	 */
	private void setRingtone(int index, int type) {
		// Check for external storage
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {	
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {
						boolean canDownloadForRingtone = true;
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
						if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							canDownloadForRingtone = false;
						}
						if (!canDownloadForRingtone && type == RingtoneManager.TYPE_RINGTONE) {
							int messageResourceId = R.string.unable_to_set_ringtone_on_wifi;
							Toast.makeText(this,	messageResourceId, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_ITEM", item);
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
			String msg = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/** Sets the play order of this list, which the service shares while it plays it. */
	private void setPlayOrder(ShuffleMode mode, String status) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		// A null status updates silently, as the menu handlers do; a non-null one shows on the
		// reused toast.
		if (status != null) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(status);
			toast.show();
		}
	}

	/**
	 * Applies the repeat mode to whichever of the service and playlist exist. It then saves the
	 * enum name under REPEAT_MODE in a named preferences file, separate from the per-activity
	 * preferences used for list position. A non-empty status is shown on the shared toast; the
	 * menu paths pass null and stay silent.
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137114.app134164.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (status != null && status.length() > 0 && status != null && status.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(status);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display label. Any other value throws
	 * IllegalArgumentException, so callers must pass one of the three supported types.
	 */
	private String getTypeLabel(int type) {
		String label = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}
	
	/**
	 * Looks up the time view on first use and caches it; if the layout has no such view, the call
	 * does nothing.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Stores the text even when the view is missing, so onSaveInstanceState can save it and
	 * onCreate can reapply it.
	 */
	void setStatusText(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Cancels any detail lookup and drops the references to the service, the pending item and the
	 * album art drawables. The service bindings themselves are released in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService playerService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	/**
	 * Creates managed dialogs by id: 0 is the about dialog, 2 the track info view and 3 an
	 * indeterminate progress dialog whose cancel listener handles the lookup. The track info view
	 * is kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its child
	 * views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0://about
			dialog = DialogFactory.createDialog(this);
			break;
		case 2://track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PodcastDialogClickListener(this))
				.setOnCancelListener(new PodcastDialogCancelListener(this))
				.create();
			break;
		case 3://getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PodcastCancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Runs before each showing. For dialog 2 it fills the track info view from the trackInfo
	 * fields, for dialog 3 it starts the lookup that will fill them, and for dialog 0 it defers to
	 * DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Each field below has a heading, a divider line and a text view. All three are hidden
			// when the value is null or empty and shown again otherwise, because the same dialog
			// view is reused from one track to the next.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title =  (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist =  (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				TextView album =  (TextView) trackInfoView.findViewById(R.id.album_text);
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
				TextView yearView =  (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast =  (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				TextView description =  (TextView) trackInfoView.findViewById(R.id.description_text);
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
						
						final ScrollView v = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					    if (v != null) {
						    // Posted to the view's message queue rather than run at once, so it
						    // runs after this preparation returns.
						    v.post(new PodcastScrollRunnable(this, v));
					    }
					}
				}
			}
		} else if (id == 3) {	

			// There are three lookup paths. A live stream is fetched by HtmlLoadTask unless
			// isNewHtml rejects its URI, in which case empty metadata is used at once. An asset is
			// opened from the app's assets, prefixed by the playlist's audio folder. Any other
			// file goes through MetadataLoadTask.
			if (trackInfoItem != null) {
				final AudioItem selectedItem = trackInfoItem;
				if (selectedItem.getTrackType().isLiveStream()) {
					
					boolean configured = isNewHtml(selectedItem.getUri());
					if (configured) {
						trackInfoItem = selectedItem;
						PodcastTrackLoadListener callback = new PodcastTrackLoadListener(this, selectedItem);
						HtmlLoadTask task = new HtmlLoadTask(callback);
						trackInfoTask = task;
						String[] params = { selectedItem.getUri() };
						task.execute(params);
					} else {
						loadTrackInfo(selectedItem, StreamMetadata.empty());
					}
				} else {
					// not a stream: read the metadata from the file itself
					trackInfoItem = selectedItem;
					PodcastMetadataCallback metadataCallback = new PodcastMetadataCallback(this, selectedItem);
					if (selectedItem.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(metadataCallback);
						trackInfoTask = task;
						try {

							String assetUri = selectedItem.getUri();
							String folder = playlist != null ? playlist.getAudioFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// For example, folder Podcast13039/x and URI a.mp3 open the asset
								// Podcast13039/x/a.mp3; an empty or missing folder uses the URI as
								// is.
								assetUri = folder + "/" + assetUri; 
							}
							
							AssetFileDescriptor desc = getAssets().openFd(assetUri);
							task.execute(desc);
							
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							Runnable runnable = new PodcastTrackInfoErrorRunnable(this, selectedItem);
							if (uiHandler != null) {
								uiHandler.post(runnable);
							}
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(metadataCallback);
						trackInfoTask = task;
						task.execute(selectedItem.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted and the failure is logged.
				Runnable runnable = new PodcastUnableToGetInfoRunnable(this);
				if (uiHandler != null) {
					uiHandler.post(runnable);
				}

				AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	/**
	 * Ends a lookup by clearing the task and item, so none counts as pending. It then posts a
	 * runnable holding the item and metadata to the UI thread.
	 */
	void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		Runnable runnable = new PodcastTrackInfoRunnable(this, item, metadata);
		if (uiHandler != null) {
			uiHandler.post(runnable);
		}
	}
	
	/**
	 * Fills the trackInfo fields for a live stream. Real metadata, meaning any object other than
	 * the StreamMetadata.empty() instance (compared by identity), appends the song title and
	 * builds a status block of online state, listeners, peak, maximum and bitrate, one per line.
	 * Otherwise only the item title is used. Artist, album and year are blanked on every path, so
	 * the dialog hides those rows.
	 */
	void applyStreamMetadata(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, item title Radio and song title Tune give Radio, then an empty
				// line, then Tune.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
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
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache's path for that URI.
	 */
	boolean isCachedFileExisting(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the on-screen transport and mode buttons. Previous and next go to the service only
	 * when it is playing this playlist; otherwise they move the playlist cursor and redraw the
	 * list. The shuffle box toggles between sequential and shuffle. The repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF, and each mode change shows a status toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(2);
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// A playlist with no current track sends -1 here; with no playlist, 0 is sent.
					int currentIndex = playlist != null ? playlist.getCurrentTrackIndex() : 0;
					intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					startService(intent);
					AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast13039");
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {

					Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode playOrder = getPlayOrder();
				int resourceId;
				if (playOrder == ShuffleMode.SEQUENTIAL) {
					playOrder = ShuffleMode.SHUFFLE;
					resourceId = R.string.audio_shuffle_is_on;
				} else {
					playOrder = ShuffleMode.SEQUENTIAL;
					resourceId = R.string.audio_shuffle_is_off;
				}
				String status = getString(resourceId);
				setPlayOrder(playOrder, status);
			} else if (id == R.id.indicator_repeat_box) {
				// Without a playlist the cycle starts from OFF, so the first tap picks ONE_TRACK.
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
	 * True when the service is bound and holds the same playlist as this screen, judged by
	 * isSamePlaylist rather than by object identity.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreate; both
	 * sides must use the same key for a value to survive a restart.
	 */
	static final String LAST_BAD_7_HTML="LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * Builds a plain-text share intent. When the service has a current track, the text is its
	 * now-playing line, skipped when empty or equal to the no_track text, followed by the track
	 * URI. Otherwise the playlist's current item goes through describeItem, and with neither the
	 * screen title fills the listening_to string. For example, now-playing text Tune and URI u
	 * give the listening_to text for Tune, a space, then u.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareText += getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) { 
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			shareText += describeItem(item);
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, listMode));
		}
		
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, shareText);
		return result;
	}
	
	/**
	 * True for any non-null value other than lastBadHtml; onPrepareDialog passes a stream URI here
	 * to decide whether to run the lookup.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * Puts a spinner in the refresh action if the menu item exists and clears the pending flag.
	 * Otherwise it sets refreshInProgress so that onCreateOptionsMenu applies the spinner when the
	 * item appears.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Requests that the playlist manager rebuild the playlist from the resource arrays. A playlist
	 * with folder, play order and repeat settings but no tracks is stored in the manager. The
	 * EXPAND intent carries the resource ids for files, titles, descriptions and track types, plus
	 * the JSON file to save to afterwards. The local variable shadows the field, so this.playlist
	 * is not replaced here. If the builder returns null, a toast is shown and the list is redrawn
	 * from the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13039_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this).setFolder("Podcast13039/podcast_playlist_134164_137114_13039")
				.setSource(PlaylistSource.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev137114.app134164.Podcast13039_Episode")
				.build();
		if (playlist != null) {
			
			//store playlist in memory where service can find it
			Podcast13039_PlaylistManager.setCurrentPlaylist(playlist);
			
			//request service to expand the playlist
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13039_track_files);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13039_track_titles);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13039_track_descriptions);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13039_track_types);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast13039_playlist.json");
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = this.getListView();
			refreshListAdapter(lv);
		}
	}
	
	/**
	 * Asks the manager to write the current playlist to its JSON file. The playlist is handed over
	 * through the manager's static setter rather than in the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.action.SAVE", null, this, Podcast13039_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast13039_playlist.json");
		Podcast13039_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService playerService = audioService;
	}

	/**
	 * Only expandable playlists notify LifecycleTracker of a restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}
	
	/**
	 * Binds the playback and cache services and registers the four receivers through which the
	 * services report back. Each registration is guarded by a null check and undone in onStop,
	 * which sets the field to null so the next onStart registers again. The playback mode
	 * preference is read again on each start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBar ab = getSupportActionBar();
		ActionBarHelper.updateTheme(ab, listMode);
		
		repeatMode = PodcastPreferences.getPlaybackMode(this);
		
		startAudioService();
		
		if (!audioServiceBound && !audioCacheBindPending) {
			audioCacheBindPending  = true;
			// The START action is bound with BIND_AUTO_CREATE, so the cache service is created if
			// it is not running.
			Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13039$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13039$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast13039$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast13039.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast13039$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		AnalyticsHelper.trackActivityView(this, "Podcast");
	}
	
	/**
	 * Saves the list scroll, any pending lookup item, the trackInfo fields, the refresh flags and
	 * the status text under the keys above. The dialog's scroll offset is read from the live view
	 * only while the dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save list position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		//save track info state
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putString(LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Runs after onStart, so listState is only held here and applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//restore list view state
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restores the list scroll once, then clears it so later resumes keep the user's current
	 * position.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	/**
	 * Saves the list position and playback state each time the screen leaves the foreground, so
	 * refreshListAdapter can restore them, and resets the flag set by
	 * onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		
		LifecycleTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}
	
	/**
	 * Releases what onStart acquired. It saves an expandable playlist unless the manager is
	 * already saving or expanding, cancels the cache sync task, unbinds the playback and cache
	 * services, and detaches the cache from the adapter. It also unregisters all four receivers,
	 * drops the cached views and hides the refresh spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast13039_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
	
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (audioConnected) {
			this.unbindService(audioConnection);
			audioConnected = false;
			bindPending = false;
		}
	
		PlaylistAdapter2 adapter = (PlaylistAdapter2) getListAdapter();
		if (adapter != null) {
			// The cast selects the CacheEntry overload of setCacheService for the null argument.
			adapter.setCacheService((CacheEntry) null);
		}
		if (audioServiceBound) {
			this.unbindService(audioCacheConnection);
			this.audioServiceBound = false;
			audioCacheBindPending = false;
		}
		if (audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
		
		AnalyticsHelper.onActivityStop(this);
	}
	
	/**
	 * Binds the playback service once: bindPending blocks a second bind while one is in flight,
	 * and audioConnected blocks it after the connection is made. The START intent carries player
	 * type 2, and BIND_AUTO_CREATE creates the service if needed.
	 */
	final void startAudioService() {
		boolean needsBinding = !this.audioConnected && !this.bindPending;
		if (needsBinding) {
			this.bindPending = true;
			Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
			this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}
}
